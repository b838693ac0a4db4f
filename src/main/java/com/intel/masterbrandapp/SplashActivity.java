package com.intel.masterbrandapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.utilities.Utils;

/**
 * Splash screen. It logs the home screen view and checks for new data, then hands over to
 * MainActivity.
 */
public class SplashActivity extends AppCompatActivity {

    private boolean isNewDataCheckDone = false;
    /**
     * This is the interface used by the ProductsApi to notify the activity that the check for new data is done.
     */
    public static interface CheckForNewData {
        public void onDoneChecking();
    }

    /**
     * We've finished checking for new data.  Time to run the UI
     */
    private CheckForNewData checkForNewData = new CheckForNewData() {
        @Override
        public void onDoneChecking() {
            isNewDataCheckDone = true;
            try {
                // Blocks the calling thread for 2000 ms, keeping the splash visible after the
                // check before MainActivity starts.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startMainActivity();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        CPGAnalytics application = (CPGAnalytics) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // Must run before the screen name is built, since it sets the locale and geo values used
        // below.
        Utils.SetGeoANDLocalCodeForGoogleAnalytics(this);
        mTracker.setScreenName("/mobileapp/CPG/" + Utils.googleAnalyticsLocale + "/CPG App Home Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, Utils.googleAnalyticsGeo)
                .setCustomDimension(2, Utils.googleAnalyticsLocale)
                .setCustomDimension(3, "app-cpg")
                .setCustomDimension(61, "iap:11472")
                .build());
		// Connectivity is checked once here and passed to the task.
		boolean canDownload = Utils.hasInternetConnectivity(this);
        ProductsApi api = new ProductsApi();
		ProductsApi.CheckForNewDataTask checkForNewDataTask = api.new CheckForNewDataTask(SplashActivity.this, canDownload, checkForNewData);
		checkForNewDataTask.execute();
        // The main activity is started from onDoneChecking once the check has finished.
	}
    private void startMainActivity(){
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing keeps back navigation from MainActivity from returning to the splash.
        finish();
    }
}
