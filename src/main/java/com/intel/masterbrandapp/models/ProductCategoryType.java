package com.intel.masterbrandapp.models;

import com.intel.masterbrandapp.utilities.AlphaNumericComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductCategoryType {
	public String name;
	public List<ProductCategory> categories;
	
	public ProductCategoryType() {
		categories = new ArrayList<ProductCategory>();
	}
	
	/**
	 * Sorts the product categories associated with this category type based on their name.
	 */
	public void sortProductCategories() {
		Collections.sort(categories, new AlphaNumericComparator());
	}
}
