/*
 * Stand-in for com.google.android.maps.MapActivity of the Google Maps add-on (a library of the
 * device, not served): the activity that shows map views. The stand-in's map views need nothing
 * from it, so it is a plain Activity.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /**
     * Whether the activity shows route information.
     */
    protected abstract boolean isRouteDisplayed();
}
