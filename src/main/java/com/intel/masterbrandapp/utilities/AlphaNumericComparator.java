package com.intel.masterbrandapp.utilities;

import com.intel.masterbrandapp.models.Product;
import com.intel.masterbrandapp.models.ProductCategory;
import com.intel.masterbrandapp.models.ProductCategoryType;

import java.util.Comparator;

public class AlphaNumericComparator implements Comparator {
	
	public int compare(Object obj1, Object obj2) {
		// If both objects are null or one is null, we won't worry about
		// sorting.
		int result = 0;
		if (obj1 == null || obj2 == null) {
			return result;
		}
		
		String firstObjectString = getStringFromObject(obj1);
		String secondObjectString = getStringFromObject(obj2);
		
		if (obj1 != null && obj2 != null) {
			int aStringCount = firstObjectString.length();
			int bStringCount = secondObjectString.length();
			
			int aStringTracker = 0;
			int bStringTracker = 0;
			
			while (aStringTracker < aStringCount && bStringTracker < bStringCount) {
				char c1 = firstObjectString.charAt(aStringTracker);
			    char c2 = secondObjectString.charAt(bStringTracker);
			    
			    // Buffer for the current token of the first string.
			    char[] a = new char[aStringCount];
			    int aCurrent = 0;
			    
			    // Buffer for the current token of the second string.
			    char[] b = new char[bStringCount];
			    int bCurrent = 0;
			    
			    do {
			    	a[aCurrent++] = c1;
			    	aStringTracker++;
			    	if (aStringTracker >= aStringCount) {
			    		break;
			    	}
			    	c1 = firstObjectString.charAt(aStringTracker);
			    	
			    // Check to see if char is a digit. If we make it a number, then we 
			    // want to convert it to a proper number and not just a one
			    // digit conversion. 
			    } while (Character.isDigit(c1) && Character.isDigit(a[0]));
			    
			    do {
			    	b[bCurrent++] = c2;
			    	bStringTracker++;
			    	if (bStringTracker >= bStringCount) {
			    		break;
			    	}
			    	c2 = secondObjectString.charAt(bStringTracker);
			    	
			    // Check to see if char is a digit. If we make it a number, then we 
			    // want to convert it to a proper number and not just a one
			    // digit conversion.
			    } while (Character.isDigit(c2) && Character.isDigit(b[0]));
			    
			    String as = new String(a, 0, aCurrent);
			    String bs = new String(b, 0, bCurrent);
			    
			    // Check if all of the character arrays are digits. If they are
			    // we want to convert them to an integer to compare. 
			    if (Character.isDigit(a[0]) && Character.isDigit(b[0])) {
			    	
				    Integer ai = new Integer(as.replaceAll("[^\\d]", ""));
				    Integer bi = new Integer(bs.replaceAll("[^\\d]", ""));

				    result = ai.compareTo(bi);
				    
			    // If both of the character arrays are not digits, we want to compare 
			    // them. 
			    } else {
			    	result = as.compareTo(bs);
			    }
			    
			    if (result != 0) {
			    	return result;
			    }
			}
			return aStringCount - bStringCount;
		}
		
		return result;
	}
	
	private String getStringFromObject(Object obj) {
		String result = null;
		if (obj instanceof String) {
		    result = (String) obj;
		} else if (obj instanceof Product) {
		    result = ((Product)obj).name;
		} else if (obj instanceof ProductCategory) {
		    result = ((ProductCategory)obj).name;
		} else if (obj instanceof ProductCategoryType) {
		    result = ((ProductCategoryType)obj).name;
		}
		return result;
	}
}
