/*
 * Stand-in for com.google.android.maps.Overlay of the Google Maps add-on (a library of the
 * device, not served): something drawn over a map view that may answer taps on it.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    /**
     * Draws the overlay on the map. The map calls every overlay once with shadow true, for the
     * shadow layer, then again with shadow false, for the overlay itself.
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /**
     * Called for a tap on the map, topmost overlay first.
     *
     * @param point where the map was tapped
     * @return true when the overlay took the tap, so the overlays beneath do not see it
     */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
