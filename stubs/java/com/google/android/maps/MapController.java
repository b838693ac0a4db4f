// SKELETON: to be written for real (locate issue)
package com.google.android.maps;

public class MapController {
    public void animateTo(GeoPoint point) {
    }
}
