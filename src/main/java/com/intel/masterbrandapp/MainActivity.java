package com.intel.masterbrandapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.Product;
import com.intel.masterbrandapp.utilities.ImageCache;
import com.intel.masterbrandapp.utilities.Utils;
import com.intel.masterbrandapp.views.ActionBar;
import com.intel.masterbrandapp.views.MenuView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts every content fragment in R.id.content. Locate screens run as separate activities and
 * report back only through result codes.
 */
public class MainActivity extends FragmentActivity {
	//Requests
    public static final int REQUEST_FROM_MAIN = 100;

	//Results
    public static final int RESULT_RETURN_TO_LANDING = 100;

	private ActionBar actionBar;
    private List<Product> productsToCompare = new ArrayList<Product>();

	// Holds the application's bitmap cache.
	private ImageCache imageCache;

    private MenuView menuView;
    private boolean popBackOnResume;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

        actionBar = (ActionBar) findViewById(R.id.actionBar);
        menuView = (MenuView) findViewById(R.id.menuView);

        menuView.show();

        try {
            // Instantiate the image cache
            imageCache = new ImageCache(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The landing fragment is committed without a back stack entry, so it is the base that
        // popBackToLandingFragment returns to.
        startFragment(LandingScreenFragment.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pop requested in onActivityResult runs here, once the activity is resumed and
        // fragment changes are allowed.
        if (popBackOnResume) {
            popBackToLandingFragment();
        }

        // Cleared on every resume so one result causes at most one pop.
        popBackOnResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // reset the products initialized state
        ProductsApi.resetInitializedState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Overwritten on every result, so any other code clears a pending pop.
        popBackOnResume = resultCode == MainActivity.RESULT_RETURN_TO_LANDING;
        // Handle Locate button click (store results)
        if (resultCode == LocateActivity.RESULT_SHOW_MAP) {
            Intent intent = new Intent(this, LocateActivity.class);
            startActivityForResult(intent, MainActivity.REQUEST_FROM_MAIN);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is consumed so the system options menu never opens here.
        switch(keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

	@Override
	public void onBackPressed() {
		// If onBackPressed is implemented in the fragment, call that and do not call the original onBackPressed.
		boolean overrideBackButton = ((BaseFragment)getSupportFragmentManager().findFragmentById(R.id.content)).overrideOnBackPressed();
		if (!overrideBackButton) {
			super.onBackPressed();
		}
	}

    public void onMenuButtonClick(View v) {
        // Products returns to landing. Locate and Settings open activities with REQUEST_FROM_MAIN,
        // and their results come back through onActivityResult.
        switch (v.getId()) {
            case R.id.productsButton:
                popBackToLandingFragment();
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


                Intent intent = new Intent(this, LocateActivity.class);
                startActivityForResult(intent, MainActivity.REQUEST_FROM_MAIN);
                break;
            case R.id.settingsButton:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivityForResult(settingsIntent, MainActivity.REQUEST_FROM_MAIN);
                break;
        }
    }
	
	/**
	 * The button's tag holds the URL, and untagged buttons do nothing. Tags starting with
	 * "infopage" open InfoPageFragment with the tag as its id; others go to any app that views the
	 * URL.
	 */
	public void onUrlButtonClick(View v) {
        // Fragment commits throw IllegalStateException once the activity state has been saved;
        // that case is dropped here.
        try {
            String url = (String) v.getTag();
            if (url != null) {
                // Google Analytics - send screen view
                CPGAnalytics application = (CPGAnalytics) getApplication();
                Tracker mTracker = application.getDefaultTracker();
                // The screen name carries the locale and the full URL.
                mTracker.setScreenName("/mobileapp/CPG/"+ Utils.googleAnalyticsLocale +"/CPG Product Link : " + url);
                mTracker.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1, Utils.googleAnalyticsGeo)
                        .setCustomDimension(2, Utils.googleAnalyticsLocale)
                        .setCustomDimension(3, "app-cpg")
                        .setCustomDimension(61, "iap:11472")
                        .build());

                if (url.startsWith("infopage")) {
                    startFragment(InfoPageFragment.class, true, true, url);

                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        } catch (IllegalStateException e) {
            // ignored
        }
	}

    public void onTimeIsMoneyClick(View v) {
        startFragment(CalculatorFragment.class, true, true, null);
    }
	
	public void onNavigateHomeClick(View v) {
		popBackToLandingFragment();
	}

    /**
     * Returns the live list itself, so changes made by one fragment are seen by every other
     * caller.
     */
    public List<Product> getProductsToCompare() {
        return productsToCompare;
    }

    public void showSimpleDialog(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(title)
                .setMessage(message).setPositiveButton(android.R.string.ok, null).create();
        dialog.show();
    }

    /**
     * Defaults: no back stack entry, no animation, and action bar buttons cleared.
     */
    public <T extends BaseFragment> void startFragment(Class<T> fragmentClass) {
        startFragment(fragmentClass, false, null);
    }

    public <T extends BaseFragment> void startFragment(Class<T> fragmentClass, String fragmentParamId) {
        startFragment(fragmentClass, false, fragmentParamId);
    }

    /**
     * Creates a new fragment of the type given in the {@code fragmentClass} parameter, and displays it.
     *
     * @param fragmentClass is the .class object inside which the desired fragment object will be created
     * @param addToBackStack is a boolean to indicate if the fragment creation has to be added to the backstack or not.
     */
    public <T extends BaseFragment> void startFragment(Class<T> fragmentClass, boolean addToBackStack, String fragmentParamId) {
        startFragment(fragmentClass, addToBackStack, false, fragmentParamId, true);
    }

    /**
     * Creates a new fragment of the type given in the {@code fragmentClass} parameter, and displays it.
     *
     * @param fragmentClass is the .class object inside which the desired fragment object will be created
     * @param addToBackStack is a boolean to indicate if the fragment creation has to be added to the backstack or not.
     * @param animate is a boolean to indicate if the fragment creation has to use the animation or not.
     */
    public <T extends BaseFragment> void startFragment(Class<T> fragmentClass, boolean addToBackStack, boolean animate, String fragmentParamId) {
        startFragment(fragmentClass, addToBackStack, animate, fragmentParamId, true);
    }

    /**
     * Creates a new fragment of the type given in the {@code fragmentClass} parameter, and displays it.
     *
     * @param fragmentClass is the .class object inside which the desired fragment object will be created
     * @param addToBackStack is a boolean to indicate if the fragment creation has to be added to the backstack or not.
     * @param animate is a boolean to indicate if the fragment creation has to use the animation or not.
     */
    public <T extends BaseFragment> void startFragment(Class<T> fragmentClass, boolean addToBackStack, boolean animate, String fragmentParamId, boolean removeActionBarButtons) {
        // Remove previous action bar buttons.
        if (removeActionBarButtons) {
            // Cleared before the new fragment is created, so a fragment can add its own buttons
            // once it starts.
            actionBar.setLeftButtonView(null);
            actionBar.setRightButtonView(null);
        }

        FragmentManager fm				= 	this.getSupportFragmentManager();
        Fragment fragment				= 	Fragment.instantiate(this, fragmentClass.getName());
        FragmentTransaction ft 			= 	fm.beginTransaction();
        // Enter and exit animations apply going forward; the last two run when the entry is
        // popped.
        if (animate)
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        if (addToBackStack)
            ft.addToBackStack(null);

        ((BaseFragment)fragment).initFragmentWithId(fragmentParamId);

        // replace removes whatever fragment R.id.content held before.
        ft.replace(R.id.content, fragment);
        // commit() is asynchronous; the new fragment appears on a later pass of the main thread.
        ft.commit();
    }
	
	public void popBackToLandingFragment()
	{
		FragmentManager fm = this.getSupportFragmentManager();
		// The count is read once, and each immediate pop removes one entry. With 3 entries, 3 pops
		// leave only the landing fragment.
		int count = fm.getBackStackEntryCount();
		
		for (int i = 0; i < count; i++)
			fm.popBackStackImmediate();
	}

    public void popBackToProductFamilyFragment() {
        FragmentManager fm = this.getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();

        // Starts at 1 so the bottom entry stays: with 3 entries, 2 pops leave the first fragment
        // pushed after landing.
        for (int i = 1; i < count; i++)
            fm.popBackStackImmediate();
    }

	/**
	 * Adds the view into the Left zone in the header.
	 * @param view view instance to be added into the left zone.
	 */
	public void addActionBarLeftView(View view){
		actionBar.setLeftButtonView(view);
	}
	
	/**
	 * Adds the view into the Right zone in the header.
	 * @param view view instance to be added into the right zone.
	 */
	public void addActionBarRightView(View view){
		actionBar.setRightButtonView(view);
	}
	
	/**
	 * Retrieves the view added to the Left zone of the header.
	 * @return the view located in the Left zone of the header.
	 */
	public View getLeftActionBarButton(){
		return actionBar.getLeftButton();
	}
	
	/**
	 * Retrieves the view added to the Right zone of the header. 
	 * @return the view located in the Right zone of the header. 
	 */
	public View getRightActionBarButton(){
		return actionBar.getRightButton();
	}

    /**
     * Loads a bitmap inside a imageview.
     * @param iv imageView where the bitmap is to be displayed.
     * @param key key of the image.
     * @param scaleImage true if the image has to be scaled.
     */
    public void getBitmapFromImageCache(ImageView iv, String key, boolean scaleImage) throws MalformedURLException, IOException {
        imageCache.loadBitmap(iv, key, scaleImage);
    }

    public void loadAssets() {
        AssetManager assetManager = getAssets();

        imageCache.copyAssets(assetManager, this);
    }

    public void downloadFreshBitmap(String key, boolean scaleImage) {
        imageCache.loadBitmap(key, scaleImage);
    }
}
