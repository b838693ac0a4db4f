/*
 * Settings screen holding one preference, whether updates are enabled, saved under the key Updates
 * in the private IntelAppPreferences store and defaulting to true. A side menu opens and closes
 * with the menu key, and back closes it. Its buttons finish the activity with a result code for
 * the caller to act on, and a return-to-landing result from a screen opened from here is passed on
 * the same way.
 */
package com.intel.masterbrandapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intel.masterbrandapp.utilities.Utils;
import com.intel.masterbrandapp.views.MenuView;

/**
 * Settings screen with a side menu. RESULT_RETURN_TO_LANDING sends the caller to products and RESULT_SHOW_MAP to locate.
 */
public class SettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    private SharedPreferences preferences;
    private MenuView menuView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		
		preferences = getSharedPreferences("IntelAppPreferences", MODE_PRIVATE);
		
		menuView = (MenuView) findViewById(R.id.menuView);
		
		ToggleButton updatesToggle = (ToggleButton) findViewById(R.id.updatesToggle);
		updatesToggle.setOnCheckedChangeListener(this);
        // The listener is registered before setChecked, so restoring the stored value may fire
        // onCheckedChanged, which only writes that same value back.
        updatesToggle.setChecked(preferences.getBoolean("Updates", true));
		
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		switch (keyCode) {
			// The menu key opens or closes the side menu and is always reported as handled; other
			// keys get the default handling.
			case KeyEvent.KEYCODE_MENU:
				menuView.toggle();
				break;

			default:
				isHandled = super.onKeyUp(keyCode, event);
				break;
		}
		return isHandled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return-to-landing result is passed on to this activity's caller; any other result
		// leaves the settings screen open.
		if(resultCode == MainActivity.RESULT_RETURN_TO_LANDING){
			setResult(resultCode);
			finish();
		}
	}
	
	@Override
    public void onBackPressed() {
        // Back closes an open menu first and leaves the screen only when the menu is hidden.
        if(menuView.isShown()){
        	menuView.toggle();
        }else{
        	super.onBackPressed();	
        }
        
    }
	
	/**
	 * The products and locate buttons end this screen with their result codes; for any other id
	 * the only effect is the menu toggle at the end.
	 */
	public void onMenuButtonClick(View v) {
		switch (v.getId()) {
            case R.id.productsButton: {
                setResult(MainActivity.RESULT_RETURN_TO_LANDING);
                finish();
                break;
            }
            case R.id.locateButton: {
                /**
                 * Analytics
                 */
                CPGAnalytics application = (CPGAnalytics) getApplication();
                Tracker mTracker = application.getDefaultTracker();
                mTracker.setScreenName("CPG Locate Feature");
                mTracker.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1, Utils.googleAnalyticsGeo)
                        .setCustomDimension(2, Utils.googleAnalyticsLocale)
                        .setCustomDimension(3, "app-cpg")
                        .setCustomDimension(61, "iap:11472")
                        .build());
                /**
                 * End of analytics
                 */
                setResult(LocateActivity.RESULT_SHOW_MAP);
                finish();
                break;
            }
        }
		// Runs for every button, including the two that already called finish.
		menuView.toggle();
	}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor edit = preferences.edit();
        switch (buttonView.getId()) {
            case R.id.updatesToggle:
                edit.putBoolean("Updates", isChecked);
                break;
        }
        // commit writes synchronously, so the value is stored before the handler returns.
        edit.commit();
    }
}
