/*
 * Shows the store chosen by the "position" extra on a full map that responds to clicks, with the
 * store's info bubble turned off. It handles navigation results the same way as the detail screen.
 * A non-cancel result from a child screen is set as this screen's result and the screen finishes.
 * The menu key and back press toggle the slide-out menu first. Menu buttons either finish with a
 * result code or open settings for a result.
 */
package com.intel.masterbrandapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.maps.MapActivity;
import com.intel.masterbrandapp.api.LocateApi;
import com.intel.masterbrandapp.models.Store;
import com.intel.masterbrandapp.utilities.Utils;
import com.intel.masterbrandapp.views.LocateMapView;
import com.intel.masterbrandapp.views.MenuView;

import java.util.ArrayList;
import java.util.List;

public class LocateDetailMapActivity extends MapActivity {

    private MenuView menuView;
    private Store store;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locate_detail_map_activity);

        // get store
        int position = getIntent().getIntExtra("position", 0);
        store = LocateApi.getRecentStore(position);
        if (store == null)
            finish();

        // set up map
        LocateMapView mapView = new LocateMapView(this, false);
        // The map view takes a list, so the one store is wrapped in a single-element list.
        List<Store> stores = new ArrayList<Store>(1);
        stores.add(store);
        mapView.setStores(stores);
        // Unlike the detail screen, this map responds to clicks, and disableBubble turns off the
        // store's info bubble.
        mapView.setClickable(true);
        mapView.disableBubble();

        ((ViewGroup) findViewById(R.id.mapContainer)).addView(mapView, 0);

        // set up menu
        menuView = (MenuView)findViewById(R.id.menuView);
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-cancel results, such as those from settings, are passed up, and this screen closes
        // so the code reaches the caller.
        if (resultCode != RESULT_CANCELED) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            // The menu key toggles the menu and is consumed; other keys go to default handling.
            case KeyEvent.KEYCODE_MENU:
                menuView.toggle();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first; back only leaves the screen once the menu is hidden.
        if (menuView.isShown())
            menuView.toggle();
        else
            super.onBackPressed();
    }

    public void onNavigateHomeClick(View v) {
        setResult(MainActivity.RESULT_RETURN_TO_LANDING);
        finish();
    }

    public void onMenuButtonClick(View v) {
        // Same handling as in LocateDetailActivity: RESULT_RETURN_TO_LANDING and RESULT_SHOW_MAP
        // travel back to MainActivity, which acts on them.
        switch (v.getId()) {
            case R.id.productsButton:
                setResult(MainActivity.RESULT_RETURN_TO_LANDING);
                finish();
                break;
            case R.id.locateButton:
                // Google Analytics - send screen view
                CPGAnalytics application = (CPGAnalytics) getApplication();
                Tracker mTracker = application.getDefaultTracker();
                mTracker.setScreenName("CPG Locate Feature");
                mTracker.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1, Utils.googleAnalyticsGeo)
                        .setCustomDimension(2, Utils.googleAnalyticsLocale)
                        .setCustomDimension(3, "app-cpg")
                        .setCustomDimension(61, "iap:11472")
                        .build());
		
                setResult(LocateActivity.RESULT_SHOW_MAP);
                finish();
                break;
            case R.id.settingsButton:
                // The settings result returns through onActivityResult, which relays anything
                // other than cancel.
                startActivityForResult(new Intent(this, SettingsActivity.class), LocateActivity.REQUEST_FROM_LOCATE);
                break;
        }

        // Runs after every case, including the ones that call finish().
        menuView.toggle();
    }
}
