package com.intel.masterbrandapp.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The model entity for one information page.
 */
public class InfoPage {
	public String id;
	public String name;
	public List<ProductContent> productContents;
	
	public InfoPage() {
		productContents = new ArrayList<ProductContent>();
	}
}
