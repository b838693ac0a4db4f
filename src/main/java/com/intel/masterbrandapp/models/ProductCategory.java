/*
 * A plain holder for one category's id, name and type.
 */
package com.intel.masterbrandapp.models;

public class ProductCategory {
	public String id;
	public String name;
	public String type;
}
