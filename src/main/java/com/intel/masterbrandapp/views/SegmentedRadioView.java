/*
 * A LinearLayout of buttons acting as one single-choice group, where each tab carries a
 * caller-chosen integer id and at most one tab shows as selected. A click reads that id back from
 * the button's tag, updates the selection, then tells the optional listener. Tabs must be added in
 * display order so the end backgrounds land correctly.
 */
package com.intel.masterbrandapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.intel.masterbrandapp.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentedRadioView extends LinearLayout {
    
    public interface OnButtonSelectedListener {
        
        public void onButtonSelected(int buttonId);
    }
    
    private OnButtonSelectedListener listener;
    private final List<ButtonHolder> buttons = new ArrayList<ButtonHolder>();
    private ButtonHolder selectedButton;

    public SegmentedRadioView(Context context) {
        this(context, null);
    }

    public SegmentedRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first tab always gets the left-end background, a later tab flagged last gets the
     * right-end one, and the others keep the layout's default; a lone tab flagged last still gets
     * the left one.
     */
    public void addTab(String title, int id, boolean last) {
        Button button = (Button)LayoutInflater.from(getContext()).inflate(R.layout.segmented_radio_button, this, false);
        if(buttons.size() == 0) {
            button.setBackgroundResource(R.drawable.segmented_radio_button_left);
        } else if(last) {
            button.setBackgroundResource(R.drawable.segmented_radio_button_right);
        }
        
        // Duplicate ids are accepted, but lookup returns the first match, so a later tab with the
        // same id is never selected by id.
        buttons.add(new ButtonHolder(button, id));
        
        button.setText(title);
        button.setOnClickListener(onClickListener);
        // The click handler unboxes this tag as an Integer.
        button.setTag(id);
        addView(button);
    }
    
    public void setOnButtonSelectedListener(OnButtonSelectedListener listener) {
        this.listener = listener;
    }
    
    /**
     * Clears the old selection first, so an unknown id leaves nothing selected; the listener is
     * not called here.
     */
    public void setSelected(int buttonId) {
        if(selectedButton != null) {
            selectedButton.button.setSelected(false);
        }
        
        selectedButton = getButtonForId(buttonId);
        if(selectedButton != null) {
            selectedButton.button.setSelected(true);
        }
    }
    
    private ButtonHolder getButtonForId(int id) {
        for(ButtonHolder buttonHolder : buttons) {
            if(buttonHolder.id == id) {
                return buttonHolder;
            }
        }
        
        return null;
    }
    
    private OnClickListener onClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int id = (Integer)v.getTag();
            setSelected(id);
            if(listener != null) {
                listener.onButtonSelected(id);
            }
        }
    };
    
    private class ButtonHolder {
        public final View button;
        public final int id;
        
        public ButtonHolder(View button, int id) {
            this.button = button;
            this.id = id;
        }
    }
}
