/*
 * Lists the product families and category groups for one product type in an always-expanded list,
 * and sends each tap or search to the subcategory screen. initFragmentWithId loads the families
 * and category types from ProductsApi and sorts them, and it must run before onCreateView, which
 * expands one group per entry. The inner Adapter maps group 0 to the families and group n to
 * category type n-1. Every navigation passes a comma-separated string made of a mode, the type id,
 * then identifiers. The search field's keyboard is hidden after a search, on a focused tap, and
 * when the view is destroyed.
 */
package com.intel.masterbrandapp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.ProductCategory;
import com.intel.masterbrandapp.models.ProductCategoryType;
import com.intel.masterbrandapp.models.ProductFamily;
import com.intel.masterbrandapp.utilities.AlphaNumericComparator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductFamilyFragment extends BaseFragment {

	private ExpandableListView listView;
	private Adapter listAdapter;

	private LayoutInflater inflater;

	private EditText searchBarInputField;

	/**
	 * The adapter reads these fields directly, so replacing the lists and then drawing the list
	 * shows the new contents.
	 */
	private List<ProductFamily> productFamilies = new ArrayList<ProductFamily>();
	private List<ProductCategoryType> productCategoryTypes = new ArrayList<ProductCategoryType>();

	private String productTypeName;
	private String productTypeId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;

		View view = inflater.inflate(R.layout.product_family_fragment, container, false);

		// Adapter
		listAdapter = new Adapter();

		// Search bar
		searchBarInputField = (EditText) view.findViewById(R.id.searchBar);
		searchBarInputField.setOnEditorActionListener(onSearchListener);

		// List view
		TextView emptyView = (TextView) view.findViewById(R.id.emptyView);
		emptyView.setText(R.string.msg_no_productfamilies_match);

		listView = (ExpandableListView) view.findViewById(R.id.listView);
		listView.setEmptyView(emptyView);
		listView.setOnChildClickListener(onListChildClickListener);
		listView.setOnGroupCollapseListener(onGroupCollapseListener);
		listView.setAdapter(listAdapter);
		
		// The group count is the number of types plus one, so i runs from 0 through size
		// inclusive; with 2 category types, groups 0, 1 and 2 are expanded.
		int size = productCategoryTypes.size();
		for (int i = 0; i <= size; i++) {
			listView.expandGroup(i);
		}
		listView.invalidate();

		// Information Label
		if (productTypeName != null) {
			TextView nameLabel = (TextView) view.findViewById(R.id.nameText);
			nameLabel.setText(productTypeName);
			nameLabel.setText(ProductsApi.getLocalizedString(productTypeName));
		}

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// The keyboard is only up while the search field has focus, so it is hidden only in that
		// case before the view goes away.
		if (searchBarInputField.hasFocus()) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchBarInputField.getWindowToken(), 0);
			searchBarInputField.clearFocus();
		}
	}
	
	@Override
	public void initFragmentWithId(String id) {

		if (id != null) {
			productTypeId = id;
			productTypeName = ProductsApi.getProductTypeName(id);
			getProductFamilies();
			getProductCategoryTypes();
			// Category types are sorted with AlphaNumericComparator and each type's categories are
			// sorted in place, so adapter positions follow this order.
			Collections.sort(productCategoryTypes, new AlphaNumericComparator());
			for (ProductCategoryType type : productCategoryTypes)
				type.sortProductCategories();
		}
	}

	private void getProductFamilies() {

		productFamilies.clear();
		// The field is reassigned to the list ProductsApi returns, and the adapter reads that list
		// from then on.
		productFamilies = ProductsApi.getProductFamilies(productTypeId);
	}

	private void getProductCategoryTypes() {

		productCategoryTypes.clear();
		productCategoryTypes = ProductsApi.getProductCategoryTypes(productTypeId);
	}

	private OnEditorActionListener onSearchListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean handled = false;
			// Also accepts IME_NULL, the action id reported for an Enter key press, besides the
			// search action key.
			if ((actionId == EditorInfo.IME_ACTION_SEARCH) || actionId == EditorInfo.IME_NULL) {

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBarInputField.getWindowToken(), 0);
				searchBarInputField.clearFocus();
				// The text is passed on before the field is emptied, so returning to this screen
				// shows a blank search bar.
				search(v.getText());
				v.setText("");
				handled = true;
			}
			return handled;
		}
	};

	private void search(CharSequence query) {

		// An empty query starts nothing; otherwise the argument takes the form "search,<type
		// id>,<query>".
		if (!TextUtils.isEmpty(query)) {

			((MainActivity) getActivity()).startFragment(
					ProductSubCategoryFragment.class,
					true,
					true,
					"search," + productTypeId + "," + query);
		}
	}

	private OnChildClickListener onListChildClickListener = new OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int position, long id) {

			MainActivity activity = (MainActivity) getActivity();
			// Children of group 0 carry a ProductFamily tag and the others a ProductCategory tag,
			// both set in getChildView, so the cast follows the group.
			if (groupPosition == 0) {
				// Showing ALL of a productFamilyType
				ProductFamily pf = (ProductFamily) view.getTag();

				activity.startFragment(
						ProductSubCategoryFragment.class,
						true,
						true,
						"family," + productTypeId + "," + pf.id);
			}
			else {

				// Category based navigation
				ProductCategory pc = (ProductCategory) view.getTag();

				// Category navigation passes five fields: "category", type id, category id,
				// category type and category name.
				activity.startFragment(
						ProductSubCategoryFragment.class,
						true,
						true,
						"category," + productTypeId + "," + pc.id + "," + pc.type + "," + pc.name);
			}
			// Remove focus and close keyboard.
			if (searchBarInputField.hasFocus()) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBarInputField.getWindowToken(), 0);
				searchBarInputField.clearFocus();
			}

			// Returning false leaves the click unconsumed by this listener.
			return false;
		}
	};

	private OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

		@Override
		public void onGroupCollapse(int groupPosition) {

			// Re-expanding on every collapse keeps all groups open, so the headers act as fixed
			// section labels.
			listView.expandGroup(groupPosition);
		}
	};

	private class Adapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {

			// Group 0 holds the families and groups 1 to n hold the category types, which is why
			// type lookups use groupPosition - 1.
			return productCategoryTypes.size() + 1; // for ProductFamilyType
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			int size = 0;
			if (groupPosition == 0) {
				size = productFamilies.size();
			}
			else {
				ProductCategoryType type = productCategoryTypes.get(groupPosition - 1);
				size = type.categories.size();
			}
			return size;
		}

		@Override
		public Object getGroup(int groupPosition) {

			// Items are not looked up through getGroup or getChild; the click handler reads the
			// row view's tag instead.
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {

			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return 0;
		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.product_category_cell, parent, false);
			}
			// Group 0 gets a bare View tagged 1 instead of a header cell, so the families appear
			// with no heading.
			if (groupPosition == 0) {
				View view = new View(getActivity());
				view.setTag(1);
				return view;
			}
			else {
				// A recycled view tagged 1 is that bare View and has no nameText, so a fresh
				// header cell is inflated in its place.
				Integer tag = (Integer) convertView.getTag();
				if ((tag != null) && (tag == 1)) {
					convertView = inflater.inflate(R.layout.product_category_cell, parent, false);
				}
				TextView header = (TextView) (convertView.findViewById(R.id.nameText));
				ProductCategoryType pct = productCategoryTypes.get(groupPosition - 1);
				header.setText(pct.name);
				header.setText(ProductsApi.getLocalizedString(pct.name));
				convertView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.product_family_cell, parent, false);
			}
			ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
			TextView name = (TextView) convertView.findViewById(R.id.nameText);
			TextView category = (TextView) convertView.findViewById(R.id.categoryText);

			// Family rows show a logo: a placeholder when imageName is null or the cache load
			// throws, otherwise the image fetched through the activity's cache from a URL ending
			// in imageName.
			if (groupPosition == 0) {
				ProductFamily productFamily = productFamilies.get(childPosition);
				logo.setVisibility(View.VISIBLE);
				if (productFamily.imageName == null) {
					logo.setImageResource(R.drawable.intel_placeholder);
				}
				else {
					String url = "http://catalog.example/cpgdata/Media/" + productFamily.imageName;
					try {
						((MainActivity) getActivity()).getBitmapFromImageCache(logo, url, true);
					} catch (MalformedURLException e) {
						logo.setImageResource(R.drawable.intel_placeholder);
						e.printStackTrace();
					} catch (IOException e) {
						logo.setImageResource(R.drawable.intel_placeholder);
						e.printStackTrace();
					}
				}
				// Family rows fill only nameText and category rows only categoryText, each
				// clearing the other, because the same cell layout is recycled between both kinds.
				category.setText("");
				name.setText(productFamily.name);
				convertView.setTag(productFamily);
			}
			else {
				ProductCategoryType pct = productCategoryTypes.get(groupPosition - 1);
				ProductCategory pc = pct.categories.get(childPosition);
				category.setText(pc.name);
				name.setText("");
				logo.setVisibility(View.GONE);
				// The tag is what onChildClick reads to find the tapped item.
				convertView.setTag(pc);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}
	}
}
