/*
 * Store locator that shows stores near the user, or near a searched address, on a map and in a
 * list. On creation it sends an analytics screen view, places the list over the map in one
 * container and turns on location. The first location fix centers the map and requests nearby
 * stores, while a search geocodes the typed text in the background and then requests stores at
 * that coordinate. LocateApi reports results through the listener callbacks, which pass them to
 * both views. Location updates run only while the map is showing and the activity is resumed; the
 * action bar button, back key and menu switch views with slide animations.
 */
package com.intel.masterbrandapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;
import com.intel.masterbrandapp.api.LocateApi;
import com.intel.masterbrandapp.models.Store;
import com.intel.masterbrandapp.utilities.Utils;
import com.intel.masterbrandapp.views.ActionBar;
import com.intel.masterbrandapp.views.LocateListView;
import com.intel.masterbrandapp.views.LocateMapView;
import com.intel.masterbrandapp.views.MenuView;

import java.io.IOException;
import java.util.List;

public class LocateActivity extends MapActivity implements LocateApi.StoreRequestListener
{
	/**
	 * Result code telling this activity to hide the list and show the map view.
	 */
	public static final int RESULT_SHOW_MAP = 200;
	
	/**
	 * Request code for SettingsActivity started from LocateActivity.
	 */
	public static final int REQUEST_FROM_LOCATE = 200;

	private InputMethodManager inputMethodManager;
	private MenuView menuView;
	private ViewGroup contentContainer;
	
	private View progressBar;
	
	
	private Animation animInRight;
	private Animation animOutLeft;
	private Animation animInLeft;
	private Animation animOutRight;
	
	private Geocoder geocoder;
	private LocateMapView mapView;
	private MapController mapController;
	private LocateListView listView;
	private MyLocationOverlay myLocationOverlay;
	
