/*
 * Holds one store's name, address parts, phone number and country, plus a map position built from
 * latitude and longitude text.
 */
package com.intel.masterbrandapp.models;

import com.google.android.maps.GeoPoint;

/**
 * Represents a single store/location.
 */
public class Store {
	
	public String name;
	public String address1;
	public String address2;
	public String address3;
	public String city;
	public String state;
	public String zip;
	public String phoneNumber;
	public GeoPoint geoPoint;
	public String country;
	
	/**
	 * Creates a geoPoint from latitude and longitude.
	 * @param latitude
	 * @param longitude
	 */
	public void setLatitudeAndLongitude(String latitude, String longitude) {		
    	// If either string fails to parse as a number, geoPoint keeps its previous value.
    	try {
    		double fLat = Double.parseDouble(latitude);
        	double fLng = Double.parseDouble(longitude);
        	
        	// Degrees are scaled to millionths and truncated toward zero, so "45.1234567" becomes
        	// 45123456.
        	int lat = (int)(fLat * 1E6);
        	int lng = (int)(fLng * 1E6);
        	geoPoint = new GeoPoint(lat, lng);	
    	} catch(NumberFormatException e) {
    		
    	}	
	}
	
}
