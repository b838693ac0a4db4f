package com.intel.masterbrandapp.utilities;

/**
 * Contains Constants used in this application.
 */
public class Constants {
	
	/**
	 * Use this constant to set whether or not we are in debug mode.
	 */
	public static final boolean DEBUG = false;
	
	/**
	 * Use this constant to set whether or not you wish to use dev or prod servers.
	 */
	private static final boolean USE_PROD_SERVERS = true;
	
	/**
	 * The prefix that should be used to reference the proper file.
	 */
	public final static String BASE_LOCALIZATION_XMLFILE = "IntelCMSResource";
	
	/**
	 * The filename schema for the localization file if there is no
	 * region code.
	 */
	public final static String XMLFILENAME_NO_REGIONCODE =
			BASE_LOCALIZATION_XMLFILE + "_%s.xml";
	
	/**
	 * The filename schema for the localization file if there is a
	 * region code.
	 */
	public final static String XMLFILENAME_WITH_REGIONCODE =
			BASE_LOCALIZATION_XMLFILE + "_%s-%s.xml";
	
	/**
	 * The name of the configuration file to read from phone
	 */
	public final static String FILE_CONFIG = "config.json";
	
	/**
	 * The name of the key entry in the localization file.
	 */
	public static final String KEY = "Key";
	
	/**
	 * The name of the value entry in the localization file.
	 */
	public static final String VALUE = "Value";
	
	/**
	 * The preferences file to be used.
	 */
	public static final String PREFERENCES = "IntelAppPreferences";
	
	/**
	 * The preference value used the tell when the first time
	 * initialization is complete.
	 */
	public static final String FT_INIT_COMPLETE_PREF = "firstTimeInitComplete";
	
	public static final String UPDATES_PREF = "Updates";
	public static final String LANDING_PREF = "LandingScreenPref";
	
	/**
	 * URL of the base directory for app content: 
	 * CMS, configuration, media
	 */
	private static final String DEV_URL_CONTENT_BASE = "http://content.example/Dropbox/";
	private static final String PROD_URL_CONTENT_BASE = "http://content.example/cpgdata/";
	public static final String URL_CONTENT_BASE = USE_PROD_SERVERS ? PROD_URL_CONTENT_BASE : DEV_URL_CONTENT_BASE;
	
	/**
	 * Name of the config file
	 */
	public static final String URL_CONTENT_CONFIG = "config.json";
	
	/**
	 * URL of the base directory for image downloads
	 */
	private static final String DEV_URL_CONTENT_IMAGE_BASE = "http://content.example/Dropbox/Media/";
	private static final String PROD_URL_CONTENT_IMAGE_BASE = "http://content.example/cpgdata/Media/";
	public static final String URL_CONTENT_IMAGE_BASE = USE_PROD_SERVERS ? PROD_URL_CONTENT_IMAGE_BASE : DEV_URL_CONTENT_IMAGE_BASE;
	
    public static final String URL_CONTENT_FILE_CONFIG = "config.json";
    
    /**
     * Disk cache settings
     */
    public static final int DISK_CACHE_SIZE = 1024 * 1024 * 50; // 50MB
    public static final int IO_BUFFER_SIZE = 8 * 1024;
    public static final String DISK_CACHE_SUBDIR = "intel";


}
