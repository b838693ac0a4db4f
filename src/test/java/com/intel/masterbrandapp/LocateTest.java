/*
 * Drives LocateActivity through Robolectric's location manager and a Geocoder shadow declared
 * here, against the stub server. startLocate sets whether location is on, builds the activity and
 * keeps its map and list. Searches type into the search bar and fire the search action, and store
 * results are awaited by list count. One test follows a GPS fix to the markers, a bubble and the
 * detail screen's intents and results; one searches by address; one walks through each error
 * dialog, checking and dismissing each before the next.
 */
package com.intel.masterbrandapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.intel.masterbrandapp.api.LocateApi;
import com.intel.masterbrandapp.views.ActionBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The store locator: searches by the user's fix and by an address, their dialogs, and the store
 * detail's Directions and Call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocateTest.NameGeocoder.class)
public class LocateTest {
    /**
     * These fields are set by startLocate, and the helpers below read them, so every test must
     * call startLocate first.
     */
    private LocateActivity activity;
    private MapView map;
    private ListView list;

    @BeforeClass
    public static void startServer() {
        // The server is started once for the whole class, not before each test.
        TestSupport.startServer();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchByFixShowsNearestStoresOnMapAndListAndDetailGivesDirectionsFromThere() throws Exception {
        ShadowLocationManager locationManager = startLocate(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.52);
        fix.setLongitude(-122.68);
        locationManager.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The map centre is kept in microdegrees, so a latitude of 45.52 becomes 45520000 and a
        // longitude of -122.68 becomes -122680000.
        assertEquals(45520000, map.getMapCenter().getLatitudeE6());
        assertEquals(-122680000, map.getMapCenter().getLongitudeE6());

        // The stores within reach, nearest first, marked on the map beneath the user's position
        TestSupport.idleUntil(() -> list.getCount() == 4);
        // The nearest store and the user's position are projected to screen pixels so the drawn
        // bitmap can be sampled at exactly those points. The NATIVE graphics mode lets map.draw
        // produce real pixels.
        Point marker = map.getProjection().toPixels(LocateApi.getRecentStore(0).geoPoint, null);
        Point user = map.getProjection().toPixels(new GeoPoint(45520000, -122680000), null);
        Bitmap picture = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(picture));
        assertEquals(Color.rgb(0xC8, 0x28, 0x28), picture.getPixel(marker.x, marker.y));
        assertEquals(Color.rgb(0x1E, 0x64, 0xD2), picture.getPixel(user.x, user.y));

        // A tap on a marker shows the store in a bubble above it; a tap on the bubble opens the detail
        tap(map, marker.x, marker.y);
        // Idling for a second advances the clock, so touch handling that is posted with a delay
        // gets to run. A plain idle would not move time forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView bubbleName = (TextView) map.findViewById(R.id.storeNameText);
        assertEquals("Riverside Computers", text(bubbleName));
        View bubble = (View) bubbleName.getParent();
        // The bubble's horizontal centre must sit within one pixel of the marker, and its whole
        // body above the marker.
        assertEquals(marker.x, (bubble.getLeft() + bubble.getRight()) / 2.0, 1);
        assertTrue(bubble.getBottom() < marker.y);
        tap(map, marker.x, (bubble.getTop() + bubble.getBottom()) / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A tap on the bubble opens the detail for the first store, so the started intent carries
        // position 0.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));

        Intent detail = openDetailFromList(0);
        assertEquals("Riverside Computers", text(list.getChildAt(0).findViewById(R.id.storeNameText)));
        // A search from a fix passes the user's latitude as a string, which the directions link
        // then uses as its saddr start.
        assertEquals("45.52", detail.getStringExtra("userLatitude"));
        LocateDetailActivity detailActivity = Robolectric.buildActivity(LocateDetailActivity.class, detail).setup().get();
        assertEquals("Riverside Computers", text(detailActivity.findViewById(R.id.nameText)));
        detailActivity.findViewById(R.id.directionsButton).performClick();
        // In the destination, spaces become plus signs and the comma after the city is
        // form-encoded as %2C.
        assertEquals("http://maps.google.com/maps?saddr=45.52,-122.68&daddr=120+SW+Harbor+Way+Suite+4+,Portland%2C+OR+97204",
                shadowOf(detailActivity).getNextStartedActivity().getDataString());
        detailActivity.findViewById(R.id.callButton).performClick();
        Intent call = shadowOf(detailActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:503-555-0101", call.getDataString());

        // The menu's Locate in the detail goes back to the map, its Products to the landing screen
        detailActivity.findViewById(R.id.locateButton).performClick();
        assertEquals(LocateActivity.RESULT_SHOW_MAP, shadowOf(detailActivity).getResultCode());
        // The result is handed to the locator by hand. RESULT_SHOW_MAP makes it hide the list and
        // show the map again.
        shadowOf(activity).receiveResult(detail, LocateActivity.RESULT_SHOW_MAP, null);
        assertFalse(list.isShown());
        activity.findViewById(R.id.productsButton).performClick();
        // The locator's Products ends it with RESULT_RETURN_TO_LANDING for MainActivity to act on.
        assertEquals(MainActivity.RESULT_RETURN_TO_LANDING, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchByAddressShowsStoresNearItAndDirectionsHaveNoStart() throws Exception {
        startLocate(true);
        // The search is by address, with no fix, so the detail intent carries no userLatitude and
        // the link has only a daddr.
        NameGeocoder.answer(address(30.27, -97.74));
        search("Austin, TX");
        TestSupport.idleUntil(() -> list.getCount() == 4);

        Intent detail = openDetailFromList(0);
        assertNull(detail.getStringExtra("userLatitude"));
        LocateDetailActivity detailActivity = Robolectric.buildActivity(LocateDetailActivity.class, detail).setup().get();
        assertEquals("610 Congress Ave\nAustin TX 78701\nUS", text(detailActivity.findViewById(R.id.addressText)));
        detailActivity.findViewById(R.id.directionsButton).performClick();
        assertEquals("http://maps.google.com/maps?daddr=610+Congress+Ave++,Austin%2C+TX+78701",
                shadowOf(detailActivity).getNextStartedActivity().getDataString());
    }

    @Test
    public void locationOffUnknownAddressFailedRequestsAndNoStoresEachGiveTheirDialog() throws Exception {
        startLocate(false);
        // With location services off, the prompt appears as soon as the activity starts.
        assertDialog(activity.getString(R.string.msg_location_services_disabled), activity.getString(R.string.msg_enable_location));

        // An empty answer, with no address for the name, gives the no-address message.
        NameGeocoder.answer();
        search("Atlantis");
        assertDialog(activity.getString(R.string.msg_search_error), activity.getString(R.string.excep_no_address_found_for_query));

        // Setting error makes the shadow call onError, and that text becomes the dialog's message.
        NameGeocoder.error = "Service not available";
        search("Austin, TX");
        assertDialog(activity.getString(R.string.msg_search_error), "Service not available");

        // answer clears the error again. The stub server has no stores near this point, which
        // gives the no-results dialog.
        NameGeocoder.answer(address(39.74, -104.99));
        search("Denver, CO");
        assertDialog(activity.getString(R.string.msg_no_results_found), activity.getString(R.string.msg_no_stores));

        // A store request that the web service refuses
        LocateApi.searchStores("north", "west", activity);
        assertDialog(activity.getString(R.string.msg_search_error),
                "Server returned HTTP response code: 400 for URL: http://stores.example/WSCompanies.asmx/GetMemberList"
                        + "?lat=north&Lng=west&Premiers=1&Associates=1&Accuracy=2&PageSize=30&PageNumber=1&AttributeID=0");
    }

    private ShadowLocationManager startLocate(boolean locationOn) {
        ShadowLocationManager locationManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        // This must be set before the activity is built, because the location-off dialog is
        // checked right after start-up.
        locationManager.setLocationEnabled(locationOn);
        activity = Robolectric.buildActivity(LocateActivity.class).setup().get();
        // The activity puts the map and then the list beneath the progress bar
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.content);
        map = (MapView) content.getChildAt(0);
        list = (ListView) content.getChildAt(1);
        return locationManager;
    }

    private void search(String query) {
        EditText searchBar = (EditText) activity.findViewById(R.id.searchBar);
        searchBar.setText(query);
        // Firing IME_ACTION_SEARCH on the field starts the activity's search, as the keyboard's
        // search key would.
        searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Swaps to the list with the action bar's button and taps the row.
     */
    private Intent openDetailFromList(int position) throws Exception {
        ((ActionBar) activity.findViewById(R.id.actionBar)).getRightButton().performClick();
        // Idling lays out the list so it has child views before a row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position);
        // A real touch at the row's centre goes through the list's own tap handling instead of
        // calling the click listener directly.
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        // The list performs the click once the pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(position, intent.getIntExtra("position", -1));
        return intent;
    }

    private void assertDialog(String title, String message) throws Exception {
        // Waits for a showing dialog with the expected title, because the dialog may only appear
        // after background work has finished.
        TestSupport.idleUntil(() -> {
            Dialog dialog = ShadowAlertDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString());
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Two of the checks share the search-error title. Dismissing each dialog stops the old one
        // from satisfying the next wait.
        dialog.dismiss();
    }

    /**
     * Answers a search by name with the addresses or the error set. Robolectric's own Geocoder
     * shadow leaves alone the form with bounds through which the blocking getFromLocationName(String,
     * int) that the app calls goes at SDK 35, so that call would wait for a geocoder that is not there.
     */
    @Implements(Geocoder.class)
    public static class NameGeocoder {
        /**
         * This static state lives across all tests in the class. answer, or a direct write to
         * error, sets what the next geocode call returns.
         */
        static List<Address> addresses;
        static String error;

        static void answer(Address... found) {
            addresses = Arrays.asList(found);
            error = null;
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
                double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            if (error != null) {
                listener.onError(error);
            } else {
                // At most maxResults addresses are returned. With an empty answer, the listener
                // gets an empty list rather than an error.
                listener.onGeocode(addresses.subList(0, Math.min(maxResults, addresses.size())));
            }
        }
    }

    private static Address address(double latitude, double longitude) {
        // The locale only tags the address; the searches read just the latitude and longitude set
        // here.
        Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        // Down and up share a down time, with the up 50 ms later, so the pair reads as a short tap
        // rather than a long press.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }
}
