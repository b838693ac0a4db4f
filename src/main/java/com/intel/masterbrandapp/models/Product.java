/*
 * Holds one product's descriptive fields and its content, demo, specification and category lists,
 * and orders products by name ignoring case. The constructor starts every list empty, so callers
 * can append without null checks.
 */
package com.intel.masterbrandapp.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The model entity for one Product
 */
public class Product implements Comparable<Product> {
	public List<String> categories;
	public String description;
	public String familyId;
	public String id;
	public String imageName;
	public String name;
	public List<ProductContent> contents;
	public List<ProductContent> demos;
	public List<ProductSpecification> specifications;
	public String typeId;
	
	public Product() {
		specifications = new ArrayList<ProductSpecification>();
		contents = new ArrayList<ProductContent>();
		demos = new ArrayList<ProductContent>();
		categories = new ArrayList<String>();
	}
	
	/**
	 * Scans in list order and returns the first exact name match, or an empty string when nothing
	 * matches.
	 */
	public String getSpecValue(String name) {
		String value = "";
		for(ProductSpecification ps : specifications) {
			if(ps.name.equals(name)) {
				value = ps.value;
				break;
			}
		}
		return value;
	}

	@Override
	public int compareTo(Product another) {
		// Case is ignored, so "core" and "Core" compare as equal.
		return this.name.compareToIgnoreCase(another.name);
	}
}
