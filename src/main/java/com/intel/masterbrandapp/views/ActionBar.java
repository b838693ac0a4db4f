package com.intel.masterbrandapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * The bar at the top of the screens. Whatever the layout puts in it stays in the middle; a zone on
 * the left and one on the right each hold one button that the screens set.
 */
public class ActionBar extends RelativeLayout {

    private final FrameLayout leftZone;
    private final FrameLayout rightZone;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        leftZone = new FrameLayout(context);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftZone, leftParams);

        rightZone = new FrameLayout(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightZone, rightParams);
    }

    /**
     * Puts the view in the left zone, in place of the one there; null empties the zone.
     */
    public void setLeftButtonView(View view) {
        setZoneView(leftZone, view);
    }

    /**
     * Puts the view in the right zone, in place of the one there; null empties the zone.
     */
    public void setRightButtonView(View view) {
        setZoneView(rightZone, view);
    }

    public View getLeftButton() {
        return leftZone.getChildCount() == 0 ? null : leftZone.getChildAt(0);
    }

    public View getRightButton() {
        return rightZone.getChildCount() == 0 ? null : rightZone.getChildAt(0);
    }

    private void setZoneView(FrameLayout zone, View view) {
        zone.removeAllViews();
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = android.view.Gravity.CENTER_VERTICAL;
            zone.addView(view, params);
        }
    }
}
