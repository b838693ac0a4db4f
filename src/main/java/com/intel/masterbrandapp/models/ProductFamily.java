/*
 * Orders product families by rank, lowest first, and breaks ties by name.
 */
package com.intel.masterbrandapp.models;

/**
 * The model entity for One Product Family
 */
public class ProductFamily implements Comparable<ProductFamily> {

	public String id;
	public String imageName;
	public String name;
	public int productCount;
	public int rank;
	public String typeId;
	
	@Override
	public int compareTo(ProductFamily pf) {
		// For example, ranks 2 and 5 give -1. Equal ranks fall through to a case-sensitive name
		// comparison.
		if(rank != pf.rank) {
			return (rank < pf.rank ? -1 : (rank > pf.rank ? 1 : 0));
		} else {
			return name.compareTo(pf.name);
		}
	}
}
