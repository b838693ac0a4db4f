// SKELETON: to be written for real (locate issue)
package com.google.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapController controller = new MapController();

    public MapView(Context context) {
        super(context);
    }

    public MapController getController() {
        return controller;
    }
}
