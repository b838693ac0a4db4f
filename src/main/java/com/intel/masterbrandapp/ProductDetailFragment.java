/*
 * Shows one product's details as four stacked content views in a single container, with only one
 * visible at a time. initFragmentWithId must run before onCreateView, because it loads the product
 * and builds the label that onCreateView reads. Tab selections from the segmented control and back
 * presses go through initViewSwapper and viewSwapper. Those two keep currentContentView matching
 * the visible view and slide the old view out and the new one in. The action bar button adds the
 * product to the activity's compare list and opens the comparison screen.
 */
package com.intel.masterbrandapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.Product;
import com.intel.masterbrandapp.views.ProductDetailDemoView;
import com.intel.masterbrandapp.views.ProductDetailProductView;
import com.intel.masterbrandapp.views.ProductDetailSpecsGlossaryView;
import com.intel.masterbrandapp.views.ProductDetailSpecsView;
import com.intel.masterbrandapp.views.SegmentedRadioView;
import com.intel.masterbrandapp.views.SegmentedRadioView.OnButtonSelectedListener;

import java.util.List;

public class ProductDetailFragment extends BaseFragment{
	
	// Product content views
	public static final int PRODUCT = 1;
	public static final int SPECS = 2;
	public static final int GLOSSARY =3;
	public static final int DEMO = 4;
	
	
	// views 
	private ProductDetailProductView productView;
	private ProductDetailSpecsView specsView;
	private ProductDetailSpecsGlossaryView specsGlossaryView;
	private ProductDetailDemoView demoView;

	private Product product;
	private String id; // product id
	private String productTypeFamilyName;

