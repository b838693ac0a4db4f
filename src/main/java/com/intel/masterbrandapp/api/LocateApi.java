package com.intel.masterbrandapp.api;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.intel.masterbrandapp.models.Store;
import com.intel.masterbrandapp.utilities.StoresXmlParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Calls the Locate API.
 */
public class LocateApi {
    private static final String URL_FORMAT = "%s?lat=%s&Lng=%s&Premiers=1&Associates=1&Accuracy=2&PageSize=30&PageNumber=1&AttributeID=0";
    private static final String URL = "http://stores.example/WSCompanies.asmx/GetMemberList";
    private static List<Store> recentStores;
    
    public static Store getRecentStore(int index) {
    	if(recentStores != null && index < recentStores.size()) {
    		return recentStores.get(index);
    	}
    	return null;
    }

    public interface StoreRequestListener {
        public void onStoreRequestSucceeded(List<Store> results);
        public void onStoreRequestFailed(String errorMsg);
    }

    /**
     * Searches for stores near the specified location.
     *
     * @param point The location around which to search.
     * @param listener The listener to call with the result of this request.  Success or failure will be
     *         handled on the UI thread.
     */
    public static void searchStores(GeoPoint point, StoreRequestListener listener) {
        final String lat = String.valueOf(point.getLatitudeE6() / 1e6);
        final String lng = String.valueOf(point.getLongitudeE6() / 1e6);
        searchStores(lat, lng, listener);
    }

    /**
     * Searches for stores near the specified location.
     *
     * @param latitude The latitude around which to search.
     * @param longitude The longitude around which to search.
     * @param listener The listener to call with the result of this request.  Success or failure will be
     *         handled on the UI thread.
     */
    public static void searchStores(String latitude, String longitude, StoreRequestListener listener) {
        Log.i("StoresApi", "Search stores - Latitude = " + latitude + " Longitude = " + longitude);
        new LocateApi().new SearchStoresTask(listener).execute(latitude, longitude);
    }

    private class SearchStoresTask extends AsyncTask<String, Void, Object> {

        private final StoreRequestListener listener;
        private String url;

        public SearchStoresTask(StoreRequestListener listener) {
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(String... params) {
            final String latitude = params[0];
            final String longitude = params[1];
            url = String.format(URL_FORMAT, URL, latitude, longitude);

            try {
                URL u = new URL(url);
                URLConnection conn = u.openConnection();
                InputStream in = new BufferedInputStream(conn.getInputStream());

                StoresXmlParser parser = new StoresXmlParser();
                boolean parsed = parser.parse(in);
                in.close();
                if (parsed) {
                	return parser.getStores();
                } else {
                    return new Exception("Unable to parse XML");
                }
            } catch (MalformedURLException e) {
                return e;
            } catch (IOException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Exception) {
                Log.w("StoresApi", "Seach failed - Url = " + url);
                listener.onStoreRequestFailed(((Exception) result).getLocalizedMessage());
            } else {
            	recentStores = (List<Store>) result;
                List<Store> stores = recentStores;
                Log.i("StoresApi", "Search succeeded - ResultCount = " + stores.size() + " Url = " + url);
                listener.onStoreRequestSucceeded(stores);
            }
        }
    }
}
