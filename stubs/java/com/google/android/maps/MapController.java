/*
 * Stand-in for com.google.android.maps.MapController of the Google Maps add-on (a library of the
 * device, not served): moves and zooms its map view.
 */
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Centres the map on the point. The stand-in moves at once; it has no animation.
     */
    public void animateTo(GeoPoint point) {
        mapView.setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mapView.setCenter(point);
    }

    /**
     * @return the zoom level set, kept within the map's levels
     */
    public int setZoom(int zoomLevel) {
        return mapView.setZoom(zoomLevel);
    }

    /**
     * Zooms as far in as the spans of latitude and longitude, in microdegrees, still fit the view.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mapView.zoomToSpan(latSpanE6, lonSpanE6);
    }
}