	/**
	 * Records which of the four content views is visible; initViewSwapper reads it to choose the
	 * view to hide, so every swap must update it.
	 */
	private int currentContentView;
	private ViewGroup content; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.product_detail_fragment, container, false);

		// An existing compare button held by the activity is reused, and one is inflated and added
		// only when none exists; the listener is set again either way so clicks act on this
		// fragment's product.
		View actionBarCompareButton = ((MainActivity) getActivity()).getRightActionBarButton();
		if (actionBarCompareButton == null) {

			actionBarCompareButton = inflater.inflate(R.layout.action_bar_compare_button, null);
			((MainActivity) getActivity()).addActionBarRightView(actionBarCompareButton);
		}
		actionBarCompareButton.setOnClickListener(onCompareClickListener);

		// Find out if this has demo content
		boolean hasDemoContent = product.demos.size() != 0;

		// Segmented Radio View
		SegmentedRadioView srv = (SegmentedRadioView) view.findViewById(R.id.segmentedRadioView);
		srv.addTab(getString(R.string.productTab), PRODUCT, false);
		// The third flag is true only for the final tab added: SPECS when there are no demos,
		// otherwise DEMO.
		srv.addTab(getString(R.string.specsTab), SPECS, !hasDemoContent);
		if (hasDemoContent) {
			srv.addTab(getString(R.string.demoTab), DEMO, true);
		}
		srv.setSelected(PRODUCT);
		srv.setOnButtonSelectedListener(onButtonSelectedListener);

		// Information Label
		TextView nameLabel = (TextView) view.findViewById(R.id.nameText);
		nameLabel.setText(productTypeFamilyName);
		
		//Product Info Content view containers
		content = (ViewGroup)view.findViewById(R.id.content);
		productView = new ProductDetailProductView(getActivity(), product);
		specsView = new ProductDetailSpecsView(getActivity(), product, this);
		specsGlossaryView = new ProductDetailSpecsGlossaryView(getActivity(), product, this);
		demoView = new ProductDetailDemoView(getActivity(), product);
		// All four views are added once and afterwards only shown or hidden, so switching tabs
		// never rebuilds them.
		content.addView(productView);
		content.addView(specsView);
		content.addView(specsGlossaryView);
		content.addView(demoView);
		
		//Set Visibility
		specsView.setVisibility(View.GONE);
		specsGlossaryView.setVisibility(View.GONE);
		demoView.setVisibility(View.GONE);
		// Matches the PRODUCT tab selected above and the only view left visible.
		currentContentView = PRODUCT;

		return view;

	}

	@Override
	public void onResume() {

		super.onResume();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void initFragmentWithId(String id) {

		if (id != null) {
			this.id = id;
			getProduct();
		}
	}

	@Override
	public boolean overrideOnBackPressed() {

		boolean handled = false;
		if (currentContentView == GLOSSARY) {
			viewSwapper(specsGlossaryView, specsView, SPECS);
			handled = true;
		}

		return handled;
	}

	private void getProduct() {

		// The label becomes the localized product type name, a dash, then the family name, giving
		// "<type> - <family>" for the product's typeId and familyId.
		product = ProductsApi.getProduct(id);
		productTypeFamilyName = ProductsApi.getProductTypeName(product.typeId);
		productTypeFamilyName = ProductsApi.getLocalizedString(productTypeFamilyName);
		productTypeFamilyName += " - "+ProductsApi.getProductFamilyName(product.familyId);
	}

	private OnButtonSelectedListener onButtonSelectedListener = new OnButtonSelectedListener() {

		@Override
		public void onButtonSelected(int buttonId) {

			// Selecting the tab already shown does nothing; otherwise the chosen view replaces
			// whatever is current, including the glossary, which has no tab of its own.
			switch (buttonId) {

			// product tab selected
				case PRODUCT:
					if (currentContentView == PRODUCT) {
						break;
					}
					initViewSwapper(productView, PRODUCT);
					break;

				// Specs tab has been selected
				case SPECS:

					if (currentContentView != SPECS) {
						initViewSwapper(specsView, SPECS);
					}

					break;

				// Demo tab has been selected
				case DEMO:

					if (currentContentView != DEMO) {
						initViewSwapper(demoView, DEMO);
					}

					break;

				default:
					throw new IllegalArgumentException("Invalid case reached. Unknown button selection.");
			}

		}
	};
	
	private void initViewSwapper(View in, int inId){
		
		// Picks the outgoing view from the current state rather than from the selected tab, so
		// whichever view is visible, glossary included, gets hidden.
		switch (currentContentView) {
		// product tab selected
		case PRODUCT:
			viewSwapper(productView, in, inId);
			break;
		// Spec tab selected
		case SPECS:
			viewSwapper(specsView, in, inId);
			break;
		// Glossary selected
		case GLOSSARY:
			viewSwapper(specsGlossaryView, in, inId);
			break;

		case DEMO:
			viewSwapper(demoView, in, inId);
			break;

		default:
			throw new IllegalArgumentException("Invalid case reached. Unknown content view.");
		}
	}
	

	private OnClickListener onCompareClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			MainActivity activity = (MainActivity) getActivity();
			List<Product> productsToCompare = activity.getProductsToCompare();
			// The product is added to the activity's shared compare list at most once, judged by
			// contains, before the comparison screen opens with this class name as its argument.
			if (!productsToCompare.contains(product)) {
				productsToCompare.add(product);
			}
			activity.startFragment(CompareProductsFragment.class, true, true, ProductDetailFragment.class.getName());
		}
	};
	
	private void viewSwapper(View out, View in, int inId){
		
		// State is updated before the views change so that later taps and back presses see the new
		// view.
		currentContentView = inId;
		out.setVisibility(View.GONE);
		in.setVisibility(View.VISIBLE);
		Animation animOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
		Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		out.startAnimation(animOut);
		in.startAnimation(animIn);
	}
	
	/**
	 * Switches between the specs and glossary views in either direction; both views are
	 * constructed with a reference to this fragment, and any id other than SPECS or GLOSSARY
	 * throws.
	 */
	public void viewSpecGlossarySwapper(int inId){
		
		currentContentView = inId;
		switch (inId) {
		
		case SPECS:
			viewSwapper(specsGlossaryView, specsView, SPECS);
			break;
		case GLOSSARY:
			viewSwapper(specsView, specsGlossaryView, GLOSSARY);
			break;
			
			default:
				throw new IllegalArgumentException("Invalid case reached. Unknown Spec/Glossary View");	
		}
	}

}
