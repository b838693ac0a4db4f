package com.intel.masterbrandapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.intel.masterbrandapp.R;

/**
 * The menu with the Products, Locate and Settings buttons. Its buttons call the
 * onMenuButtonClick(View) handler of the activity that shows it.
 */
public class MenuView extends LinearLayout {

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.menu_view, this);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Shows the menu when it is hidden, hides it when it is shown.
     */
    public void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
