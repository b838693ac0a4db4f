/*
 * Shows the product type list on the landing screen, loads product data on first use and lets the
 * user reorder the list by dragging. When data is not yet initialized, it starts an initialization
 * task, first asking whether to download new data if conditions allow. A non-cancelable progress
 * dialog stays up until one of the listener callbacks dismisses it and refills the list. In edit
 * mode reorder tabs appear and item clicks do nothing; otherwise a click clears the comparison
 * list, sends an analytics screen view and opens the product family screen. The current order is
 * saved as comma-separated ids each time the fragment pauses.
 */
package com.intel.masterbrandapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.ProductType;
import com.intel.masterbrandapp.utilities.Utils;
import com.intel.masterbrandapp.views.TouchInterceptor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class LandingScreenFragment extends BaseFragment implements ProductsApi.OnInitializationListener {
	
	/**
	 * Kept from onCreateView so the adapter can inflate cells later.
	 */
	private LayoutInflater inflater;
	private boolean editMode;
	private TouchInterceptor list;
	private Adapter adapter;
	private View footerView;
	/**
	 * Records whether footerView is attached, so drag and drop add or remove it only when its
	 * state changes.
	 */
	private boolean footerAdded;
	private Button editButton;

	/**
	 * Set by either initialization callback; until then overrideOnBackPressed returns true.
	 */
	private boolean isDoneLoading=false;
	private ProgressDialog progressDialog;
	/**
	 * Only the positive download button sets this, and it makes onInitializationComplete show the
	 * download-complete toast.
	 */
	private boolean isDownloadNewData=false;
	
	/**
	 * Backing list for the adapter: replaced by getProductTypes and reordered in place by
	 * dropListener.
	 */
	private List<ProductType> listProductType = new ArrayList<ProductType>();

	/**
	 * Handler for the buttons of the data download prompt
	 */
	private DialogInterface.OnClickListener onInitialClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(final DialogInterface dialog, final int which) {
			// A non-cancelable dialog stays up until onInitializationComplete or
			// onInitializationFailure dismisses it.
			progressDialog=new ProgressDialog(getActivity());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			
			// Yes starts initialization with the download flag true, and No with it false; any
			// other button value leaves the progress dialog unshown and starts no task.
			switch (which) 
			{
			case DialogInterface.BUTTON_POSITIVE:
				isDownloadNewData=true;
				//download new data
				progressDialog.setMessage(getString(R.string.msg_updating_data));
				progressDialog.show();
				
				// The host activity must be a MainActivity, or this cast throws
				// ClassCastException.
				new ProductsApi().new InitializationTask(getActivity(), true, (MainActivity)getActivity()).execute();
				
				//Initialize localization data
				ProductsApi.initializeLocalizedData(getActivity(), true);
				
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				//don't download new data
				progressDialog.setMessage(getString(R.string.msg_loading_data));
				progressDialog.show();
			
				new ProductsApi().new InitializationTask(getActivity(), false, (MainActivity)getActivity()).execute();
				
				//Initialize localization data
				ProductsApi.initializeLocalizedData(getActivity(), false);
				
				break;
			}
		}
	};
	
	/**
	 * Click handler for list items when list is not in edit state
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) 
		{
			if (!editMode)
			{
				// Adapter.getView sets each row's tag to its ProductType, which is how the clicked
				// item is found.
				ProductType productType = (ProductType) view.getTag();
				((MainActivity)getActivity()).getProductsToCompare().clear();
				
				CPGAnalytics application = (CPGAnalytics) getActivity().getApplication();
				Tracker mTracker = application.getDefaultTracker();
		        // With locale "en_US" and a product type named "Processors", the screen name
		        // becomes "/mobileapp/CPG/en_US/CPG Module : Processors".
		        mTracker.setScreenName("/mobileapp/CPG/" + Utils.googleAnalyticsLocale + "/CPG Module : " + productType.name);
		        mTracker.send(new HitBuilders.ScreenViewBuilder()
		        .setCustomDimension(1, Utils.googleAnalyticsGeo)
		        .setCustomDimension(2, Utils.googleAnalyticsLocale)
		        .setCustomDimension(3, "app-cpg")
		        .setCustomDimension(61, "iap:11472").build());
                
				((MainActivity)getActivity()).startFragment(ProductFamilyFragment.class, true, true, productType.id);			
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		ProductsApi.checkIfLocalizationRequired(container.getContext());
		
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.landing_screen_fragment, container, false);
		
		editButton = (Button) inflater.inflate(R.layout.action_bar_button, null);
		editButton.setText(R.string.btn_edit);
		editButton.setOnClickListener(onEditToggleButtonClick);
		((MainActivity)getActivity()).addActionBarLeftView(editButton);
		
		TextView privacyLink = new TextView(container.getContext());
		privacyLink.setLinkTextColor(Color.WHITE);
		String html = "<a href=\"http://www.vendor.example/privacy-notice.html\" >Privacy</a>";
		privacyLink.setText(Html.fromHtml(html));
		privacyLink.setClickable(true);
		privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
		((MainActivity)getActivity()).addActionBarRightView(privacyLink);
		
		list = (TouchInterceptor) view.findViewById(R.id.list);
		list.setDropListener(dropListener);
		list.setDragListener(dragListener);
		list.setOnItemClickListener(onItemClickListener);
		
		footerView = new View(getActivity());
		footerView.setMinimumHeight(getActivity().getResources().getDimensionPixelSize(R.dimen.product_type_cell_height));
	
		list.setReorderTabResourceId(R.id.reorderTab);
		// Adding a footer before setAdapter lets the list accept footers added later, which
		// dragListener relies on. The footer is then removed so it stays hidden until a drag needs
		// it.
		list.addFooterView(footerView);
		list.setAdapter(adapter);
		list.removeFooterView(footerView);
		
		// If data is ready, the list is filled now. Otherwise this fragment registers for the
		// initialization callbacks before any task starts, so it receives the result.
		if (ProductsApi.isInitialized()) 
		{
			getProductTypes();
		} 
		else 
		{
			ProductsApi.setInitializationListener(this);	
						
			SharedPreferences prefs = getActivity().getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE);
			// A missing "Updates" preference counts as true, so the prompt shows unless it has
			// been switched off.
			boolean displayDialog = prefs.getBoolean("Updates", true);
			boolean canDownload = Utils.hasInternetConnectivity(getActivity());
			
			// The prompt appears only when all three conditions hold; otherwise existing data is
			// loaded without a download.
			if(displayDialog && canDownload && ProductsApi.isNewData) {
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.msg_download_data)
				.setMessage(R.string.msg_data_download_prompt)
				.setPositiveButton(android.R.string.yes, onInitialClickListener)
				.setNegativeButton(android.R.string.no, onInitialClickListener)
				.setCancelable(false)
				.create()
				.show();
			} else {

				progressDialog=new ProgressDialog(getActivity());
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.msg_loading_data));
				progressDialog.show();			
				
				new ProductsApi().new InitializationTask(getActivity(), false, (MainActivity)getActivity()).execute();
				
				//Initialize localization data
				ProductsApi.initializeLocalizedData(getActivity(), false);
			}
		}
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Created here so the adapter exists before onCreateView hands it to the list.
		adapter = new Adapter();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Persist the order of the product type list
		SharedPreferences prefs = getActivity().getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		StringBuilder builder = new StringBuilder();
		
		// For ids 3, 1 and 7 in that order the saved string is "3,1,7"; an empty list saves "".
		int size = listProductType.size();
		for (int i = 0; i < size; i++) 
		{
			ProductType pt = listProductType.get(i);
			builder.append(pt.id);
			
			if ((i + 1) < size)
			{
				builder.append(",");
			}
		}
		
		editor.putString("LandingScreenPref", builder.toString());
		// commit writes synchronously, so the order is stored before pause returns.
		editor.commit();
	}

	
	private View.OnClickListener onEditToggleButtonClick = new View.OnClickListener() 
	{
		public void onClick(final View v)
		{	
			
			if(editMode) {
				editButton.setText(R.string.btn_edit);				
			}
			else {
				editButton.setText(R.string.btn_Done);
			}
			// When entering edit mode the label shows Done, and when leaving it shows Edit again.
			editMode = !editMode;
			list.setEdittable(editMode);			
			// Rebinding the rows shows or hides each reorder tab for the new mode.
			adapter.notifyDataSetChanged();			
		}			
	};	

	@Override
    public void initFragmentWithId(String id) 
	{
    }
	
	@Override
	public boolean overrideOnBackPressed()
	{
		return !isDoneLoading;
	}

	/**
	 * Adapter for the landing screen product type list
	 */
	private class Adapter extends BaseAdapter
	{
		public int getCount() 
		{
			return listProductType.size();
		}

		public Object getItem(int position) 
		{
			// getItem and getItemId return placeholders; rows carry their ProductType in the view
			// tag instead.
			return null;
		}

		public long getItemId(int position) 
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled cell is reused; every field below is rewritten so nothing from its
			// previous row remains.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.product_type_cell, parent, false);
			}

			ProductType productType = listProductType.get(position);
			
			ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
			
			// A null image name shows the placeholder. Otherwise a URL is built from the image
			// name and loaded through the activity's image cache, with the placeholder as the
			// fallback on either exception.
			if(productType.imageName == null)
			{
				logo.setImageResource(R.drawable.intel_placeholder);
			}
			else
			{
				String url = "http://products.vendor.example/cpgdata/Media/"+productType.imageName;
				
				try
				{
					((MainActivity)getActivity()).getBitmapFromImageCache(logo,url,true);
				}
				catch (MalformedURLException e)
				{
					logo.setImageResource(R.drawable.intel_placeholder);
					e.printStackTrace();
				}
				catch (IOException e)
				{
					logo.setImageResource(R.drawable.intel_placeholder);
					e.printStackTrace();
				}
			
			}
			
			((TextView) convertView.findViewById(R.id.nameText)).setText(productType.name);
			((TextView) convertView.findViewById(R.id.descriptionText)).setText(productType.description);
			//Add localized strings
			((TextView) convertView.findViewById(R.id.nameText)).setText(ProductsApi.getLocalizedString(productType.name));
			((TextView) convertView.findViewById(R.id.descriptionText)).setText(ProductsApi.getLocalizedString(productType.description));
			
			// INVISIBLE keeps the tab's space, so row content doesn't shift when edit mode
			// toggles.
			convertView.findViewById(R.id.reorderTab).setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
			convertView.setTag(productType);
			
			return convertView;
		}
	}

	private void getProductTypes()
	{		
			
		listProductType.clear();
		// The adapter reads this field on every call, so after the field is replaced, notifying
		// the adapter is enough to show the new list.
		listProductType = ProductsApi.getProductTypes(getActivity());
		adapter.notifyDataSetChanged();	
	}
	
	/**
	 * Moves the dropped product type to its new position in the list
	 */
	private TouchInterceptor.DropListener dropListener = new TouchInterceptor.DropListener() 
	{
		@Override
		public void drop(int from, int to) 
		{ 
			// The item is removed first and then inserted at the target index. For [A,B,C] with
			// from 0 and to 2, this gives [B,C] and then [B,C,A].
			ProductType moveProductType = listProductType.get(from);
			synchronized (listProductType) 
			{
				listProductType.remove(from);
			}
			synchronized (listProductType) 
			{
				listProductType.add(to, moveProductType);
			}

			// A drop ends the drag, so any footer added by dragListener is taken away.
			if (footerAdded) 
			{
				list.removeFooterView(footerView);
				footerAdded = false;
			}

			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		}
	};

	/**
	 * Shows a footer while an item is dragged onto the last position
	 */
	private TouchInterceptor.DragListener dragListener = new TouchInterceptor.DragListener() 
	{
		@Override
		public void drag(int from, int to)
		{
			// With 5 items, dragging over position 4 adds the footer if it is absent. While the
			// footer is present, any call that does not add it removes it.
			if (to == (adapter.getCount() - 1) && (!footerAdded)) 
			{
				list.addFooterView(footerView);
				footerAdded = true;
			} 
			else if (footerAdded) 
			{
				list.removeFooterView(footerView);
				footerAdded = false;
			}
		}
	};
	
	@Override
	public void onInitializationComplete()
	{	
		isDoneLoading=true;
		// progressDialog was created on whichever path started initialization.
		progressDialog.dismiss();
		getProductTypes();
		
		if(isDownloadNewData){
			Toast.makeText(getActivity(), getString(R.string.msg_Download_Complete), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onInitializationFailure(String msg) 
	{
		// A failure still marks loading done and dismisses the progress dialog, but leaves the
		// list as it is.
		isDoneLoading=true;
		progressDialog.dismiss();
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
