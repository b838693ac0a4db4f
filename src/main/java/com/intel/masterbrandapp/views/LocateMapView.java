package com.intel.masterbrandapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.intel.masterbrandapp.LocateActivity;
import com.intel.masterbrandapp.R;
import com.intel.masterbrandapp.models.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of stores: a marker for each store, centred and zoomed to show them all. A tap on a marker
 * shows a bubble with the store's name and address; on the search map a tap on the bubble opens
 * the store's detail.
 */
public class LocateMapView extends MapView {
    private static final float MARKER_RADIUS_DP = 8;

    private final float markerRadius;
    private final View bubble;

    private List<Store> stores = new ArrayList<Store>();
    private MyLocationOverlay myLocationOverlay;
    private boolean bubbleEnabled = true;
    // Position of the store whose bubble is shown, -1 when none is
    private int bubblePosition = -1;

    private GeoPoint savedCenter;
    private int savedZoom;

    /**
     * @param isSearchMap true for the map of LocateActivity, whose bubbles open the store's detail
     */
    public LocateMapView(Context context, boolean isSearchMap) {
        super(context, context.getString(R.string.maps_api_key));
        markerRadius = MARKER_RADIUS_DP * context.getResources().getDisplayMetrics().density;

        bubble = LayoutInflater.from(context).inflate(R.layout.locate_list_cell, this, false);
        bubble.setBackgroundColor(Color.WHITE);
        bubble.setVisibility(GONE);
        if (isSearchMap) {
            bubble.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    ((LocateActivity) getContext()).showDetailForStore(bubblePosition);
                }
            });
        }
        addView(bubble, bubbleParams(new GeoPoint(0, 0)));

        getOverlays().add(new StoresOverlay());
    }

    /**
     * Marks the stores on the map and shows them all.
     */
    public void setStores(List<Store> stores) {
        this.stores = stores;
        hideBubble();

        int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
        int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
        for (Store store : stores) {
            if (store.geoPoint != null) {
                minLat = Math.min(minLat, store.geoPoint.getLatitudeE6());
                maxLat = Math.max(maxLat, store.geoPoint.getLatitudeE6());
                minLon = Math.min(minLon, store.geoPoint.getLongitudeE6());
                maxLon = Math.max(maxLon, store.geoPoint.getLongitudeE6());
            }
        }
        if (minLat <= maxLat) {
            getController().setCenter(new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2));
            // A quarter more than the stores span, so the outer markers are not cut off
            getController().zoomToSpan((maxLat - minLat) / 4 * 5, (maxLon - minLon) / 4 * 5);
        }
        invalidate();
    }

    /**
     * Taps on markers show no bubble from now on.
     */
    public void disableBubble() {
        bubbleEnabled = false;
        hideBubble();
    }

    /**
     * Shows the user's position with the overlay, above the stores.
     */
    public void setMyLocationOverlay(MyLocationOverlay overlay) {
        getOverlays().remove(myLocationOverlay);
        myLocationOverlay = overlay;
        getOverlays().add(overlay);
        invalidate();
    }

    public void saveZoomAndCenter() {
        savedCenter = getMapCenter();
        savedZoom = getZoomLevel();
    }

    public void restoreZoomAndCenter() {
        if (savedCenter != null) {
            getController().setCenter(savedCenter);
            getController().setZoom(savedZoom);
        }
    }

    private void showBubble(int position) {
        bubblePosition = position;
        LocateListView.bindStore(bubble, stores.get(position));
        bubble.setLayoutParams(bubbleParams(stores.get(position).geoPoint));
        bubble.setVisibility(VISIBLE);
    }

    /**
     * The bubble stands centred above the marker at the point.
     */
    private MapView.LayoutParams bubbleParams(GeoPoint point) {
        return new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, point, 0,
                -Math.round(markerRadius), MapView.LayoutParams.BOTTOM_CENTER);
    }

    private void hideBubble() {
        bubblePosition = -1;
        bubble.setVisibility(GONE);
    }

    /**
     * Draws the stores' markers and takes the taps on them.
     */
    private class StoresOverlay extends Overlay {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        StoresOverlay() {
            paint.setColor(Color.rgb(0xC8, 0x28, 0x28));
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            if (shadow) {
                return;
            }
            Point point = new Point();
            for (Store store : stores) {
                if (store.geoPoint != null) {
                    getProjection().toPixels(store.geoPoint, point);
                    canvas.drawCircle(point.x, point.y, markerRadius, paint);
                }
            }
        }

        @Override
        public boolean onTap(GeoPoint tapPoint, MapView mapView) {
            Point tap = getProjection().toPixels(tapPoint, null);
            Point point = new Point();
            // The last marker drawn lies on top, so it is tried first
            for (int i = stores.size() - 1; i >= 0; i--) {
                Store store = stores.get(i);
                if (store.geoPoint == null) {
                    continue;
                }
                getProjection().toPixels(store.geoPoint, point);
                if (Math.hypot(point.x - tap.x, point.y - tap.y) <= 2 * markerRadius) {
                    if (bubbleEnabled) {
                        showBubble(i);
                    }
                    return true;
                }
            }
            hideBubble();
            return false;
        }
    }
}
