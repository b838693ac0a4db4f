/*
 * Holds one product type and its category groupings. The constructor starts the list empty, so
 * callers can append directly.
 */
package com.intel.masterbrandapp.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The model entity for One Product Type
 */
public class ProductType {
	public List<ProductCategoryType> categories;
	public String description;
	public String id;
	public String imageName;
	public String name;
	
	public ProductType() {
		categories = new ArrayList<ProductCategoryType>();
	}
	
}
