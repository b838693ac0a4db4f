/*
 * Pairs an inflated SeekBar with a label that shows the current value plus an offset and slides
 * sideways to follow the thumb. An inner change listener forwards every event to an optional
 * outside listener. On each progress change it also recomputes the label's left padding inside its
 * container. That math uses the container width cached in onMeasure, so the label lands correctly
 * only after a measure pass.
 */
package com.intel.masterbrandapp.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.intel.masterbrandapp.R;

/**
 * Custom seek bar that displays a value popup based off the position of the thumb
 */
public class ValueIndicatorSeekBar extends LinearLayout {

    private SeekBar.OnSeekBarChangeListener parentSeekBarChangeListener;
    private SeekBar seekBar;
    private FrameLayout textContainer;
    private TextView valueIndicatorText;
    /**
     * Added to raw progress for display; with max 10 and offset 1 the shown values run from 1 to
     * 11.
     */
    private int displayValueOffset;
    private int width;
    /**
     * Pixel distance that pulls the label toward the center, scaled by how far progress is from
     * the middle.
     */
    private final int paddingCorrection;
    
    public ValueIndicatorSeekBar(Context context) {
        this(context, null);
    }

    public ValueIndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.value_indicator_seek_bar, this);
        setOrientation(VERTICAL);
        
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        valueIndicatorText = (TextView)findViewById(R.id.valueIndicatorText);
        textContainer = (FrameLayout)findViewById(R.id.textContainer);
        
        Resources res = context.getResources();
        Drawable thumbGraphic = res.getDrawable(R.drawable.tim_handle);
        paddingCorrection = res.getDimensionPixelOffset(R.dimen.seek_bar_popup_correction);
        
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        seekBar.setThumb(thumbGraphic);
        seekBar.setThumbOffset(res.getDimensionPixelOffset(R.dimen.seek_bar_thumb_offset));
        seekBar.setProgressDrawable(res.getDrawable(R.drawable.seek_bar_progress));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Caches the label container's width, not this view's; it stays 0 until the first measure.
        width = textContainer.getMeasuredWidth();
    }
    
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        parentSeekBarChangeListener = listener;
    }
    
    public void setMax(int max) {
        seekBar.setMax(max);
    }
    
    public void setDisplayValueOffset(int displayValueOffset) {
        this.displayValueOffset = displayValueOffset;
        // Only the text is refreshed; the label's position moves on the next progress change.
        updateValueIndicatorText();
    }
    
    public int getDisplayValue() {
        return seekBar.getProgress() + displayValueOffset;
    }
    
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if(parentSeekBarChangeListener != null) {
                parentSeekBarChangeListener.onStopTrackingTouch(bar);
            }
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if(parentSeekBarChangeListener != null) {
                parentSeekBarChangeListener.onStartTrackingTouch(bar);
            }
        }
        
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if(parentSeekBarChangeListener != null) {
                parentSeekBarChangeListener.onProgressChanged(bar, progress, fromUser);
            }
            
            updateValueIndicatorPosition();
        }
    };
    
    private void updateValueIndicatorText() {
        valueIndicatorText.setText(String.valueOf(seekBar.getProgress() + displayValueOffset));
    }
    
    private void updateValueIndicatorPosition() {
        int progress = seekBar.getProgress();
        int max = seekBar.getMax();
        float progressPercent = (float)progress / (float)max;
        
        int valueWidth = valueIndicatorText.getWidth();
        int valueRootPosition = (valueWidth / 2);
        
        // Centers the label on the thumb's share of the width: width 400, progress 25 of 100 and a
        // 40-pixel label give 0.25 × 400 − 20 = 80.
        int padding = (int)(progressPercent * (float)width) - valueRootPosition;
        
        // Positive left of the middle and negative right of it: progress 25 of 100 gives 25, which
        // over 50 is 0.5, so a 10-pixel correction adds 5, making 85.
        int seekAdj = (progress - (max/2)) * -1;
        float halfSeek = (max/2);
        float correctionPercent = (float)seekAdj / halfSeek;
        padding = (int)((float)padding + (correctionPercent * (float)paddingCorrection));
        
        //Adjust for bounds
        if(padding < 0) {
            padding = 0;
        } else if(padding + valueWidth > width) {
            // Keeps the label's right edge inside the container: width 400 and a 40-pixel label
            // cap the padding at 360.
            padding = width - valueWidth;
        }
        
        textContainer.setPadding(padding, 0, 0, 0);
        
        updateValueIndicatorText();
    }
}
