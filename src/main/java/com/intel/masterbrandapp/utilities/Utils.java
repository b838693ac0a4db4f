/*
 * Works out analytics geo and locale codes from the device locale and the bundled CMS assets,
 * checks screen density and network state, and fetches remote files over HTTP. Downloads come in
 * pairs, one built on HttpURLConnection and one on Apache HttpClient, and each public entry point
 * tries one and falls back to the other. The two static analytics fields are shared state that
 * stays null until SetGeoANDLocalCodeForGoogleAnalytics runs. Returned streams belong to the
 * caller, who must close them, while the string-returning readers close their streams themselves.
 * All network calls block the calling thread.
 */
package com.intel.masterbrandapp.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * Region code for analytics, written only by SetGeoANDLocalCodeForGoogleAnalytics and null
	 * before it runs.
	 */
	public static String googleAnalyticsGeo;
	/**
	 * Country-first locale code such as "us-en", set together with googleAnalyticsGeo.
	 */
	public static String googleAnalyticsLocale;
	
	/**
	 * Always overwrites both static fields, starting from the defaults "asmo-na" and "us-en".
	 */
	public static void SetGeoANDLocalCodeForGoogleAnalytics(Context context){
		String [] geoANDLocale = {"asmo-na", "us-en"};
		
		Locale locale = context.getResources().getConfiguration().locale;
		// Stays true unless a CMS asset exists for the locale; only then is the locale mapped to a
		// geo.
		boolean isDefaultLocale = true;
		// Runs at most once: checks for a locale-specific CMS resource, then a language-only one
		while(!locale.equals(Locale.US))
		{
			String CMSFilePath = null;
			
			CMSFilePath = String.format("IntelCMSResource_%s-%s.xml", locale.getLanguage(), locale.getCountry());	
			try {
				// Opening the asset only tests that it exists, so the stream is closed at once and
				// a missing file lands in the catch.
				InputStream inputStream = context.getAssets().open(CMSFilePath);
				inputStream.close();
				isDefaultLocale = false;
			} catch (IOException e) {
			}
			
			if(!isDefaultLocale)
			{
				break;
			}
			
			CMSFilePath = String.format("IntelCMSResource_%s.xml", locale.getLanguage());	
			try {
				InputStream inputStream = context.getAssets().open(CMSFilePath);
				inputStream.close();
				isDefaultLocale = false;
			} catch (IOException e) {
			}
			// Falls back to the language-only file, e.g. "IntelCMSResource_fr.xml" when
			// "IntelCMSResource_fr-FR.xml" is absent.
			break;
		}
		
		if(!isDefaultLocale)
		{
			String country = locale.getCountry().toLowerCase();
			String language = locale.getLanguage().toLowerCase();
			// Country comes first here, the reverse of the asset names, so zh_CN gives "cn-zh". A
			// locale with no country gives a leading dash, e.g. "-zh", which matches none of the
			// branches below.
			String googleAnalyticsLocal = country + "-" + language; 
			if(googleAnalyticsLocal.equals("cn-zh"))
			{
				geoANDLocale[0] = "prc";
				geoANDLocale[1] = googleAnalyticsLocal;
			}
			else if(googleAnalyticsLocal.equals("tw-zh"))
			{
				geoANDLocale[0] = "apj";
				geoANDLocale[1] = googleAnalyticsLocal;
			}
			else if(locale.getLanguage().toLowerCase().equals("es"))
			{
				if(googleAnalyticsLocal.equals("es-es"))
				{
					geoANDLocale[0] = "emea";
					geoANDLocale[1] = googleAnalyticsLocal;
				}
				else
				{
					geoANDLocale[0] = "asmo-na";
					geoANDLocale[1] = googleAnalyticsLocal;
				}
				
			}
			else if(googleAnalyticsLocal.equals("br-pt"))
			{
				geoANDLocale[0] = "asmo-lar";
				geoANDLocale[1] = googleAnalyticsLocal;
			}
			else if(locale.getLanguage().toLowerCase().equals("ru"))
			{
				if(googleAnalyticsLocal.equals("ru-ru"))
				{
					geoANDLocale[0] = "emea";
					geoANDLocale[1] = googleAnalyticsLocal;
				}
				else
				{
					geoANDLocale[0] = "asmo-na";
					geoANDLocale[1] = googleAnalyticsLocal;
				}
			}
			else if(locale.getLanguage().toLowerCase().equals("ko"))
			{
				// Korean keeps the "kr" country code, so ko_KR becomes "kr-ko" and geo "apj". A
				// locale with an asset that no branch names, such as fr_FR, keeps both defaults.
				if(googleAnalyticsLocal.equals("kr-ko"))
				{
					geoANDLocale[0] = "apj";
					geoANDLocale[1] = googleAnalyticsLocal;
				}
				else
				{
					geoANDLocale[0] = "asmo-na";
					geoANDLocale[1] = googleAnalyticsLocal;
				}
			}
		}
		
		googleAnalyticsGeo = geoANDLocale[0];
		googleAnalyticsLocale = geoANDLocale[1];
		
	}
	
    public static boolean isHighDPI(Context context) {
        
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        /* the strategy is to suss out the low and medium DPI devices
         * and just consider everything else "high". it is possible
         * a device could run such a non-standard resolution that it
         * falls between one of the bins below, but it won't have perfect
         * results either way
         */
    	
    	int densityDpi = metrics.densityDpi;
    	
    	// Compares for exact equality, so only 120 and 160 dpi count as not high. A 140 dpi or 213
    	// dpi screen returns true.
    	if(densityDpi == DisplayMetrics.DENSITY_LOW || densityDpi == DisplayMetrics.DENSITY_MEDIUM)
    		return false;
    	else
    		return true;
    	
    }
    
    // Returns the image's remote name; the density flag is not used
    public static String getImageNameFromJSON(JSONObject objImage, boolean isHighDensityDevice) {
    	String remoteImageURL = "";
    	// org.json's optString returns an empty string when the key is absent, so a missing name
    	// gives "" rather than an exception.
    	remoteImageURL = objImage.optString("RemoteName");
    	return remoteImageURL;
    }
    
    public static boolean hasInternetConnectivity(Context context) {
        boolean isNetworkAvailable = false;
	
	    ConnectivityManager connectivityManager =
	            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
	    // Returns null when there is no active default network, which is why null is checked
	    // first.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	
	    if ((activeNetworkInfo != null)
	            && activeNetworkInfo.isAvailable()
	            && activeNetworkInfo.isConnected()) {
	        isNetworkAvailable = true;
	    }
	
	    return isNetworkAvailable;
	}
    
    /**
     * Joins all lines with their line breaks removed, so "a\nb" comes back as "ab". It returns
     * null after an IOException and closes both the reader and the stream. The input must not be
     * null, since the reader is built before the try can catch anything.
     */
    public static String readStream(InputStream inputStream) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            inputStream.close();
            return sb.toString();
           
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (inputStream != null) {
                    try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
            }
        }
        return null;
    }
    
    /**
     * Fetches from a fixed host directory, and the fileName is appended as given. The response
     * body comes back whatever the status code. An IOException propagates to the caller.
     */
    private static InputStream downloadUsingHTTPClient(String fileName) throws IOException{
    	try{
    		HttpClient client = new DefaultHttpClient();
    		HttpGet httpGet = new HttpGet("http://products.example/cpgdata/" + fileName);
    		httpGet.setHeader("Cache-Control", "no-cache");
    		HttpResponse response = client.execute(httpGet);
    		HttpEntity httpEntity = response.getEntity();
    		return httpEntity.getContent();
    	}catch(IOException exception){
    		throw exception;
    	}
    }
    
    private static InputStream downloadUsingHttpURLConnection(String fileName){
    	InputStream downloadedFile = null;
    	HttpURLConnection conn = null;
    	try{
    		URL filePath = new URL("http://products.example/cpgdata/" + fileName);
    		conn = (HttpURLConnection) filePath.openConnection();
    		conn.addRequestProperty("Cache-Control", "no-cache");
    		// For HTTP status codes of 400 and above this call throws. That leaves null, which
    		// lets downloadFile fall back to HttpClient.
    		downloadedFile = conn.getInputStream();
    	}catch(Exception exception){
    	}
    	return downloadedFile;
    }
    
    /**
     * Tries HttpURLConnection first and uses HttpClient only when that gives null. Any failure is
     * swallowed, so the result is null when both fail.
     */
    public static InputStream downloadFile(String fileName){
    	InputStream inStream = null;
    	try{
    		inStream = downloadUsingHttpURLConnection(fileName);
    		if(inStream==null){
    			inStream = downloadUsingHTTPClient(fileName);
    		}
    	}catch(Exception exception){
    	}
    	return inStream;
    }
    
    /**
     * Uses the opposite order to downloadFile: HttpClient first, then HttpURLConnection, both when
     * HttpClient returns null and when it throws. The body is then read line by line, as in
     * readStream.
     */
    public static String downloadAndReadFileStream(String baseURL, String fileName) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        InputStream inputStream = null;
        try {
            try{
            	inputStream = downloadUsingHTTPClient(baseURL, fileName);
            	if(inputStream==null){
            			inputStream = downloadUsingHttpURLConnection(baseURL, fileName);
            	}
        	}catch(Exception exception){
        		inputStream = downloadUsingHttpURLConnection(baseURL, fileName);
        	}
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            inputStream.close();
            return sb.toString();
           
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (inputStream != null) {
                    try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
            }
        }
        return null;
    }
    
    private static InputStream downloadUsingHTTPClient(String baseURL, String fileName) throws IOException, Exception{
    	try{
    		HttpClient client = new DefaultHttpClient();
    		HttpGet httpGet = new HttpGet(baseURL+fileName);
    		httpGet.setHeader("Cache-Control", "no-cache");
    		HttpResponse response = client.execute(httpGet);
    		HttpEntity httpEntity = response.getEntity();
    		Log.w("TAG", "HTTP Client: fileName = " + fileName + ", httpGet = " + httpGet.toString() );
    		return httpEntity.getContent();
    	}catch(IOException exception){
    		exception.printStackTrace();
    		Log.e("TAG", "HTTP Client Error: fileName = " + fileName + ", Exception = " + exception.getMessage().toString());
    		throw exception;
    	}catch(Exception exception){
    		exception.printStackTrace();
    		Log.e("TAG", "HTTP Client Error: fileName = " + fileName + ", Exception = " + exception.getMessage().toString());
    		throw exception;
    	}
    }
    
    /**
     * Returns null on any failure instead of throwing, which lets callers test for null to choose
     * the fallback.
     */
    private static InputStream downloadUsingHttpURLConnection(String baseURL, String fileName){
    	InputStream downloadedFile = null;
    	HttpURLConnection conn = null;
    	try{
    		URL filePath = new URL(baseURL+fileName);
    		conn = (HttpURLConnection) filePath.openConnection();
    		conn.addRequestProperty("Cache-Control", "no-cache");
    		
    		conn.setUseCaches(false); //caching disabled
    		conn.setDoOutput(true);
    		conn.setDoInput(true);
    		
    		// setRequestProperty replaces the value added above, so only one Cache-Control header
    		// is sent.
    		conn.setRequestProperty("Cache-Control", "no-cache"); //request that the entry be fetched from the origin server
    		// Overrides the Host header to a fixed name, whatever host baseURL names.
    		conn.setRequestProperty("Host", "vendor.example");
    		conn.setRequestProperty("Connection", "keep-alive");
    		
    		Log.w("TAG", "HTTP URL Connect: fileName = " + fileName + ", URL = " + filePath.toString() + ", connection = " + conn.toString());
    		
    		conn.connect();

    		downloadedFile = conn.getInputStream();
    	}catch(UnknownHostException unknownHostException){
    		unknownHostException.printStackTrace();
    		Log.e("TAG", "HTTP URL Connect Unknown Error: " + unknownHostException.getMessage().toString());
    		return null;
    	}catch(IOException exception){
    		exception.printStackTrace();
    		Log.e("TAG", "HTTP URL Connect IO Error: fileName = " + fileName + ", Exception = " + exception.getMessage().toString());
    		return null;
    	}catch(Exception exception){
    		exception.printStackTrace();
    		Log.e("TAG", "HTTP URL Connect Error: fileName = " + fileName + ", Exception = " + exception.getMessage().toString());
    		return null;
    	}
    	return downloadedFile;
    }
    
    /**
     * Same order as the one-argument downloadFile, but the failure is logged. It returns null when
     * neither client yields a stream, and the caller closes any stream it gets.
     */
    public static InputStream downloadFile(String baseURL, String fileName) { 
		InputStream inStream = null;
    	try{
    		inStream = downloadUsingHttpURLConnection(baseURL, fileName);
    		if(inStream==null){
	    		inStream = downloadUsingHTTPClient(baseURL, fileName);
    		}
    	}catch(IOException exception){
    		Log.e("TAG", "Error Downloading Module \n" +exception.getMessage().toString());
    	}catch(Exception exception){
    		Log.e("TAG", "Error Downloading Module \n" +exception.getMessage().toString());
    	}
    	return inStream;
    }
    
	/**
	 * Downloads with HttpClient first and then HttpURLConnection, then reads the whole body
	 * through readStream, which closes the stream. Any exception leaves the result null.
	 */
	public static String downloadFileStreamAsString(String baseURL, String fileName){
		String sFileResult = null;
		InputStream inStream = null;
		try{
    		inStream = downloadUsingHTTPClient(baseURL, fileName);
    		if(inStream==null){
	    		inStream = downloadUsingHttpURLConnection(baseURL, fileName);
    		}
    		sFileResult = readStream(inStream);
    	}catch(IOException exception){
    		Log.e("TAG", "Error Downloading Module \n" +exception.getMessage().toString());
    	}catch(Exception exception){
    		Log.e("TAG", "Error Downloading Module \n" +exception.getMessage().toString());
    	}
		return sFileResult;
	}
    
    /**
     * A single HttpURLConnection attempt with no fallback and no cache headers. It returns null on
     * an IOException, and the caller must close a non-null stream.
     */
    public static InputStream downloadIt(String baseURL, String fileName) {
        InputStream inputStream = null;
        try {
            URL url = new URL(baseURL + fileName);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