	private ActionBar actionBar;
	private Button actionBarButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locate_activity);
		
		CPGAnalytics application = (CPGAnalytics) getApplication();
		Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("/mobileapp/CPG/" + Utils.googleAnalyticsLocale + "/CPG Locate Feature");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
        .setCustomDimension(1, Utils.googleAnalyticsGeo)
        .setCustomDimension(2, Utils.googleAnalyticsLocale)
        .setCustomDimension(3, "app-cpg")
        .setCustomDimension(61, "iap:11472").build());
				
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Used by SearchStoresTask in the background, so geocoding stays off the UI thread.
		geocoder = new Geocoder(this);
		
		actionBar = (ActionBar) findViewById(R.id.actionBar);
		
		actionBarButton = (Button) LayoutInflater.from(this).inflate(R.layout.action_bar_button, null);
		actionBarButton.setText(R.string.txt_list);
		actionBarButton.setOnClickListener(onActionBarButtonClickListener);
		actionBar.setRightButtonView(actionBarButton);
		
		menuView = (MenuView) findViewById(R.id.menuView);
		contentContainer = (ViewGroup) findViewById(R.id.content);
		
		EditText searchBar = (EditText) findViewById(R.id.searchBar);
		searchBar.setOnEditorActionListener(onEditorActionListener);
		
		mapView = new LocateMapView(this, true);
		mapView.setClickable(true);
		mapController = mapView.getController();
			
		listView = new LocateListView(this);
		// The list starts hidden, so the map is the first view shown.
		listView.setVisibility(View.INVISIBLE);
		
		// Both views are added at index 0, so mapView comes before listView and the list draws
		// over the map when it is visible.
		contentContainer.addView(listView, 0);
		contentContainer.addView(mapView, 0);
		
		progressBar = findViewById(R.id.progressBar);
		
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		mapView.setMyLocationOverlay(myLocationOverlay);
		
		// If enableMyLocation returns false, no fix will arrive, so the spinner is hidden and the
		// user is told location is off.
		if (myLocationOverlay.enableMyLocation())
		{
			// onUserFixRunnable runs once, when the first location becomes known.
			myLocationOverlay.runOnFirstFix(onUserFixRunnable);
		}
		else
		{
			progressBar.setVisibility(View.INVISIBLE);
			showGpsDisabledDialog();
		}
		
		animInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		animOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		animInLeft = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		animOutRight = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Restores the zoom and center saved in onPause.
		mapView.restoreZoomAndCenter();
		// enableGps does nothing while the list is showing.
		enableGps();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.saveZoomAndCenter();
		disableGps();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the result code is checked, not the request code. RESULT_SHOW_MAP hides the list
		// without animation, and RESULT_RETURN_TO_LANDING is passed back to the caller before
		// finishing.
		if (resultCode == RESULT_SHOW_MAP)
		{
			listView.setVisibility(View.INVISIBLE);
			actionBarButton.setText(R.string.txt_list);
			enableGps();
		}
		else if(resultCode == MainActivity.RESULT_RETURN_TO_LANDING){
			setResult(resultCode);
			finish();

		}
		
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes the menu first, then returns from the list to the map, and only otherwise
		// leaves the activity.
		if (menuView.isShown())
		{
			menuView.toggle();
		}
		else if (listView.isShown())
		{
			swapViews(mapView, listView, false);
			actionBarButton.setText(R.string.txt_list);
			enableGps();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Only the menu key is consumed here; other keys go to the default handling.
		boolean handled = true;
		
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				menuView.toggle();
				break;
			
			default:
				handled = super.onKeyUp(keyCode, event);
				break;
		}
		
		return handled;
	}
	
	/**
	 * Handles click events for menu item buttons.
	 * 
	 * @param view Menu item button.
	 */
	public void onMenuButtonClick(View view)
	{
		switch (view.getId())
		{
			// Finishes with a result that sends the caller back to the landing screen; the menu
			// toggle below still runs.
			case R.id.productsButton:
				setResult(MainActivity.RESULT_RETURN_TO_LANDING);
				finish();
				break;
			
			case R.id.locateButton:
				// The locate button acts only when the list is showing; on the map it just closes
				// the menu.
				if(listView.isShown()) 
				{
					swapViews(mapView, listView, false);
					actionBarButton.setText(R.string.txt_list);
					enableGps();
					
					//start Analytics track call
					CPGAnalytics application = (CPGAnalytics) getApplication();
					Tracker mTracker = application.getDefaultTracker();
			        // This screen view uses the bare name, without the locale path used in
			        // onCreate.
			        mTracker.setScreenName("CPG Locate Feature");
			        mTracker.send(new HitBuilders.ScreenViewBuilder()
			        .setCustomDimension(1, Utils.googleAnalyticsGeo)
			        .setCustomDimension(2, Utils.googleAnalyticsLocale)
			        .setCustomDimension(3, "app-cpg")
			        .setCustomDimension(61, "iap:11472").build());
				}
				break;
			
			case R.id.settingsButton:
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivityForResult(intent, REQUEST_FROM_LOCATE);
				break;
		}
		
		// Runs after every branch, so the menu closes after any choice.
		menuView.toggle();
	}
	
	/**
	 * Click handler for navigation back to the products activity.
	 * 
	 * @param v The back to product view button
	 */
	public void onNavigateHomeClick(View v) {
		setResult(MainActivity.RESULT_RETURN_TO_LANDING);
		finish();
	}
	
	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}
	
	/**
	 * Click handler for items within the locate list view.
	 * 
	 * @param position The position of the store that was clicked.
	 */
	public void showDetailForStore(int position)
	{
		Intent intent = new Intent(this, LocateDetailActivity.class);
		// The store's index in the current results, which the detail screen receives as
		// "position".
		intent.putExtra("position", position);
		
		GeoPoint userLocation = myLocationOverlay.getMyLocation();
		
		if (userLocation != null)
		{
			// Coordinates are stored in microdegrees. For example, 37422006 / 1E6 gives 37.422006,
			// which is sent as a string. Without a fix these extras are left out.
			intent.putExtra("userLatitude", String.valueOf(userLocation.getLatitudeE6() / 1E6));
			intent.putExtra("userLongitude", String.valueOf(userLocation.getLongitudeE6() / 1E6));
		}
		
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onStoreRequestSucceeded(List<Store> stores)
	{
		progressBar.setVisibility(View.INVISIBLE);
		mapView.setStores(stores);
		listView.setStores(stores);
		
		// An empty result still reaches both views, and then the no-results dialog is shown.
		if (stores.size() == 0)
		{
			showNoResultsDialog();
		}
        
	}
	
	@Override
	public void onStoreRequestFailed(String errorMessage)
	{
		progressBar.setVisibility(View.INVISIBLE);
		showErrorDialog(errorMessage);
	}
	
	/**
	 * Task to geocode a search query and search stores near the found address.
	 */
	private class SearchStoresTask extends AsyncTask<String, Void, Object>
	{
		@Override
		protected Object doInBackground(String... strings)
		{
			// Holds either an Address or an Exception, so onPostExecute can tell success from
			// failure on the UI thread.
			Object response = null;
			
			try
			{
				String address = strings[0];
				
				// Asks for at most one match; only the first is used.
				List<Address> geocodedAddresses = geocoder.getFromLocationName(address, 1);
				
				if (geocodedAddresses != null && geocodedAddresses.size() != 0)
				{
					response = geocodedAddresses.get(0);
				}
				else
				{
					response = new Exception(getString(R.string.excep_no_address_found_for_query));
				}
			}
			catch (IOException e)
			{
				response = e;
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			// Geocoding failures show a dialog without a store request. On success, the spinner is
			// shown until a store callback hides it.
			if (result instanceof Exception)
			{
				showErrorDialog(((Exception)result).getMessage());
			}
			else
			{
				progressBar.setVisibility(View.VISIBLE);
				Address address = (Address)result;
				LocateApi.searchStores(String.valueOf(address.getLatitude()), String.valueOf(address.getLongitude()), LocateActivity.this);
			}
		}
	}
	
	private void disableGps()
	{
		if (myLocationOverlay.isMyLocationEnabled())
		{
			myLocationOverlay.disableMyLocation();
		}
	}
	
	private void enableGps()
	{
		// Not turned on while the list covers the map, since no fix is needed there.
		if (!myLocationOverlay.isMyLocationEnabled() && !listView.isShown())
		{
			myLocationOverlay.enableMyLocation();
		}
	}
	
	private void searchStores(String storeAddress)
	{
		new SearchStoresTask().execute(storeAddress);
	}
	
	private void showGpsDisabledDialog()
	{
		showDialog(getString(R.string.msg_location_services_disabled),getString(R.string.msg_enable_location));
	}
	
	private void showErrorDialog(String message)
	{
		showDialog(getString(R.string.msg_search_error),message);
	}
	
	private void showNoResultsDialog()
	{
		showDialog(getString(R.string.msg_no_results_found),getString(R.string.msg_no_stores));
	}
	
	private void showDialog(final String title, final String message)
	{
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.create()
		.show();
	}
	
	private void swapViews(View inView, View outView, boolean isGoingRight)
	{
		// Either view may be null and is then skipped.
		if (inView != null)
		{
			inView.startAnimation(isGoingRight ? animInRight : animInLeft);
			inView.setVisibility(View.VISIBLE);
		}
		
		if (outView != null)
		{
			outView.startAnimation(isGoingRight ? animOutLeft : animOutRight);
			// Going right, the map stays visible under the incoming list. Going left, the list is
			// hidden so that listView.isShown becomes false again.
			outView.setVisibility(isGoingRight ? View.VISIBLE : View.INVISIBLE);
			
		}
	}
	
	private final Runnable onUserFixRunnable = new Runnable()
	{
		public void run()
		{
			GeoPoint myLocation = myLocationOverlay.getMyLocation();
			
			// If the overlay has no location yet, nothing is centered or searched.
			if (myLocation != null)
			{
				mapController.animateTo(myLocation);
				LocateApi.searchStores(myLocation, LocateActivity.this);
			}
		}
	};

	private View.OnClickListener onActionBarButtonClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			// Switching to the list turns location off, and returning to the map turns it back on.
			if (listView.isShown())
			{
				enableGps();
				actionBarButton.setText(R.string.txt_list);
				swapViews(mapView, listView, false);
			}
			else
			{
				disableGps();
				actionBarButton.setText(R.string.btn_map);
				swapViews(listView, mapView, true);
			}
		}
	};
	
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(TextView view, int actionCode, KeyEvent event)
		{
			boolean handled = false;
			
			Log.i("Editor","Action id = " + actionCode);
			// IME_NULL covers the Enter key, so either Enter or the keyboard's search action
			// starts a search.
			if ((actionCode == EditorInfo.IME_ACTION_SEARCH) || (actionCode == EditorInfo.IME_NULL))
			{
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				
				String searchString = view.getText().toString();
				// The field is cleared before searching. Empty text is still reported as handled
				// but starts no search.
				view.setText("");
				
				handled = true;
				
				if (!TextUtils.isEmpty(searchString))
				{
					searchStores(searchString);
				}
			}
			
			return handled;
		}
	};
}
