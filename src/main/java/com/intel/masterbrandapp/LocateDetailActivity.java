/*
 * Shows one store from the recent locate results, picked by the "position" extra. It draws the
 * store on a single-store map that cannot be clicked, with its name and a formatted address.
 * Buttons open a larger map, start directions in the Google Maps app, or open the dialer. onCreate
 * keeps the store and the optional user coordinates in fields that the click handlers read later.
 * Any result other than cancel that comes back from a child screen is passed up and this screen
 * finishes. The menu key and the back key toggle the slide-out menu before any default handling.
 */
package com.intel.masterbrandapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.maps.MapActivity;
import com.intel.masterbrandapp.api.LocateApi;
import com.intel.masterbrandapp.models.Store;
import com.intel.masterbrandapp.utilities.Utils;
import com.intel.masterbrandapp.views.LocateMapView;
import com.intel.masterbrandapp.views.MenuView;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LocateDetailActivity extends MapActivity implements View.OnClickListener {

    private MenuView menuView;

    private Store store;

    /**
     * These come from the starting intent and may be null; directions use them as the start point
     * only when both are non-empty.
     */
    private String userLatitude, userLongitude;

    /**
     * Index into the recent store list, kept so the map button can hand the same index to
     * LocateDetailMapActivity.
     */
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locate_detail_activity);

        // set up map
        Intent intent = getIntent();
        // When the extra is missing this defaults to 0, so the first recent store is shown.
        position = intent.getIntExtra("position", 0);
        store = LocateApi.getRecentStore(position);
        userLatitude = intent.getStringExtra("userLatitude");
        userLongitude = intent.getStringExtra("userLongitude");
        // A missing store closes the screen; the return matters because every step below
        // dereferences store.
        if (store == null) {
            finish();
            return;
        }
        LocateMapView mapView = new LocateMapView(this, false);
        // The map view takes a list, so the single store is wrapped in a one-element list.
        List<Store> stores = new ArrayList<Store>(1);
        stores.add(store);
        mapView.setStores(stores);
        // This small map does not respond to clicks; the larger map opened by mapButton is the
        // interactive one.
        mapView.setClickable(false);
        ((ViewGroup) findViewById(R.id.mapContainer)).addView(mapView, 0);

        // set name and address
        ((TextView) findViewById(R.id.nameText)).setText(store.name);
        // address2 stays on the first line after a space, and address3 gets its own line. For
        // example, "1 Main St", "Suite 2" and an empty address3 give "1 Main St Suite 2", then
        // "Springfield IL 62701", then the country.
        StringBuilder sb = new StringBuilder();
        sb.append(store.address1);
        if (!TextUtils.isEmpty(store.address2))
            sb.append(" ").append(store.address2);
        if (!TextUtils.isEmpty(store.address3))
            sb.append("\n").append(store.address3);
        sb.append("\n").append(store.city).append(" ").append(store.state).append(" ").append(store.zip);
        sb.append("\n").append(store.country);
        ((TextView) findViewById(R.id.addressText)).setText(sb.toString());

        // set listeners
        findViewById(R.id.mapButton).setOnClickListener(this);
        findViewById(R.id.directionsButton).setOnClickListener(this);
        findViewById(R.id.callButton).setOnClickListener(this);

        // set up menu
        menuView = (MenuView)findViewById(R.id.menuView);
    }

    /**
     * Tells the maps base class that no route is drawn on this map.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Any result other than cancel from a child screen is passed up and this screen closes, so
     * codes such as RESULT_RETURN_TO_LANDING or RESULT_SHOW_MAP reach MainActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens or closes the slide-out menu and is consumed by returning true; other
        // keys get default handling.
        switch(keyCode) {
            case KeyEvent.KEYCODE_MENU:
                menuView.toggle();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // While the menu is open, back only closes it, so a second press is needed to leave the
        // screen.
        if (menuView.isShown()) {
            menuView.toggle();
        } else {
            super.onBackPressed();
        }
    }

    public void onNavigateHomeClick(View v) {
        setResult(MainActivity.RESULT_RETURN_TO_LANDING);
        finish();
    }

    public void onMenuButtonClick(View v) {

        // Products and Locate finish with a result code that the caller acts on. Settings is
        // opened for a result, so its non-cancel result later passes through onActivityResult.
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
		
                // MainActivity reopens LocateActivity when it receives RESULT_SHOW_MAP.
                setResult(LocateActivity.RESULT_SHOW_MAP);
                finish();
                break;
            case R.id.settingsButton:
                // onActivityResult ignores the request code and looks only at the result code.
                startActivityForResult(new Intent(this, SettingsActivity.class), LocateActivity.REQUEST_FROM_LOCATE);
                break;
        }

        // Runs after every case, even after finish() has been called.
        menuView.toggle();
    }

    private void callStore() {
        // Start intent call
        String number = "tel:" + store.phoneNumber;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
        startActivity(intent);
    }

    private void launchDirections() {
        // Check for encoding error
        // Format and encode query for geo
        String query1 = String.format("%s %s %s", store.address1, store.address2, store.address3);
        // The destination is split in two: the street lines and then "city, state zip". The two
        // parts are encoded separately and joined later by a literal comma in the URL.
        String query2 = String.format("%s, %s %s", store.city, store.state, store.zip);
        String encodedQuery1 = null;
        String encodedQuery2 = null;
        boolean err = false;
        // Encode geo query but show error if data cannot be encoded into utf-8

        try {
            // URLEncoder turns spaces into "+" and commas into "%2C", so "Springfield, IL 62701"
            // becomes "Springfield%2C+IL+62701".
            encodedQuery1 = URLEncoder.encode(query1, "utf-8");
            encodedQuery2 = URLEncoder.encode(query2, "utf-8");
        } catch (UnsupportedEncodingException e) {
            err = true;

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.msg_err_launching_directions)
                    .setMessage(R.string.msg_err_launching_directions).setPositiveButton(android.R.string.ok, null)
                    .create();
            dialog.show();
        }

        if (!err) {
            // Start intent to launch Google maps
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The explicit class name sends the intent to the Google Maps app itself rather than
            // letting the system choose a handler.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            String URL;
            // With both coordinates the URL carries saddr as the start point; otherwise only daddr
            // is sent.
            if (!TextUtils.isEmpty(userLatitude) && !TextUtils.isEmpty(userLongitude)) {
                URL = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", userLatitude, userLongitude,
                    encodedQuery1, encodedQuery2);
            } else {
                URL = String.format("http://maps.google.com/maps?daddr=%s,%s", encodedQuery1, encodedQuery2);
            }
            try {
                // The URL string is passed through java.net.URI to check its syntax, and a failure
                // shows the same error dialog.
                URI temp = new URI(URL);
                intent.setData(Uri.parse(temp.toString()));

            } catch (URISyntaxException e) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.msg_err_launching_directions)
                        .setMessage(R.string.msg_err_launching_directions).setPositiveButton(android.R.string.ok, null)
                        .create();
                dialog.show();
            }

            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapButton:
                // The position is passed on so the map screen loads the same store; its results
                // come back through onActivityResult.
                Intent intent = new Intent(this, LocateDetailMapActivity.class);
                intent.putExtra("position", position);
                startActivityForResult(intent, 0);
                break;
            case R.id.directionsButton:
                launchDirections();
                break;
            case R.id.callButton:
                callStore();
                break;
        }
    }

}
