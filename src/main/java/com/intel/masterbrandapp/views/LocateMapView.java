// SKELETON: to be written for real (locate issue)
package com.intel.masterbrandapp.views;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.intel.masterbrandapp.models.Store;

import java.util.List;

public class LocateMapView extends MapView {
    public LocateMapView(Context context, boolean isSearchMap) {
        super(context);
    }

    public void setStores(List<Store> stores) {
    }

    public void disableBubble() {
    }

    public void setMyLocationOverlay(MyLocationOverlay overlay) {
    }

    public void saveZoomAndCenter() {
    }

    public void restoreZoomAndCenter() {
    }
}
