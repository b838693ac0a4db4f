/*
 * Shows the products chosen for comparison side by side in a horizontal list and lets the user
 * edit, add or remove them. onCreateView takes the product list from MainActivity and registers
 * the union of all specification names with CompareProductsCellView. It measures one cell to size
 * the list and installs an adapter that wraps the products between a header row and a footer row.
 * onResume, onConfigurationChanged and onDestroyView switch fullscreen window flags to follow
 * orientation, and isLandscapeMode records whether fullscreen was applied. initFragmentWithId
 * stores the caller's class name, which editProducts and addProducts use to choose between going
 * back and starting another fragment.
 */
package com.intel.masterbrandapp;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.Product;
import com.intel.masterbrandapp.models.ProductSpecification;
import com.intel.masterbrandapp.views.CompareProductsCellView;
import com.intel.masterbrandapp.views.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class CompareProductsFragment extends BaseFragment {

    /**
     * Holds whatever list getProductsToCompare returned; removeProduct removes entries from this
     * same list in place.
     */
    private List<Product> products;
    private HorizontalListView listView;
    private Adapter adapter;
    private boolean isLandscapeMode = false;
    private MainActivity activity;
    /**
     * Only read and written through its accessors; nothing in this class acts on it.
     */
    private boolean isDialogShowing = false;
    // Indicates whether we were initiated from ProductSubCategoryFragment
    // or ProductFamilyFragment
    private String initiatedBy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.compare_products_fragment, container, false);

        products = activity.getProductsToCompare();
        listView = (HorizontalListView) view.findViewById(R.id.listView);

        // With no products, no adapter or title is set up, and the list view stays empty.
        if(products.size() > 0) {
            // This will get our row height so we can set the minimum height of the scrollview - this prevents there being
            // tap areas we don't want tapped
            final Product product = products.get(0);

            // The spec names from every product are handed to the cell class before the first cell
            // is built.
            CompareProductsCellView.initializeClass(activity, getUniqueSpecificationNames());
            CompareProductsCellView cell = new CompareProductsCellView(getActivity(), CompareProductsFragment.this);
            cell.setProduct(product, 0);
            // measure(0,0) passes UNSPECIFIED specs, so the cell reports its natural size; that
            // height plus 35 pixels becomes the list's minimum height.
            cell.measure(0,0);

            adapter = new Adapter();

            listView.setAdapter(adapter);
            listView.setMinimumHeight(cell.getMeasuredHeight() + 35);


            // Pass scrollView touch events to listView
            view.findViewById(R.id.scrollView).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v,MotionEvent evt) {
                    // Returning false leaves the event unconsumed, so the scroll view still
                    // handles the touch after the list has seen it.
                    listView.dispatchTouchEvent(evt);
                    return false;
                }
            });

            // Set title values
            String test = String.format("%s - %s", ProductsApi.getProductTypeName(product.typeId), ProductsApi.getProductFamilyName(product.familyId));
            // The title combines the localized type name with the family name of the first
            // product, so the list is treated as one type and family.
            String title = String.format("%s - %s", ProductsApi.getLocalizedString(ProductsApi.getProductTypeName(product.typeId)), ProductsApi.getProductFamilyName(product.familyId));
            TextView nameText = (TextView) view.findViewById(R.id.nameText);
            nameText.setText(title);

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        return view;
    }

    public void onResume() {
        super.onResume();

        // Sensor orientation lets this screen rotate freely, unlike the portrait lock requested in
        // onCreateView.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // is_landscape_mode is a resource boolean, so it reflects the current configuration;
        // fullscreen is applied and remembered so onDestroyView can undo it.
        if(getResources().getBoolean(R.bool.is_landscape_mode)) {
            isLandscapeMode = true;

            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        ((MainActivity)getActivity()).addActionBarRightView(null);

        // Request new layout for listView cells in case anything has changed
        listView.requestLayout();
    }

    public void onDestroyView() {
        super.onDestroyView();

        // Window flags are restored only if this fragment switched to fullscreen, so leaving a
        // portrait session does not touch the window.
        if(isLandscapeMode) {
            isLandscapeMode = false;

            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Setting the same adapter again makes the list rebuild its cells for the new dimensions.
        listView.setAdapter(adapter);

        // Same fullscreen handling as onResume, but driven by the new orientation instead of the
        // resource flag, and it also clears fullscreen when returning to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else {
            isLandscapeMode = false;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void initFragmentWithId(String id) {
        // The id here is a fragment class name; editProducts and addProducts compare it with
        // ProductSubCategoryFragment's name.
        this.initiatedBy = id;
    }

    /**
     * Reads products.get(0), which relies on removeProduct leaving the screen once the list is
     * empty. Example argument: typeId 3 and familyId 7 give "family,3,7".
     */
    public void editProducts() {
        if(ProductSubCategoryFragment.class.getName().equals(initiatedBy)) {
            // If this was ProductSubCategoryFragment, we've already made a full selection and are done so back
            activity.onBackPressed();
        }
        else {
            // Otherwise start ProductSubCategoryFragment for this product's type and family
            activity.startFragment(ProductSubCategoryFragment.class, true, true, "family," + products.get(0).typeId + "," + products.get(0).familyId);
        }
    }

    /**
     * Like editProducts, coming from ProductSubCategoryFragment unwinds the back stack, and any
     * other caller starts a new fragment keyed by the first product's type.
     */
    public void addProducts() {
        if(ProductSubCategoryFragment.class.getName().equals(initiatedBy)) {
            // Go back to ProductFamilyFragment
            activity.popBackToProductFamilyFragment();
        }
        else {
            // Otherwise start ProductFamilyFragment for this product's type
            activity.startFragment(ProductFamilyFragment.class, true, true, products.get(0).typeId);
        }
    }

    /**
     * position is a product index (cell position minus the header), and an out-of-range value
     * throws. Removing the last product leaves the screen instead of showing only a header and a
     * footer.
     */
    public void removeProduct(int position) {
        products.remove(position);

        if(products.size() == 0)
            activity.onBackPressed();
        else
            adapter.notifyDataSetChanged();
    }

    /**
     * Builds the union of spec names in first-seen order, skipping duplicates with a linear
     * contains check. For example, [A, B] and [B, C] give [A, B, C].
     */
    private List<String> getUniqueSpecificationNames() {
        List<String> specNames = new ArrayList<String>();

        for(Product p: products) {
            for(ProductSpecification ps: p.specifications) {
                if(!specNames.contains(ps.name)) {
                    specNames.add(ps.name);
                }
            }
        }

        return specNames;
    }

    public boolean isDialogShowing() {
        return isDialogShowing;
    }

    public void setDialogShowing(boolean isDialogShowing) {
        this.isDialogShowing = isDialogShowing;
    }

    /**
     * Row layout: position 0 is the index row, the last position is the footer, and each position
     * between maps to product position - 1. With 3 products the count is 5, positions 1 to 3 show
     * products 0 to 2, and position 4 is the footer.
     */
    private class Adapter extends BaseAdapter {

        private boolean doOnce = true;

        public int getCount() {
            // A null list yields no rows at all, not even the header and footer.
            return products == null ? 0 : products.size() + 2; // Plus header and footer views
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused whatever row they last showed, so every branch below must
            // fully reset the cell.
            if(convertView == null) {
                convertView = new CompareProductsCellView(getActivity(), CompareProductsFragment.this);
            }

            CompareProductsCellView cellView = (CompareProductsCellView) convertView;
            if(position == 0 || position == getCount() - 1) {
                if(position == 0) {
                    cellView.setIndexRow();
                }
                else if(position == getCount()-1) {
                    cellView.setLastRow();
                }
            }
            else {
                // When setProduct returns true, the adapter reports a data change so the list lays
                // its cells out again.
                if (cellView.setProduct(products.get(position - 1), position - 1)) // -1 because of the header at index 0
                    adapter.notifyDataSetChanged();
            }

            return convertView;
        }
    }
}
