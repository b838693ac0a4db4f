/*
 * Stand-in for com.google.android.maps.Projection of the Google Maps add-on (a library of the
 * device, not served): turns points into pixels of a map view and back. The stand-in projects
 * equirectangularly around the map's centre, at the scale of its zoom level.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * The pixel of the view at which the point lies.
     *
     * @param out the point to fill, or null for a new one
     */
    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        GeoPoint center = mapView.getMapCenter();
        double scale = mapView.getPixelsPerDegree() / 1E6;
        out.x = (int) Math.round(mapView.getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) * scale);
        out.y = (int) Math.round(mapView.getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) * scale);
        return out;
    }

    /**
     * The point shown at a pixel of the view.
     */
    public GeoPoint fromPixels(int x, int y) {
        GeoPoint center = mapView.getMapCenter();
        double scale = 1E6 / mapView.getPixelsPerDegree();
        return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) * scale),
                (int) Math.round(center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) * scale));
    }
}
