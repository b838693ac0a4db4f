package com.intel.masterbrandapp;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the app's one Google Analytics tracker.
 */
public class CPGAnalytics extends MasterBrandApplication {

    private Tracker tracker;

    /**
     * Gets the default {@link Tracker} for this {@link android.app.Application}, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
        }
        return tracker;
    }
}
