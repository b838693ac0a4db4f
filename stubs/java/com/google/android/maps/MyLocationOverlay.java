// SKELETON: to be written for real (locate issue)
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay {
    public MyLocationOverlay(Context context, MapView mapView) {
    }

    public boolean enableMyLocation() {
        return false;
    }

    public void disableMyLocation() {
    }

    public boolean isMyLocationEnabled() {
        return false;
    }

    public boolean runOnFirstFix(Runnable runnable) {
        return false;
    }

    public GeoPoint getMyLocation() {
        return null;
    }
}
