/*
 * Shows a list of products for one product family, one category or a text search, chosen by the
 * comma-separated id given to initFragmentWithId, which must run before onCreateView because both
 * split that id. getProducts fills the products list, the inner Adapter renders it with bolded
 * spec summaries, and the search bar replaces the list with fresh search results. A compare mode,
 * toggled from a button placed in the activity's action bar, swaps each row's arrow for a checkbox
 * whose state is kept in compareList, and the docked compare button opens the comparison once the
 * activity holds at least two products. Landscape layouts also switch the window to fullscreen,
 * and onDestroyView undoes that.
 */
package com.intel.masterbrandapp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.Product;
import com.intel.masterbrandapp.models.ProductSpecification;
import com.intel.masterbrandapp.utilities.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductSubCategoryFragment extends BaseFragment {

    @SuppressWarnings("unused")
    private static final String TAG = ProductSubCategoryFragment.class.getPackage().getName();
    /**
     * The first comma-separated token of id selects one of these modes; getProducts treats any
     * token other than family or category as a search.
     */
    public static final String MODE_FAMILY_RESULTS = "family";
    public static final String MODE_SEARCH_RESULTS = "search";
    public static final String MODE_CATEGORY_RESULTS = "category";

	private MainActivity activity;
	private LayoutInflater inflater;
	/**
	 * Replaced wholesale by getProducts and by each search, and read by the Adapter on every
	 * getCount and getView call.
	 */
	private List<Product> products = new ArrayList<Product>();
    /**
     * Starts as a new list but is replaced in onCreateView by the activity's list of products to
     * compare; the checkbox listener edits it and updateCompareButton can clear it.
     */
    private List<Product> compareList = new ArrayList<Product>();
	private ListView listView;
	private Adapter listAdapter;
	private RelativeLayout compareButtonContainer;
	private Button actionBarCompareButton;
	private EditText searchBarInputField;
	private TextView nameText;
	
	private String productTypeName;
    /**
     * Set only in family mode, and read in onCreateView to build the family image URL.
     */
    String productFamilyId;
    private String productTypeFamilyName;
    private String productTypeId;
    /**
     * Drives the docked button's visibility, the action bar button's text and background, and
     * whether rows show a checkbox or an arrow.
     */
    private boolean isCompareMode = false;
    /**
     * Records that this fragment set the fullscreen flag, so onDestroyView knows to restore the
     * normal window.
     */
    private boolean isLandscapeMode = false;
    /**
     * The id passed to initFragmentWithId, which must have run before the view is created.
     */
    private String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        activity = (MainActivity) getActivity();
        compareList = activity.getProductsToCompare();

        this.inflater = inflater;
        View view = inflater.inflate(R.layout.product_sub_category_fragment, container, false);

        // Compare button
        actionBarCompareButton = (Button) inflater.inflate(R.layout.action_bar_compare_button, null);
        actionBarCompareButton.setOnClickListener(onActionBarCompareClickListener);
        // The button lives in the activity's action bar rather than in this view, so onDestroyView
        // removes it again by passing null.
        activity.addActionBarRightView(actionBarCompareButton);

        // The compare button docked at the bottom
        compareButtonContainer = (RelativeLayout) view.findViewById(R.id.subCategoryCompareButtonContainer);
        // isCompareMode is a field and outlives the view, so a recreated view shows the docked
        // button again if compare mode was on.
        compareButtonContainer.setVisibility(isCompareMode ? View.VISIBLE : View.GONE);
        Button compareButton = (Button) view.findViewById(R.id.subCategoryCompareButton);
        compareButton.setOnClickListener(onCompareClickListener);

        listAdapter = new Adapter();

        searchBarInputField = (EditText)view.findViewById(R.id.searchBar);
        searchBarInputField.setOnEditorActionListener(onSearchListener);

        TextView emptyView = (TextView) view.findViewById(R.id.emptyView);
        emptyView.setText(R.string.msg_no_product_match);

        ImageView singleImageView = (ImageView) view.findViewById(R.id.logo);
        singleImageView.setImageResource(R.drawable.intel_placeholder);
        // Splits id the same way getProducts does; for an id such as family,12,56 the mode is
        // family. Search mode keeps the placeholder logo set above.
        String[] tempArray = id.split("[,]");
        String mode = tempArray[0] ;

        if(MODE_FAMILY_RESULTS.equals(mode)){
            String prodFamilyImageName = ProductsApi.getProductFamilyImageName(productFamilyId);
            // The image file name is looked up from the family id that getProducts stored.
            String url = "http://channelproductsguide.intel.com/cpgdata/Media/" + prodFamilyImageName;

            try{
                // Failures to build the URL or load the image are only printed; the view is still
                // returned.
                activity.getBitmapFromImageCache(singleImageView, url, true);
            }catch (MalformedURLException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }

        } else if(MODE_CATEGORY_RESULTS.equals(mode)){
            singleImageView.setImageResource(R.color.transparent);
        }


        singleImageView.setAdjustViewBounds(true);
        singleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(onListItemClickListener);
        listView.setAdapter(listAdapter);

        // Search mode rebuilds the heading here from the string resource, using the localized
        // product type name when localized data exists; family and category modes keep the heading
        // set in getProducts. With type name Desktop and query i7, the heading is Desktop, then
        // the resource text, then 'i7' in quotes.
        if(!MODE_FAMILY_RESULTS.equals(mode) && !MODE_CATEGORY_RESULTS.equals(mode)){
            String query = tempArray[2];
            if (ProductsApi.islocalizedDataAvailable) {
                productTypeFamilyName = ProductsApi.getLocalizedString(productTypeName) +
                        activity.getString(R.string._search_results_for_)+ "'" + query + "'";
            }else {
                productTypeFamilyName = productTypeName +
                    		activity.getString(R.string._search_results_for_)+ "'" + query + "'";
            }
        }

        nameText = (TextView) view.findViewById(R.id.nameText);
        nameText.setText(productTypeFamilyName);

        return view;
	}

    @Override
    public void onResume() {
        super.onResume();

        // Lets the screen rotate with the device sensor.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Passing false restores both buttons for the current mode without clearing compareList,
        // so a selection survives a pause.
        updateCompareButton(false);

        // The boolean resource marks the landscape layout; the window is then made fullscreen by
        // adding FULLSCREEN and clearing FORCE_NOT_FULLSCREEN.
        if (getResources().getBoolean(R.bool.is_landscape_mode))
        {
            isLandscapeMode = true;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the action bar compare button added in onCreateView.
        activity.addActionBarRightView(null);

        // Restores the normal window only if this fragment made it fullscreen.
        if (isLandscapeMode)
        {
            isLandscapeMode = false;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Hides the soft keyboard so it does not stay open over the next screen.
        if(searchBarInputField.hasFocus()){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBarInputField.getWindowToken(), 0);
            searchBarInputField.clearFocus();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A fresh adapter makes the list build its rows again under the new configuration.
        listAdapter = new Adapter();
        listView.setAdapter(listAdapter);

        // Landscape goes fullscreen and portrait goes back to the normal window, with
        // isLandscapeMode tracking which for onDestroyView.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            isLandscapeMode = true;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else
        {
            isLandscapeMode = false;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void initFragmentWithId(String id) {
        this.id = id;
        // Loads products right away, before any view exists; the Adapter shows them once
        // onCreateView attaches it.
        getProducts();

    }

    private TextView.OnEditorActionListener onSearchListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // IME_NULL covers the Enter key, for keyboards that send no search action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBarInputField.getWindowToken(), 0);
                searchBarInputField.clearFocus();
                CharSequence query = v.getText();
                // An empty query only hides the keyboard and clears the field; the list and
                // heading stay as they were, and the event still counts as handled.
                if (!TextUtils.isEmpty(query)) {

                    products.clear();
                    // Results replace the list for the same product type; unlike in getProducts,
                    // they are not sorted here.
                    products = ProductsApi.searchProducts(productTypeId, query);
                    if (ProductsApi.islocalizedDataAvailable) {
                        productTypeFamilyName = ProductsApi.getLocalizedString(productTypeName) +
                                activity.getString(R.string._search_results_for_) + "'" + query + "'";
                    }else {
                        productTypeFamilyName = productTypeName +
                                activity.getString(R.string._search_results_for_) + "'" + query + "'";
                    }
                    nameText.setText(productTypeFamilyName);
                    // The adapter reads products on each call, so notifying it is enough to show
                    // the new list.
                    listAdapter.notifyDataSetChanged();
                }
                v.setText("");
                handled = true;
            }
            return handled;
        }
    };
	
	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In compare mode a tap flips the row's checkbox, which fires
			// onProductCheckedChangeListener and so updates compareList.
			if (isCompareMode) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
				cb.setChecked(!cb.isChecked());
			} else {
				// The row carries its Product as a tag set in getView, since the Adapter's getItem
				// returns null.
				Product p = (Product) view.getTag();

                // Analytics
                CPGAnalytics application = (CPGAnalytics) getActivity().getApplication();
                Tracker mTracker = application.getDefaultTracker();
                // The screen name is the product name under the analytics locale path.
                mTracker.setScreenName("/mobileapp/CPG/" + Utils.googleAnalyticsLocale + "/CPG Product : " + p.name);
                mTracker.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1, Utils.googleAnalyticsGeo)
                        .setCustomDimension(2, Utils.googleAnalyticsLocale)
                        .setCustomDimension(3, "app-cpg")
                        .setCustomDimension(61, "iap:11472")
                        .build());

                // Opens the detail screen for the tapped product's id.
                activity.startFragment(ProductDetailFragment.class, true, true, p.id, false);
				
				if (searchBarInputField.hasFocus()) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBarInputField.getWindowToken(), 0);
					searchBarInputField.clearFocus();
				}
			}
		}
	};
	
	private View.OnClickListener onActionBarCompareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Leaving compare mode through this button clears the selection via
			// updateCompareButton(true); the adapter refresh swaps checkboxes and arrows on every
			// row.
			isCompareMode = !isCompareMode;
			listAdapter.notifyDataSetChanged();
			updateCompareButton(true);
		}
	};

    private View.OnClickListener onCompareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Compare needs at least two products, counted in the activity's list rather than in
			// compareList.
			if (activity.getProductsToCompare().size() < 2) {
				activity.showSimpleDialog(getString(R.string.msg_NoProducts), getString(R.string.compare_hint));
			} else {
				// Hides the keyboard before opening the compare screen.
				if (searchBarInputField.hasFocus()) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBarInputField.getWindowToken(), 0);
					searchBarInputField.clearFocus();
				}
	            activity.startFragment(CompareProductsFragment.class, true, true, ProductSubCategoryFragment.class.getName());
			}
		}
	};
    private CompoundButton.OnCheckedChangeListener onProductCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
			// A checkbox without a tag is ignored; the contains check stops duplicates, and
			// removing an absent product changes nothing.
			Product product = (Product) checkbox.getTag();
			if (product != null) {
				if (isChecked) {
					if (!compareList.contains(product)) {
						compareList.add(product);
					}
				} else {
					compareList.remove(product);
				}
				// Keeps compareList in Product's natural order after each change.
				Collections.sort(compareList);
			}
		}
	};

    /**
     * isActionBarButtonPress is true only from the action bar button, so only that path clears
     * compareList when compare mode ends.
     */
    private void updateCompareButton(boolean isActionBarButtonPress) {
        if (isCompareMode) {
            compareButtonContainer.setVisibility(View.VISIBLE);
            actionBarCompareButton.setText(R.string.btn_cancel);
            actionBarCompareButton.setBackgroundResource(R.drawable.btn_cancel);
        } else {
            compareButtonContainer.setVisibility(View.GONE);
            actionBarCompareButton.setText(R.string.compare_button);
            actionBarCompareButton.setBackgroundResource(R.drawable.btn_compare);
            if (isActionBarButtonPress) {
                compareList.clear();
            }
        }
    }
	
	private void getProducts(){

        products.clear();
        // id holds the mode, the product type id and a mode-specific third token; category ids add
        // two more tokens for the heading. An id with fewer tokens than its mode reads makes the
        // array index fail.
        String[] tempArray = id.split("[,]");
        String mode = tempArray[0] ;
        productTypeId = tempArray[1] ;
        productTypeName = ProductsApi.getProductTypeName(productTypeId);
        

        if(MODE_FAMILY_RESULTS.equals(mode)){
            productFamilyId = tempArray[2];
            productTypeFamilyName = ProductsApi.getProductFamilyName(productFamilyId);
            products = ProductsApi.getProducts(productFamilyId);

        } else if(MODE_CATEGORY_RESULTS.equals(mode)){
            String categoryId = tempArray[2];
            // For category,12,34,Desktop,Boards the products come from category 34 and the heading
            // is Desktop - Boards.
            productTypeFamilyName =  tempArray[3] + " - "+ tempArray[4];
            products = ProductsApi.getProductsByCategory(categoryId);
        } else {
            // Any other mode is a search with the third token as its query; onCreateView rebuilds
            // this heading from the string resource text.
            String query = tempArray[2];
            productTypeFamilyName = productTypeName +
            		R.string._search_results_for_+ "'" + query + "'";
            products = ProductsApi.searchProducts(productTypeId, query);
        }

		// Sort in reverse order
		Collections.sort(products, Collections.reverseOrder());

	}

	/**
	 * Rows are addressed by position alone: getItem and getItemId return null and 0, so clicks
	 * find the product through the row's tag.
	 */
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return products.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one; everything below resets each field,
			// because a recycled row still holds the previous product's state.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.product_sub_category_cell, parent, false);
			}
			Product product = products.get(position);

			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			nameText.setText(product.name);

			// Only show the arrow if we're not in compare mode
			convertView.findViewById(R.id.arrow).setVisibility(isCompareMode ? View.GONE : View.VISIBLE);

			// Only show the checkbox in compare mode
			CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			checkbox.setVisibility(isCompareMode ? View.VISIBLE : View.GONE);
			// The listener and tag are set before setChecked, so when rebinding a recycled row
			// changes its checked state, the listener acts on this product, and the state it sets
			// already matches compareList.
			checkbox.setOnCheckedChangeListener(onProductCheckedChangeListener);
			checkbox.setTag(product);
			checkbox.setChecked(compareList.contains(product));

			TextView specs = (TextView) convertView.findViewById(R.id.specs);
			if (specs != null) {
				SpannableStringBuilder spannable = new SpannableStringBuilder();
				int locFrom = 0;
				List<StringLocations> lsl = new ArrayList<StringLocations>();
				// At most the first seven specifications are considered, fewer when the product
				// has fewer.
				int size = 7;
				if (product.specifications.size() < size) {
					size = product.specifications.size();
				}
				for (int i = 0; i < size; i++) {
					ProductSpecification ps = product.specifications.get(i);
					// Specs with a null or empty value are skipped, so fewer than seven may
					// appear.
					if (ps.value != null && ps.value.length() > 0) {
						spannable.append(ps.name).append(" ");
						// Records the bold range covering the name and its trailing space. For
						// Cores 4 then Threads 8, the ranges are 0 to 6 and 9 to 17, since each
						// value adds itself and two spaces.
						lsl.add(new ProductSubCategoryFragment.Adapter.StringLocations(locFrom, spannable.length()));
						spannable.append(ps.value).append("  ");
						locFrom = spannable.length();
					}
				}
				// Spec names are shown in bold
				for (StringLocations sl : lsl) {
					spannable.setSpan(new StyleSpan(Typeface.BOLD), sl.start, sl.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				specs.setText(spannable);
				
				// Keep the specs text to the left of the checkbox in compare mode, else of the arrow
				if(isCompareMode){
					// addRule replaces any earlier LEFT_OF anchor on the same params, so a
					// recycled row switches cleanly between the checkbox and the arrow.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) specs.getLayoutParams();
					params.addRule(RelativeLayout.LEFT_OF, R.id.checkbox);
					specs.setLayoutParams(params);
				}else{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) specs.getLayoutParams();
					params.addRule(RelativeLayout.LEFT_OF, R.id.arrow);
					specs.setLayoutParams(params);
				}
				
			}

			// onListItemClickListener reads this tag to find the tapped product.
			convertView.setTag(product);

			return convertView;
		}

		/**
		 * Start and end character offsets of one bold spec name in the spannable, with end
		 * exclusive.
		 */
		private class StringLocations {
			int start, end;

			public StringLocations(int start, int end) {
				this.start = start;
				this.end = end;

			}
		}
	}
}
