package com.intel.masterbrandapp;

import android.app.Application;

/**
 * Google Analytics constants. The activities use the tracker from CPGAnalytics.
 */
public class MasterBrandApplication extends Application {

    // Google Analytics property id
    protected static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    // Google Analytics - general tracker
    public static int GENERAL_TRACKER = 0;
}
