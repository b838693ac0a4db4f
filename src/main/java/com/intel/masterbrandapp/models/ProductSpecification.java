/*
 * Holds one specification's name, value and description, and orders specifications by rank, lowest
 * first.
 */
package com.intel.masterbrandapp.models;

/**
 * The model entity for One Product Specification
 */
public class ProductSpecification implements Comparable<ProductSpecification> {

	public String description;
	public String id;
	public String name;
	public int rank;
	public String value;

	@Override
	public int compareTo(ProductSpecification ps) {
		// Comparing as Integer orders ranks without risking subtraction overflow.
		return ((Integer)rank).compareTo(ps.rank);
	}
}
