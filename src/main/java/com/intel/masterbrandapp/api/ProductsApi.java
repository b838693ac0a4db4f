/*
 * Keeps the app's product catalog in static lists and fills them from JSON data modules named in a
 * config file, fetching from the server when allowed and otherwise reading copies in private
 * storage that first run seeds from bundled assets. InitializationTask chooses between first-run
 * asset copying, the download path and the local path; each path ends in processConfig, which
 * starts one ModuleInitializationTask per config item. Each module task streams its JSON through
 * parseModule and the nested parse methods, appending to the shared lists; when the finished count
 * equals the module count, initialized is set and the listener is told. A separate path picks a
 * locale-specific XML string table, refreshes it and parses it into a key/value map that
 * getLocalizedString consults. The query methods scan the static lists and return new lists or
 * single matches.
 */
package com.intel.masterbrandapp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.intel.masterbrandapp.MainActivity;
import com.intel.masterbrandapp.SplashActivity;
import com.intel.masterbrandapp.models.InfoPage;
import com.intel.masterbrandapp.models.Product;
import com.intel.masterbrandapp.models.ProductCategory;
import com.intel.masterbrandapp.models.ProductCategoryType;
import com.intel.masterbrandapp.models.ProductContent;
import com.intel.masterbrandapp.models.ProductFamily;
import com.intel.masterbrandapp.models.ProductSpecification;
import com.intel.masterbrandapp.models.ProductType;
import com.intel.masterbrandapp.utilities.AlphaNumericComparator;
import com.intel.masterbrandapp.utilities.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static holder for products. Takes care of downloading products from the
 * server and makes downloaded products available to rest of the application.
 */
public class ProductsApi {
    /**
     * The package name serves as the log tag for every message written here.
     */
    private static final String TAG = ProductsApi.class.getPackage().getName();
    /**
     * Reads CreatedAt values from config.json. The trailing Z is quoted, so it is matched as a
     * literal character and the time is read in the device's default time zone.
     */
    private static final SimpleDateFormat API_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Reads CreatedAt values of images and videos inside module files, which carry no trailing Z.
     */
    private static final SimpleDateFormat API_IMAGE_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS");

    /**
     * Set by checkIfLocalizationRequired: false for Locale.US and true for any other locale,
     * including other English locales such as en_GB.
     */
    public static boolean islocalizationRequired;
    /**
     * Starts equal to islocalizationRequired and is cleared when no matching asset exists, when
     * downloadFileStream fails, when the stored file cannot be opened or when XML parsing fails.
     * getLocalizedString returns its input unchanged while this is false.
     */
    public static boolean islocalizedDataAvailable;
    /**
     * Becomes true only in ModuleInitializationTask.onPostExecute once every module of the current
     * config has finished; clearData and resetInitializedState set it back to false.
     */
    private static boolean initialized;
    /**
     * A single static slot, so setting a listener replaces any earlier one.
     */
    private static OnInitializationListener listener;
    /**
     * The asset name found for the device locale; the same name is used for the private file copy
     * and for the remote file, and it is null when no asset matched.
     */
    private static String localizedXMLFileName;

    /**
     * Item count of the config last handled by processConfig; module completion is measured
     * against it.
     */
    private static int numberOfModules = 0;
    /**
     * Number of module tasks finished in the current round. It is only incremented in
     * onPostExecute on the main thread, and it is reset when it reaches numberOfModules, when
     * processConfig starts a round and after first-run copying.
     */
    private static int modulesInitialized = 0;

    /**
     * Counts finished WriteFileInitializationTask runs; the sixth completion triggers loading of
     * the config.
     */
    private static int firstTimeFilesWritten = 0;

    /**
     * Shared catalog lists, appended to from module tasks running in the background and emptied by
     * clearData. The list objects are final but their contents change on every reload.
     */
    private static final List<ProductType> productTypes = new ArrayList<ProductType>();
    private static final List<ProductFamily> productFamilies = new ArrayList<ProductFamily>();
    private static final List<Product> products = new ArrayList<Product>();
    private static final List<InfoPage> infoPages = new ArrayList<InfoPage>();
    /**
     * Created lazily by readResource when the first complete Key/Value pair is read, so it stays
     * null until then. Entries are never removed; a repeated key overwrites the earlier value.
     */
    private static HashMap<String, String> localizedXMLData = null;

    /**
     * Result of the last CheckForNewDataTask; its constructor resets it to false and
     * doInBackground sets it.
     */
    public static boolean isNewData = false;

    /**
     * Returns {@code true} if {@code ProductsApi} is initialized, {@code false}
     * otherwise.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Sets the {@code listener} that will be notified when api initialization
     * is done.
     * 
     * @param listener
     *            {@code listener}
     */
    public static void setInitializationListener(
            OnInitializationListener listener) {
        ProductsApi.listener = listener;
    }

    /**
     * Resets the {@code initialized} state of {@code ProductsApi} to
     * {@code false}.
     */
    public static void resetInitializedState() {
        // Only the flag changes; the catalog lists keep their contents until clearData runs at the
        // start of the next config task.
        initialized = false;
    }
    
    /**
     * Decides from the device locale whether translated strings are needed, then looks for a
     * bundled string table, first by language and country and then by language alone; for language
     * fr and country CA it tries the _fr-CA name and then the _fr name. A table that is found is
     * copied once into private storage, where initializeLocalizedData reads and refreshes it.
     */
    public static boolean checkIfLocalizationRequired (Context context) {
        
        islocalizationRequired = true;
        
        final Locale currentLocale = context.getResources().getConfiguration().locale;
            
        // Locale.equals compares language, country and variant, so only exactly en_US skips
        // localization.
        if (currentLocale.equals(Locale.US)){
            islocalizationRequired = false;
        } else {
            islocalizationRequired = true;
        }
        
        // Availability is assumed until the asset lookup below fails.
        islocalizedDataAvailable = islocalizationRequired;
        
        if (islocalizationRequired) {
            String fName = String.format("IntelCMSResource_%s-%s.xml", currentLocale.getLanguage(),currentLocale.getCountry());
            try {
                InputStream stream = context.getAssets().open(fName);
                localizedXMLFileName = fName;
                // Opening the asset only proves that it exists; the stream is closed at once and
                // the content is copied later.
                stream.close();
            } catch (IOException e) {
                // Falls back to the language-only file name when no language-country asset exists.
                fName = String.format("IntelCMSResource_%s.xml", currentLocale.getLanguage());
                try {
                  InputStream stream = context.getAssets().open(fName);
                  localizedXMLFileName = fName;
                  stream.close();
                } catch (IOException e1) {
                  // With no asset, fName becomes null so nothing is copied, and
                  // initializeLocalizedData returns early because the available flag is now false.
                  fName = null;
                  islocalizedDataAvailable = false;
                  localizedXMLFileName = null;
                }
            }
            
            // An existing private copy is kept, since it may already hold a newer table downloaded
            // by initializeLocalizedData.
            if (fName != null) {
                File file = context.getFileStreamPath(fName);
                if(!file.exists()) {
                    ProductsApi.writeAssetToFile(context, fName);
                }
            }
        }
        
        // Reflects only the locale, not whether a string table was found; callers needing the
        // latter read islocalizedDataAvailable.
        return islocalizationRequired;
    }
    
    /**
     * Compares the server's config.json with the stored copy and returns true when the item counts
     * differ or when an item of the same Name has a strictly later CreatedAt remotely. It returns
     * false with no connectivity, when the download fails, or on any JSON or date parse error.
     * Items whose names match nothing in the other file are not looked at when the counts are
     * equal. The download runs on the calling thread.
     */
    private static boolean ifNewDataAvailable (Context context) {
        
        boolean canDownload =  Utils.hasInternetConnectivity(context);
        if (!canDownload) {
            return false;
        }
        
        String configStringFromFile = inputConfigFromFile(context, "config.json");

        // With no stored config yet, the bundled asset is copied so the comparison has a baseline.
        if (configStringFromFile == null) {
            writeAssetToFile(context, "config.json");
        }
        configStringFromFile = inputConfigFromFile(context, "config.json");
        
        // The response body is taken as is; a missing response becomes null and is routed to the
        // JSON catch below, giving false.
        String configString = downloadConfigJSON("http://catalog.example/cpgdata/config.json");
        
        try {
            if (configString == null) {
                throw new JSONException("No Config");
            }
            JSONObject config = new JSONObject(configString);
            JSONObject configFromFile = new JSONObject(configStringFromFile);
            JSONArray items = config.getJSONArray("Items");
            JSONArray itemsFromFile = configFromFile.getJSONArray("Items");
            
            int length = items.length();
            int lengthFromFile = itemsFromFile.length();
            // Any change in item count counts as new data with no date check; for example 6 remote
            // items against 5 stored returns true.
            if (length != lengthFromFile) {
                   return true;
            } else {
                for(int i = 0; i < length; i++) {
                    final JSONObject item = items.getJSONObject(i);
                    final String name = item.getString("Name");
                    String createdAtString = item.getString("CreatedAt");

                    // Each remote item is matched by Name against every stored item, so the work
                    // grows with the product of the two counts.
                    for (int j = 0; j < lengthFromFile; j++) {
                        final JSONObject itemFromFile = itemsFromFile.getJSONObject(j);
                        final String namefromFile = itemFromFile.getString("Name");
                        final String createdAtStringFile = itemFromFile.getString("CreatedAt");

                        if (name.equals(namefromFile)) {
                            final Date createdAt = API_DATE_FORMAT.parse(createdAtString);
                            final Date lastCreatedAt = API_DATE_FORMAT.parse(createdAtStringFile);

                            // Only a strictly later remote date counts; equal dates mean no
                            // change.
                            if (createdAt.compareTo(lastCreatedAt) > 0) {
                                return true;
                            } 
                        }
                    }
                }
            }
                
        } catch (JSONException e) {

        } catch (ParseException e) {

        }
        
        // Reached when no newer item was found or when parsing failed.
        return false;
    }
    
    
    /**
     * Loads the translated string table when localization is needed and available. When
     * ifNewDataAvailable reports new data and shouldWeSetup is true, the table is parsed straight
     * from a download; otherwise the stored private copy is parsed. After parsing, when
     * shouldWeSetup holds and the data is still available, the table is downloaded again and
     * written over the stored copy for later runs.
     */
    public static void initializeLocalizedData (Context context, boolean shouldWeSetup) {
        
        if (!islocalizationRequired || !islocalizedDataAvailable) {
            return;
        }
        
        InputStream resourceXMLStream = null;
        
        if (ifNewDataAvailable(context)) {
            
            
            if (shouldWeSetup) {
                // On failure downloadFileStream clears islocalizedDataAvailable and returns null,
                // so parsing and storing are both skipped.
                resourceXMLStream = downloadFileStream("http://catalog.example/cpgdata/"+localizedXMLFileName);
            } else {
                try {
                    // New data exists but no setup was asked for, so the stored copy is parsed and
                    // nothing is downloaded.
                    resourceXMLStream = context.openFileInput(localizedXMLFileName);
                } catch (IOException e1) {
                    islocalizedDataAvailable = false;
                    e1.printStackTrace();
                }
            }
            
        } else {
            try {
                resourceXMLStream = context.openFileInput(localizedXMLFileName);
            } catch (IOException e1) {
                islocalizedDataAvailable = false;
                e1.printStackTrace();
            }
        }
        
        // A null stream means neither a download nor the stored file could be opened; the map
        // keeps whatever it held before.
        if (resourceXMLStream != null) {
            try {
                // Parsing can clear islocalizedDataAvailable on malformed XML, which then skips
                // the refresh in the finally block.
                parseLocalizedXML(resourceXMLStream);
            } finally {
                // The refresh runs in finally, so it is attempted even when parsing ends with an
                // unchecked exception.
                if (shouldWeSetup && islocalizedDataAvailable) {
                    try {
                        resourceXMLStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The first stream has been consumed by the parser, so a fresh download is
                    // needed to write the file.
                    resourceXMLStream = downloadFileStream("http://catalog.example/cpgdata/"+localizedXMLFileName);
                    if (resourceXMLStream == null) {
                        // The stored copy stays, and so does the data parsed from it.
                        islocalizedDataAvailable = true;
                        return;
                    }
                    // The old copy is deleted only after a new stream has been opened, so a failed
                    // download leaves the stored file in place.
                    context.deleteFile(localizedXMLFileName);
                    
                    OutputStream out = null;
                    try {
                        out = context.openFileOutput(localizedXMLFileName, Context.MODE_PRIVATE);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        return;
                    }
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] bytes = new byte[1024];
                    int length = 0;

                    try {
                        while((length = resourceXMLStream.read(bytes)) != -1) {
                            out.write(bytes,0,length);
                        }
                    } catch (IOException e) {
                        // A read error stops the copy; the bytes written so far remain in the
                        // file.
                        e.printStackTrace();
                    }

                    try {
                        resourceXMLStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                } else if (resourceXMLStream != null) {
                    try {
                        resourceXMLStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Returns the live map, not a copy, and null before any pair has been read.
     */
    public static HashMap<String, String> getLocalizedData () {
        return localizedXMLData;
    }
    
    /**
     * Returns the translation for inputString, or inputString itself when it is null, when
     * localized data is unavailable, or when the map has no entry; with an entry mapping "Home" to
     * "Accueil", "Home" returns "Accueil" and an unmapped key returns itself.
     */
    public static String getLocalizedString (String inputString) {
        
        if (inputString == null) {
            return inputString;
        }
        
        if (!islocalizedDataAvailable) {
            return inputString;
        }
        
        // Requires localizedXMLData to have been filled while the available flag is true, because
        // the map is only created once readResource stores a pair.
        final String localizedString = localizedXMLData.get(inputString);
        
        if (localizedString != null) {
            return localizedString;
        } else {
            return inputString;
        }
        
    }

    /**
     * Returns the all the product {@code types} available in the local cache.
     */
    public static List<ProductType> getProductTypes(Context context) {
        // Returns the product types ordered by the comma-separated id list in the
        // LandingScreenPref preference, with the types not named there following in load order.
        // With types a, b, c and the preference "b,a", the result is b, a, c. A null context or an
        // empty preference gives a plain copy in load order, and unknown ids are ignored.
        List<ProductType> returnTypes;
        
        if (context ==  null) {
            returnTypes = new ArrayList<ProductType> (productTypes);
        } else {
            SharedPreferences prefs = context.getSharedPreferences(
                "IntelAppPreferences", Context.MODE_PRIVATE);
            
            String pTypesId = prefs.getString("LandingScreenPref", "");

            if ("".equals(pTypesId)) {
                returnTypes = new ArrayList<ProductType> (productTypes);
            } else {
                final int size = productTypes.size();
                // tempTypes holds the types not yet placed; whatever remains is appended at the
                // end.
                final ArrayList<ProductType> tempTypes = new ArrayList<ProductType>(size);
                tempTypes.addAll(productTypes);
                returnTypes = new ArrayList<ProductType>(size);

                // The inner search scans the full list rather than tempTypes, so an id repeated in
                // the preference, as in "a,a", adds that type twice.
                for (String id : pTypesId.split(",")) {
                    for(ProductType pt : productTypes) {
                        if(pt.id.equals(id)) {
                            returnTypes.add(pt);
                            tempTypes.remove(pt);
                            break;
                        }
                    }
                }
                // Leftover types keep their relative load order.
                for (ProductType pt : tempTypes) {
                    returnTypes.add(pt);
                }
            }
        }
        return returnTypes;
    }

    /**
     * Returns the product families available in the local cache from
     * {@code productType.id} passed as a parameter.
     */
    public static List<ProductFamily> getProductFamilies(
            final CharSequence productTypeId) {
        // Families whose productCount is 0 are left out, so a family that parsed no products never
        // appears in the list.
        final List<ProductFamily> productFamilies = new ArrayList<ProductFamily>();
        for (ProductFamily pf : ProductsApi.productFamilies) {
            if (pf.typeId.equals(productTypeId) && pf.productCount > 0) {
                productFamilies.add(pf);
            }
        }
        return productFamilies;
    }

    /**
     * Returns the {@code products} available in the local cache from
     * {@code productFamily.id} passed as a parameter.
     */
    public static List<Product> getProducts(final CharSequence productFamilyId) {
        // Scans the whole cache on each call; the order follows the global list, where each type's
        // products were sorted before being appended.
        final List<Product> products = new ArrayList<Product>();
        for (Product p : ProductsApi.products) {
            if (p.familyId.equals(productFamilyId)) {
                products.add(p);
            }
        }
        return products;
    }

    /**
     * Returns the {@code products} available in the local cache from
     * {@code categoryId} passed as a parameter.
     */
    public static List<Product> getProductsByCategory(
            final CharSequence categoryId) {
        // A product whose categories list holds the same id twice is added twice, since the inner
        // loop does not stop at the first match.
        final List<Product> products = new ArrayList<Product>();
        for (Product p : ProductsApi.products) {
            for (CharSequence id : p.categories) {
                if (id.equals(categoryId)) {
                    products.add(p);
                }
            }
        }
        return products;
    }

    /**
     * Returns all categories by category types in a product type.
     */
    public static List<ProductCategoryType> getProductCategoryTypes(CharSequence productTypeId) {
        // Returns a copy of the type's category types, or null when no type has the id, so callers
        // must check for null.
        for (ProductType pt : productTypes) {
            if (pt.id.equals(productTypeId)) {
                return new ArrayList<ProductCategoryType>(pt.categories);
            }
        }
        return null;
    }

    /**
     * Returns the {@code products} available in the local cache from
     * {@code productType.id} passed as a parameter with the {@code query} in
     * name.
     */
    public static List<Product> searchProducts(CharSequence productTypeId, CharSequence query) {
        // Case-insensitive substring match on the product name within one type; both sides are
        // lowercased with Locale.ENGLISH, and an empty query matches every product of the type.
        final List<Product> products = new ArrayList<Product>();

        final String q = query.toString().toLowerCase(Locale.ENGLISH);
        
        for (Product p : ProductsApi.products) {
            if (p.typeId.equals(productTypeId)
                    && p.name.toLowerCase(Locale.ENGLISH).contains(q)) {
                products.add(p);
            }
        }
        
        return products;
    }

    /**
     * Returns a {@code product} available in the local cache from
     * {@code productId} passed as a parameter.
     */
    public static Product getProduct(final CharSequence productId) {
        // Returns the first product with the id, or null when none matches.
        for (Product p : ProductsApi.products) {
            if (p.id.equals(productId)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns the {@code productType.name} from the {@code productTypeId} that
     * is passed as a parameter.
     * 
     * @param productTypeId
     * @return {@code productType.name}
     */
    public static String getProductTypeName(CharSequence productTypeId) {
        // Returns an empty string rather than null when the id is not found.
        for (ProductType pt : productTypes) {
            if (pt.id.equals(productTypeId)) {
                return pt.name;
            }
        }
        return "";
    }

    /**
     * Returns the {@code productFamily.name} of the {@code productFamilyId}
     * that is passed as a parameter.
     * 
     * @param productFamilyId
     * @return {@code productFamily.name}
     */
    public static String getProductFamilyName(CharSequence productFamilyId) {
        // Returns an empty string rather than null when no family has the id.
        for (ProductFamily pf : productFamilies) {
            if (pf.id.equals(productFamilyId)) {
                return pf.name;
            }
        }
        return "";
    }

    /**
     * Returns the {@code productFamily.imageName} of the
     * {@code productFamilyId} that is passed as a parameter.
     * 
     * @param productFamilyId
     * @return {@code productFamily.imageName}
     */
    public static String getProductFamilyImageName(CharSequence productFamilyId) {
        // Returns an empty string when the id is not found, but null when the matching family had
        // no image.
        for (ProductFamily pf : productFamilies) {
            if (pf.id.equals(productFamilyId)) {
                return pf.imageName;
            }
        }
        return "";
    }

    /**
     * Returns an info page with {@code id} passed as a parameter.
     * 
     * @param id
     *            {@code infoPage.id}
     * @return {@code infoPage}
     */
    public static InfoPage getInfoPage(CharSequence id) {
        // Returns the first info page with the id, or null when none matches.
        for (InfoPage infoPage : infoPages) {
            if (infoPage.id.equals(id)) {
                return infoPage;
            }
        }
        return null;
    }

    /**
     * Processes the config file and determines which of the server's
     * data modules are updated by comparing CreatedAt dates with the preference
     * file.  Only updates data modules that have been updated.
     * 
     * @param context {@code Context}
     * @param configString {@code String} representation of config.json JSON Object
     * @param canDownload Flag indicating that server data can be downloaded
     */
    private static void processConfig(Context context, String configString, boolean canDownload) {
        
        // Parses the config's Items and starts one ModuleInitializationTask per item, passing the
        // URL-style file name, a preference key of Name followed by LastCreatedAt, and the parsed
        // CreatedAt. JSON or date errors end the loop silently; tasks already started still run.
        try {
            final JSONObject config= new JSONObject(configString);
            final JSONArray items = config.getJSONArray("Items");
            // The count is stored before any task starts, so each onPostExecute compares against
            // the full module count.
            numberOfModules = items.length();
            modulesInitialized = 0;
            
            for (int i = 0; i < numberOfModules; i++) {
                final JSONObject item = items.getJSONObject(i);
                final String name = item.getString("Name");
                // Each run of whitespace becomes one %20, so "Solid State Drives.json" becomes
                // "Solid%20State%20Drives.json", the same form used by the first-run asset names.
                final String fileName = item.getString("FileName")
                        .replaceAll("[\\s]+","%20");
                final String createdAtString = item.getString("CreatedAt");
                final String prefName = name + "LastCreatedAt";
                
                // Uses the config date format, which expects the quoted trailing Z.
                final Date createdAt = API_DATE_FORMAT.parse(createdAtString);
                (new ProductsApi()).new ModuleInitializationTask(context, canDownload, fileName, prefName, createdAt).execute();
            }
        } catch (JSONException e) {

        } catch (ParseException e) {

        }
    }

    /**
     * Reads the file with the given name from the private app folder and
     * returns its contents as a String.
     * 
     * @param fileName
     *            - name of the file to read
     * @return File contents, or {@code null} if the file cannot be read.
     */
    private static String inputConfigFromFile(Context context, String fileName) {
        // Reads a private file line by line and joins the lines with no separator, so "a\nb" comes
        // back as "ab"; this suits JSON whose string values do not span lines. A missing or
        // unreadable file gives null.
        try {

            File config = new File(context.getFilesDir(), fileName);

            // The file length is only an initial capacity hint; a missing file gives 0 here and
            // then fails at openFileInput.
            StringBuilder configJson = new StringBuilder((int) config.length());

            String line;

            FileInputStream fis = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            while ((line = br.readLine()) != null) {
                configJson.append(line);
            }
            // Closing the BufferedReader also closes the reader and file stream beneath it.
            br.close();

            return configJson.toString();

        } catch (IOException e) {

        }
        return null;

    }
        
        
    /**
     * Downloads the dataModule provided via fileName String and calls a method
     * to parse data. When the download fails, the private file of that name is parsed.
     * 
     * @param context {@code Context}
     * @param fileName Name of the remote dataModule file to be downloaded
     * @param prefName Preference Name of CreatedAt Key for the external dataModule file
     * @param createdAtLong {@code long} representation of CreatedAt Date
     * @param canDownload Flag indicating that server data can be downloaded
     */
    private static void downloadModule(Context context, String fileName, String prefName, long createdAtLong, boolean canDownload) {
        // Fetches one module from the server and parses it while streaming. The CreatedAt
        // timestamp is saved only after parsing finishes, so a failed attempt leaves the old value
        // and the module counts as newer again next time. On a protocol or I/O error the stored
        // private copy is parsed instead, with media downloads turned off.
        try {
            final HttpClient httpClient = new DefaultHttpClient();
            final HttpGet httpGet = new HttpGet("http://catalog.example/cpgdata/" + fileName);
            // Asks intermediaries not to serve a cached copy, so a newly published module is
            // fetched.
            httpGet.setHeader("Cache-Control", "no-cache");
            final HttpResponse httpResponse = httpClient.execute(httpGet);
            final HttpEntity httpEntity = httpResponse.getEntity();
            
            // try-with-resources closes the response stream even when parsing throws.
            try (InputStream content = httpEntity.getContent()) {
                parseModule(context, content, canDownload);
            }
            
            // commit writes the preference synchronously, which is acceptable on this background
            // thread.
            context.getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE).edit()
                .putLong(prefName, createdAtLong).commit();
                    
        } catch (ClientProtocolException e) {
            loadModuleFromFile(context, fileName, false);
        } catch (IOException e) {
            loadModuleFromFile(context, fileName, false);
        }
    }

    /**
     * Loads the contents of a dataModule from a private file on the Android file
     * system towards the end of creating models of the data for consumption within
     * the application.
     * 
     * @param context {@code Context}
     * @param fileName file name to load
     * @param canDownload Flag indicating that server data can be downloaded
     */
    private static void loadModuleFromFile(Context context, String fileName, boolean canDownload) {
        // A missing file or parse error is ignored; the calling module task still counts as
        // finished, leaving that module's data absent.
        try (FileInputStream fileInputStream = context.openFileInput(fileName)) {
            parseModule(context, fileInputStream, canDownload);
        } catch (IOException e) {

        }
    }
    
    /**
     * Parses the InputStream from a dataModule and create data models for JSON objects specific to the dataModule
     * file provided via the inputStream.
     * 
     * @param context {@code Context}
     * @param inputStream {@code InputStream}
     * @param canDownload Flag indicating that server data can be downloaded
     * @throws IOException
     */
    private static void parseModule(Context context, InputStream inputStream, boolean canDownload) throws IOException {
        // Streams one product type object and builds its families, products and category types in
        // local lists, appending them to the global lists only after the closing brace. Type ids
        // are copied onto families and products at the end, so the position of Id among the fields
        // does not matter. Info pages are the exception and go into the global list as they are
        // read.
        final JsonFactory factory = new JsonFactory();
        JsonParser parser = factory.createJsonParser(inputStream);
        final SharedPreferences prefs = context.getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE);
        final ProductType productType = new ProductType();
        final List<ProductFamily> productTypeFamilies = new ArrayList<ProductFamily>();
        final List<Product> productTypeProducts = new ArrayList<Product>();

        // Moves to the root START_OBJECT; each loop pass then reads a field name and steps to its
        // value.
        parser.nextValue();

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = parser.getCurrentName();
            // After this call the current token is the field's value, which each branch below
            // starts from.
            parser.nextToken();
            if ("ProductFamilies".equals(fieldname)) {
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        parseProductFamily(context, parser, productTypeFamilies, productTypeProducts, canDownload);
                    }
                }
            } else if ("Image".equals(fieldname)) {
                String subname;
                String createdAtString = null;
                // This loop never steps past a field name on its own, so each named field is
                // visited twice, once on its name token and once on its value; the second visit
                // overwrites the first, leaving the value in imageName and createdAtString.
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    subname = parser.getCurrentName();
                    if ("RemoteName".equals(subname)) {
                        productType.imageName = parser.getText();
                    } else if ("CreatedAt".equals(subname)) {
                        createdAtString = parser.getText();
                    } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        throwawayObject(parser);
                    } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                        throwawayArray(parser);
                    }
                }
                // A missing preference reads as 0, the epoch, so the first sighting of an image
                // with a later CreatedAt triggers a download. The context must be a MainActivity
                // whenever canDownload is true, because of the cast below.
                if (productType.imageName != null && canDownload) {
                    final String prefName = productType.imageName + "LastCreatedAt";
                    final Date lastCreatedAt = new Date(prefs.getLong(prefName, 0));
                    try {
                        final Date createdAt = API_IMAGE_DATE_FORMAT.parse(createdAtString);
                        // The new timestamp is saved right after downloadFreshBitmap returns, so
                        // the image is not fetched again until the server's date moves forward.
                        if (createdAt.compareTo(lastCreatedAt) > 0) {
                            ((MainActivity)context).downloadFreshBitmap(productType.imageName, true);
                            context.getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE).edit()
                                .putLong(prefName, createdAt.getTime()).commit();
                        } else {
                            Log.d(TAG, "Image File is UTD");
                        }
                    } catch (ParseException e) {
                        Log.e(TAG, "Image Date Not Parsable: " + e + " w/ URL: " + productType.imageName);
                    }

                }
            } else if ("CategoriesByType".equals(fieldname)) {
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        parseCategoriesByType(parser, productType);
                    }
                }
            } else if ("InfoPages".equals(fieldname)) {
                // Each object in the array becomes one InfoPage; elements that are not objects are
                // passed over.
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        final InfoPage infoPage = new InfoPage();
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                            fieldname = parser.getCurrentName();
                            parser.nextToken();
                            if ("Name".equals(fieldname)) {
                                infoPage.name = parser.getText();
                            } else if ("Id".equals(fieldname)) {
                                infoPage.id = parser.getText();
                            } else if ("InfoPageContents".equals(fieldname)) {
                                parseProductContent(context, parser, infoPage.productContents, canDownload);
                            } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                                throwawayObject(parser);
                            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                                throwawayArray(parser);
                            }
                        }
                        // Info pages go straight into the shared list, unlike families and
                        // products, which wait for the whole type to be read.
                        infoPages.add(infoPage);
                    }
                }
            } else if ("Name".equals(fieldname)) {
                productType.name = parser.getText();
            } else if ("Description".equals(fieldname)) {
                productType.description = parser.getText();
            } else if ("Id".equals(fieldname)) {
                productType.id = parser.getText();
            } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                throwawayObject(parser);
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                throwawayArray(parser);
            }
        }

        // Families are sorted by their own natural ordering before being stamped with the type id.
        Collections.sort(productTypeFamilies);
        for (ProductFamily productFamily : productTypeFamilies) {
            // typeId is assigned here rather than during parsing because the type's Id field may
            // come after the arrays.
            productFamily.typeId = productType.id;
            productFamilies.add(productFamily);
        }

        Collections.sort(productTypeProducts);
        for (Product product : productTypeProducts) {
            product.typeId = productType.id;
            products.add(product);
        }

        // Category types are ordered with AlphaNumericComparator rather than their natural
        // ordering.
        Collections.sort(productType.categories, new AlphaNumericComparator());
        // The type is added last, so an exception earlier in the stream leaves no entry for it.
        productTypes.add(productType); 
    }

    /**
     * Parses the {@code productFamily} JSON object from a dataModule file.
     * 
     * @param context {@code Context}
     * @param parser {@code JsonParser}
     * @param productTypeFamilies
     * @param productTypeProducts
     * @param canDownload Flag indicating that server data can be downloaded
     * @throws IOException
     */
    private static void parseProductFamily(Context context, JsonParser parser, List<ProductFamily> productTypeFamilies,
                List<Product> productTypeProducts, boolean canDownload) throws IOException {
        // Reads one family object, starting after its START_OBJECT and ending at its END_OBJECT.
        // Products are collected locally and then stamped with the family id and image before
        // moving into the type's list; productCount records how many were read, which
        // getProductFamilies uses to hide empty families.
        String fieldname;
        final SharedPreferences prefs = context.getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE);
        final ProductFamily productFamily = new ProductFamily();
        final List<Product> productFamilyProducts = new ArrayList<Product>();

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            fieldname = parser.getCurrentName();
            parser.nextToken();
            if ("Id".equals(fieldname)) {
                productFamily.id = parser.getText();
            } else if ("Name".equals(fieldname)) {
                productFamily.name = parser.getText();
            } else if ("Rank".equals(fieldname)) {
                productFamily.rank = parser.getIntValue();
            } else if ("Image".equals(fieldname)) {
                String subname;
                String createdAtString = null;
                // Same double visit as the type's Image loop: each name token and then its value
                // pass through, and the value wins.
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    subname = parser.getCurrentName();
                    if ("RemoteName".equals(subname)) {
                        productFamily.imageName = parser.getText();
                    } else if ("CreatedAt".equals(subname)) {
                        createdAtString = parser.getText();
                    } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        throwawayObject(parser);
                    } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                        throwawayArray(parser);
                    }
                }
                
                // Uses the same image refresh rule as for product types, keyed by the family's
                // image name.
                if (productFamily.imageName != null && canDownload) {
                    final String prefName = productFamily.imageName + "LastCreatedAt";
                    final Date lastCreatedAt = new Date(prefs.getLong(prefName, 0));
                    try {
                        final Date createdAt = API_IMAGE_DATE_FORMAT.parse(createdAtString);
                        if (createdAt.compareTo(lastCreatedAt) > 0) {
                            ((MainActivity)context).downloadFreshBitmap(productFamily.imageName, true);
                            context.getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE).edit()
                                .putLong(prefName, createdAt.getTime()).commit();
                        } else {
                            Log.d(TAG, "Image File is UTD");
                        }
                    } catch (ParseException e) {
                        Log.e(TAG, "Image Date Not Parsable: " + e + " w/ URL: " + productFamily.imageName);
                    }
                    
                }
            } else if ("Products".equals(fieldname)) {
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        parseProduct(context, parser, productFamilyProducts, canDownload);
                    }
                }
            } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                throwawayObject(parser);
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                throwawayArray(parser);
            }
        }

        productFamily.productCount = productFamilyProducts.size();
        for (Product product : productFamilyProducts) {
            product.familyId = productFamily.id;
            // Products take the family's image name, replacing any earlier value, and this can be
            // null when the family had no image.
            product.imageName = productFamily.imageName;
            productTypeProducts.add(product);
        }
        productTypeFamilies.add(productFamily);
    }

    /**
     * Parses the {@code product} JSON object from a dataModule file.
     * 
     * @param context {@code Context}
     * @param parser {@code JsonParser}
     * @param productFamilyProducts
     * @param canDownload Flag indicating that server data can be downloaded
     * @throws IOException
     */
    private static void parseProduct(Context context, JsonParser parser,
            List<Product> productFamilyProducts, boolean canDownload) throws IOException {
        // Reads one product object into a Product: specifications, category ids and two content
        // lists, each sorted before the product is added to the family's list.
        String fieldname;
        final Product product = new Product();
        // Description stays null when the field is missing, so callers can tell an absent
        // description from an empty one.
        product.description = null;

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            fieldname = parser.getCurrentName();
            parser.nextToken();
            if ("Description".equals(fieldname)) {
                product.description = parser.getText();
            } else if ("Id".equals(fieldname)) {
                product.id = parser.getText();
            } else if ("Name".equals(fieldname)) {
                product.name = parser.getText();
            } else if ("ProductSpecifications".equals(fieldname)) {
                // Each element is read as an object from its START_OBJECT; after the inner loop
                // reaches END_OBJECT, the outer loop moves on to the next element or the array
                // end.
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    String subname;
                    final ProductSpecification specification = new ProductSpecification();

                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        subname = parser.getCurrentName();
                        parser.nextToken();
                        if ("Id".equals(subname)) {
                            specification.id = parser.getText();
                        } else if ("Value".equals(subname)) {
                            specification.value = parser.getText();
                        } else if ("Specification".equals(subname)) {
                            // Specification is a nested object whose name, rank and description
                            // are copied onto the same ProductSpecification as the outer Id and
                            // Value.
                            while (parser.nextToken() != JsonToken.END_OBJECT) {
                                subname = parser.getCurrentName();
                                parser.nextToken();
                                if ("Name".equals(subname)) {
                                    specification.name = parser.getText();
                                } else if ("Rank".equals(subname)) {
                                    specification.rank = parser.getIntValue();
                                } else if ("Description".equals(subname)) {
                                    specification.description = parser.getText();
                                } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                                    throwawayObject(parser);
                                } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                                    throwawayArray(parser);
                                }
                            }
                        } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                            throwawayObject(parser);
                        } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                            throwawayArray(parser);
                        }
                    }

                    // A missing Value becomes an empty string, so specification values are never
                    // null after parsing.
                    if (specification.value == null) {
                        specification.value = "";
                    }

                    product.specifications.add(specification);
                }
            } else if ("ProductCategories".equals(fieldname)) {
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        String subname;
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                            subname = parser.getCurrentName();
                            parser.nextToken();
                            // Only the Id of each nested Category is kept; its other fields are
                            // stepped over.
                            if ("Category".equals(subname)) {
                                while (parser.nextToken() != JsonToken.END_OBJECT) {
                                    subname = parser.getCurrentName();
                                    parser.nextToken();
                                    if ("Id".equals(subname)) {
                                        product.categories.add(parser.getText());
                                    }
                                }
                            } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                                throwawayObject(parser);
                            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                                throwawayArray(parser);
                            }
                        }
                    }
                }
            } else if ("ProductContents".equals(fieldname)) {
                // ProductContents and ProductDemos share one parser, which receives the list to
                // fill and is positioned at the array's START_ARRAY.
                parseProductContent(context, parser, product.contents, canDownload);
            } else if ("ProductDemos".equals(fieldname)) {
                parseProductContent(context, parser, product.demos, canDownload);
            } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                throwawayObject(parser);
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                throwawayArray(parser);
            }
        }

        // The three lists are sorted by each model's natural ordering.
        Collections.sort(product.specifications);
        Collections.sort(product.contents);
        Collections.sort(product.demos);

        productFamilyProducts.add(product);
    }

    /**
     * Parses the {@code CategoriesByType} JSON object from a dataModule file.
     * 
     * @param parser {@code JsonParser}
     * @param productType {@code ProductType}
     * @throws IOException
     */
    private static void parseCategoriesByType(JsonParser parser, ProductType productType) throws IOException {
        // Reads one category type object with its name and its list of categories, then appends it
        // to the product type; parseModule sorts the full list afterward.
        String subname;
        String fieldname;
        final ProductCategoryType productCategoryType = new ProductCategoryType();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            subname = parser.getCurrentName();
            parser.nextToken();
            if ("Name".equals(subname)) {
                productCategoryType.name = parser.getText();
            } else if ("Categories".equals(subname)) {
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        final ProductCategory productCategory = new ProductCategory();
                        while (parser
                                .nextToken() != JsonToken.END_OBJECT) {
                            fieldname = parser.getCurrentName();
                            parser.nextToken();
                            if ("Name".equals(fieldname)) {
                                productCategory.name = parser.getText();
                            } else if ("Type".equals(fieldname)) {
                                productCategory.type = parser.getText();
                            } else if ("Id".equals(fieldname)) {
                                productCategory.id = parser.getText();
                            } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                                throwawayObject(parser);
                            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                                throwawayArray(parser);
                            }
                        }
                        // Categories keep the order in which they appear in the array.
                        productCategoryType.categories.add(productCategory);
                    }
                }
            } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                throwawayObject(parser);
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                throwawayArray(parser);
            }
        }
        productType.categories.add(productCategoryType);
    }

    /**
     * Parses the {@code ProductContent} JSON object from a dataModule file.
     * 
     * @param context {@code Context}
     * @param parser {@code JsonParser}
     * @param productContents
     * @param canDownload Flag indicating that server data can be downloaded
     * @throws IOException
     */
    private static void parseProductContent(Context context, JsonParser parser, List<ProductContent> productContents, boolean canDownload) throws IOException {
        // Parses a content array into ProductContent objects, starting with the current token on
        // the array's START_ARRAY. Every element adds one entry, even one that is not an object,
        // which then keeps its default values. Images in MediaContent are refreshed through
        // MainActivity, and videos are downloaded into private storage.
        final SharedPreferences prefs = context.getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE);
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            String fieldname;
            final ProductContent productContent = new ProductContent();

            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                while (parser.nextToken() != JsonToken.END_OBJECT) {

                    fieldname = parser.getCurrentName();
                    parser.nextToken();

                    if ("Rank".equals(fieldname)) {
                        productContent.rank = parser.getIntValue();
                    } else if ("ContentType".equals(fieldname)) {
                        // TextContent and ButtonTitle are read only when ContentType appeared
                        // earlier in the same object with the matching type; if the text field
                        // comes first, it is skipped.
                        productContent.type = parser.getIntValue();
                    } else if ("TextContent".equals(fieldname)
                            && productContent.type == ProductContent.TYPE_TEXT) {
                        productContent.text = parser.getText();
                    } else if ("ButtonTitle".equals(fieldname)
                            && productContent.type == ProductContent.TYPE_BUTTON) {
                        productContent.text = parser.getText();
                    } else if ("ButtonDestinationUri".equals(fieldname)) {
                        // MediaContent's RemoteName also writes url, so whichever of the two
                        // fields comes later wins.
                        productContent.url = parser.getText();
                    } else if ("MediaContent".equals(fieldname)) {
                        String subname;
                        String createdAtString = null;
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                            subname = parser.getCurrentName();
                            parser.nextToken();
                            if ("Name".equals(subname)) {
                                productContent.text = parser.getText();
                            } else if ("TypeValue".equals(subname)) {
                                productContent.typeValue = parser.getIntValue();
                            } else if ("RemoteName".equals(subname)) {
                                productContent.url = parser.getText();
                            } else if ("CreatedAt".equals(subname)) {
                                createdAtString = parser.getText();
                            }
                        }
                        
                        // Type value 0 is an image, 1 is a video
                        if (productContent.typeValue == 0) {
                            // Same rule as the other images: a preference keyed by the media name
                            // followed by LastCreatedAt, read as 0 when missing.
                            if (productContent.url != null && canDownload) {
                                final String prefName = productContent.url + "LastCreatedAt";
                                final Date lastCreatedAt = new Date(prefs.getLong(prefName, 0));
                                try {
                                    final Date createdAt = API_IMAGE_DATE_FORMAT.parse(createdAtString);
                                    if (createdAt.compareTo(lastCreatedAt) > 0) {
                                        ((MainActivity)context).downloadFreshBitmap(productContent.url, false);
                                        context.getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE).edit()
                                            .putLong(prefName, createdAt.getTime()).commit();
                                    } else {
                                        Log.d(TAG, "Image File is UTD");
                                    }
                                } catch (ParseException e) {
                                    Log.e(TAG, "Image Date Not Parsable: " + e + " w/ URL: " + productContent.url);
                                }
                            }
                        } else if (productContent.typeValue == 1) {
                            if (productContent.url != null && canDownload) {
                                final String prefName = productContent.url + "LastCreatedAt";
                                final Date lastCreatedAt = new Date(prefs.getLong(prefName, 0));
                                try {
                                    final Date createdAt = API_IMAGE_DATE_FORMAT.parse(createdAtString);
                                    if (createdAt.compareTo(lastCreatedAt) > 0) {
                                         // A name that would resolve outside the private files
                                         // folder, such as "../x.mp4" or "a/b.mp4", raises an
                                         // IOException, which the catch below logs; the content
                                         // entry is still added.
                                         if (!isFileNameInFilesDir(context, productContent.url)) {
                                             throw new IOException("Invalid video file name: " + productContent.url);
                                         }
                                         URL url = new URL("http://catalog.example/cpgdata/Media/"+productContent.url);
                                         InputStream is = url.openStream();
                                         // The video is saved under its remote name;
                                         // MODE_WORLD_READABLE lets other apps read the file by
                                         // path.
                                         FileOutputStream out = context.openFileOutput(productContent.url, Context.MODE_WORLD_READABLE);
                                          byte[] buffer = new byte[1024];
                                          int count = 0;
                                          while ( (count = is.read(buffer)) != -1 ) {
                                            out.write(buffer,0,count);
                                          }
                                          is.close();
                                          out.flush();
                                          out.close();

                                          // The timestamp is saved only after the full copy, so an
                                          // interrupted download is tried again on the next run.
                                          context.getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE).edit()
                                                .putLong(prefName, createdAt.getTime()).commit();
                                    } else {
                                        Log.d(TAG, "Video File is UTD");
                                    }
                                    
                                } catch (ParseException e) {
                                    Log.e(TAG, "Video Date Not Parsable: " + e + " w/ URL: " + productContent.url);
                                } catch (IOException e) {
                                    // The catch covers the name check, the connection and the copy
                                    // alike; each is logged and parsing goes on.
                                    Log.e(TAG, "Unable to Download Video: " + e.getMessage());
                                }
                            }
                        }
                    } else if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        throwawayObject(parser);
                    } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                        throwawayArray(parser);
                    }
                }
            }
            productContents.add(productContent);
        }
    }

    /**
     * Returns {@code true} if {@code fileName} names a file directly inside the
     * application's private files folder.
     */
    private static boolean isFileNameInFilesDir(Context context, String fileName) throws IOException {
        // Both paths are made canonical, which resolves ".." segments and symbolic links, and the
        // result is true only when the target's direct parent is the files folder; "clip.mp4"
        // passes and "sub/clip.mp4" does not.
        final File dir = context.getFilesDir().getCanonicalFile();
        final File target = new File(dir, fileName).getCanonicalFile();
        return dir.equals(target.getParentFile());
    }

    /**
     * Method for throwing away unreferenced array structures
     * 
     * @param parser
     * @throws IOException
     */
    private static void throwawayArray(JsonParser parser) throws IOException {
        // Called with the current token on START_ARRAY. It consumes tokens up to the matching
        // END_ARRAY, recursing into nested arrays and objects so their closing tokens are not
        // mistaken for this one, and leaves the parser on that END_ARRAY so the caller's next
        // nextToken reads the following field.
        while (true) {
            JsonToken token = parser.nextToken();
            if (token == JsonToken.END_ARRAY) {
                break;
            } else if (token == JsonToken.START_ARRAY) {
                throwawayArray(parser);
            } else if (token == JsonToken.START_OBJECT) {
                throwawayObject(parser);
            }
        }
    }

    /**
     * Method for throwing away other unreferenced object structures
     * 
     * @param parser
     * @throws IOException
     */
    private static void throwawayObject(JsonParser parser) throws IOException {
        // Called with the current token on START_OBJECT. It consumes up to the matching END_OBJECT
        // the same way, recursing into nested containers, and leaves the parser on that
        // END_OBJECT.
        while (true) {
            JsonToken token = parser.nextToken();
            if (token == JsonToken.END_OBJECT) {
                break;
            } else if (token == JsonToken.START_ARRAY) {
                throwawayArray(parser);
            } else if (token == JsonToken.START_OBJECT) {
                throwawayObject(parser);
            }
        }
    }
    
    /**
     * Writes a result data string to a file in the private Android file system.
     * 
     * @param context {@code Context}
     * @param result {@code String} containing data to write to file
     * @param fileName to store data
     */
    private static void outputConfigToFile(Context context, String result, String fileName) {
        // Deletes and rewrites a private file with the given text; OutputStreamWriter uses the
        // platform default charset, which is UTF-8 on Android. Write errors are ignored.
        context.deleteFile(fileName);
        try {
                FileOutputStream fileOutputStream = context.openFileOutput(
                        fileName, Context.MODE_PRIVATE);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                        fileOutputStream);

                outputStreamWriter.write(result);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                fileOutputStream.flush();
                fileOutputStream.close();
        } catch (IOException e) {

        }
    }

    /**
     * Downloads the remote file represented by the provided url String and returns result as
     * UTF-8 encoded String.
     * 
     * @param url {@code String} representing remote file
     * @return Downloaded remote file represented as a String
     */
    private static String downloadConfigJSON(String url) {
        // GETs the URL and returns the body decoded as UTF-8, or null on a protocol or I/O error.
        // Any body is returned whatever the HTTP status; callers parse it as JSON and treat a
        // parse failure as having no config.
        String returnValue = null;
        try {
            final HttpClient httpClient = new DefaultHttpClient();
            final HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Cache-Control", "no-cache");
            final HttpResponse httpResponse = httpClient.execute(httpGet);
            returnValue = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }
        return returnValue;
    }

    /**
     * A Download helper method to create a stream from a file download provided
     * as a String URL
     * 
     * @param fileUrl URL of file to be downloaded
     * @return {@code InputStream} of downloaded content for String {@code fileUrl}
     */
    private static InputStream downloadFileStream(String fileUrl) {
            
        // Opens a GET with a 15-second connect timeout and a 10-second read timeout and returns
        // the open stream, which the caller must close. Any failure clears
        // islocalizedDataAvailable as well as returning null, and initializeLocalizedData relies
        // on that flag change.
        try {
            URL url = new URL(fileUrl);
    
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    
                conn.setReadTimeout(10000); 
                conn.setConnectTimeout(15000);
    
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
              
                conn.connect(); 
    
                // HttpURLConnection.getInputStream throws IOException for 4xx and 5xx responses,
                // so such statuses reach the catch below.
                return conn.getInputStream();
                
            } catch (IOException e) {

                islocalizedDataAvailable = false;
            }
        } catch (MalformedURLException e1) {

            islocalizedDataAvailable = false;
        }
        return null;
    }

    /**
     * Calls appropriate procedures for writing assets to private file system (if necessary)
     * then calls appropriate methods for downloading and initializing data modules from the
     * servers or from within the application's assets.
     * 
     * @param context
     * @param canDownload Flag indicating that server data can be downloaded
     * @param activity MainActivity {@code Class} instance whose loadAssets procedure is
     *          called while the asset files are written.
     */
    private static void firstTimeInitialization(Context context, boolean canDownload, MainActivity activity) {
        (new ProductsApi()).new WriteFileInitializationTask(context, canDownload, "config.json", true, activity).execute();
        (new ProductsApi()).new WriteFileInitializationTask(context, canDownload, 
                "Desktop%20Processors.json", false, activity).execute();
        (new ProductsApi()).new WriteFileInitializationTask(context, canDownload, 
                "Intel\u00ae%20Compute%20Stick.json", false, activity).execute();
        (new ProductsApi()).new WriteFileInitializationTask(context, canDownload, 
                "Solid%20State%20Drives.json", false, activity).execute();
        (new ProductsApi()).new WriteFileInitializationTask(context, canDownload,
                "Intel%20Security.json", false, activity).execute();
        (new ProductsApi()).new WriteFileInitializationTask(context, canDownload,
                "Intel\u00ae%20NUC.json", false, activity).execute();
    }

    /**
     * Copies an asset file to a file on the Android device's private file system.
     * 
     * @param context {@code Context}
     * @param fileName name of file to write
     */
    private static void writeAssetToFile (Context context, String fileName) {
        // Copies a bundled asset into a private file of the same name, line by line with "\n"
        // after each line, so the copy always ends in a newline. Errors are ignored.
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(
                    context.getAssets().open(fileName));
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // The asset is opened before this delete, so a missing asset throws first and an
            // existing private copy is kept.
            context.deleteFile(fileName);
    
            FileOutputStream fileOutputStream = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    fileOutputStream);
    
            String line;
    
            while ((line = bufferedReader.readLine()) != null) {
                outputStreamWriter.write(line);
                outputStreamWriter.write("\n");
            }
    
            bufferedReader.close();
            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (IOException e) {

        }
    }

    /**
     * Empties the four catalog lists and clears initialized; the localized string map and the
     * module counters are left as they are.
     */
    private static void clearData() {
        productFamilies.clear();
        productTypes.clear();
        products.clear();
        infoPages.clear();
        initialized = false;
    }
    
    /**
     * Parses a string table whose root element holds Resource children, storing each complete pair
     * through readResource and skipping other child elements. Any XML or I/O error clears
     * islocalizedDataAvailable, but pairs read before the error stay in the map.
     */
    private static void parseLocalizedXML (InputStream inputStream) {
        final XmlPullParser parser = Xml.newPullParser();
        try {
            // auto-detect the encoding from the stream
            parser.setInput(inputStream, null);
            try {
                // Moves to the root start tag, so the loop below walks the root's children and
                // ends at the root's END_TAG.
                parser.nextTag();
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String name = parser.getName();
                    // Starts by looking for the Resource tag
                    if (name.equals("Resource")) {
                        readResource(parser);
                    } else {
                        skip(parser);
                    }
                }
            } catch (XmlPullParserException | IOException e) {

                islocalizedDataAvailable = false;
            }
        } catch (XmlPullParserException e) {

            islocalizedDataAvailable = false;
        }   
    }
    
    /**
     * Reads one Resource element's Key and Value children in either order and stores the pair only
     * when both were present; for example a Resource with Key "Home" and Value "Accueil" maps
     * "Home" to "Accueil". Other child elements are skipped.
     */
    private static void readResource(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "Resource");
        String resKey = null;
        String resValue = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Key")) {
                // These require calls check that the parser sits on the expected start tag before
                // reading and on the matching end tag afterward.
                parser.require(XmlPullParser.START_TAG, null, "Key");
                resKey = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "Key");
            } else if (name.equals("Value")) {
                parser.require(XmlPullParser.START_TAG, null, "Value");
                resValue= readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "Value");
            } else {
                skip(parser);
            }
        }
        if ((resKey != null) && (resValue != null)) {
            if (localizedXMLData == null) {
                localizedXMLData = new HashMap<String, String>();
            }
            localizedXMLData.put(resKey, resValue);
        }
    }
    
    /**
     * Returns the element's text and moves to its end tag. For an empty element such as an empty
     * Key, next already lands on END_TAG and the result is an empty string.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
    
    /**
     * Skips the current element with all its children by counting depth; for a, containing an
     * empty b, the depth goes 1, 2 at b's start, 1 at b's end and 0 at a's end, where the loop
     * stops.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
     }

    /**
     * A task for initializing a data module from downloaded remote server data
     */
    private class ModuleInitializationTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds one config item's data for a module load: file name, preference key and CreatedAt,
         * plus whether downloading is allowed.
         */
        private Context context;
        private String fileName;
        private String prefName;
        private Date createdAt;
        private boolean canDownload;

        /**
         * A task for intializing the data modules from downloaded data
         * 
         * @param context {@code Context}
         * @param canDownload {@code true} if we can download data, {@code false}
         *            otherwise
         */
        public ModuleInitializationTask(Context context, boolean canDownload, String fileName,
                                    String prefName, Date createdAt) {
            
            this.context = context;
            this.canDownload = canDownload;
            this.fileName = fileName;
            this.prefName = prefName;
            this.createdAt = createdAt;
        }

        /**
         * A module is downloaded only when downloads are allowed and the config's CreatedAt is
         * later than the stored one, which reads as 0 when missing; otherwise the stored private
         * copy is parsed. On the download path a ModuleStorageInitializationTask saves the file
         * while downloadModule fetches and parses it separately.
         */
        protected Void doInBackground(Void... params) {
            final SharedPreferences prefs = context.getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE);
            final Date lastCreatedAt = new Date(prefs.getLong(prefName, 0));
            
            if (canDownload && createdAt.compareTo(lastCreatedAt) > 0) {
                (new ProductsApi()).new ModuleStorageInitializationTask(context, fileName).execute();
                downloadModule(context, fileName, prefName, createdAt.getTime(), canDownload);
            } else {
                // Local loads pass false, so no images or videos are fetched from the server.
                loadModuleFromFile(context, fileName, false);
            }
            return null;
        }

        /**
         * onPostExecute runs on the main thread, so the increments do not race; with 5 modules the
         * fifth completion sets initialized and notifies the listener.
         */
        protected void onPostExecute(Void result) {
            modulesInitialized++;
            if (modulesInitialized == numberOfModules) {
                modulesInitialized = 0;
                initialized = true;
                
                if (listener != null) {
                    listener.onInitializationComplete();
                }
            }
        }
    }

    /**
     * A task for initializing the application's data from local files.
     */
    public class LoadConfigInitializationTask extends
            AsyncTask<Void, Void, Void> {
        /**
         * Reloads the catalog from stored files only, with every download turned off.
         */
        private Context context;

        /**
         * A task for initializing the products data.
         * 
         * @param context
         *            {@code Context}
         */
        public LoadConfigInitializationTask(Context context) {
            this.context = context;
        }

        /**
         * Clears the lists first so a reload does not duplicate entries, then hands the stored
         * config to processConfig with downloads off.
         */
        protected Void doInBackground(Void... params) {
            clearData();
            String configString = inputConfigFromFile(context, "config.json");
            processConfig(context, configString, false);
            return null;
        }

        /**
         * Completion is signaled by the module tasks, not here.
         */
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * A task for initializing the application's data from the server.
     */
    public class DownloadConfigInitializationTask extends
            AsyncTask<Void, Void, Void> {
        /**
         * Reloads the catalog, fetching the config and the changed modules from the server when
         * that is allowed.
         */
        private Context context;

        /**
         * A task for initializing the products data.
         * 
         * @param context
         *            {@code Context}
         */
        public DownloadConfigInitializationTask(Context context) {
            this.context = context;
        }

        protected Void doInBackground(Void... params) {
            boolean canDownload = true;
            final SharedPreferences prefs = context.getSharedPreferences(
                    "IntelAppPreferences", Context.MODE_PRIVATE);

            // Downloads are off without connectivity or when the Updates preference is false; a
            // missing preference counts as true.
            if (!Utils.hasInternetConnectivity(context)
                    || !prefs.getBoolean("Updates", true)) {
                canDownload = false;
            }

            // Lists are cleared before the config is chosen, so both the download and the local
            // path rebuild from empty.
            clearData();
            String configString;
            
            if (canDownload) {
                configString = downloadConfigJSON("http://catalog.example/cpgdata/config.json");

                try {
                    if (configString == null) {
                        throw new JSONException("No Config");
                    }
                    // A missing or empty Items array counts as a failed download, so a config with
                    // no items never replaces the stored one.
                    JSONArray jsonArray = new JSONObject(configString).optJSONArray("Items");
                    if (jsonArray == null || jsonArray.length() == 0) {
                        throw new JSONException("Empty Config");
                    }
                    
                    // Only a config that passed these checks is saved, and it becomes the baseline
                    // for later new-data checks.
                    outputConfigToFile(context, configString, "config.json");
                } catch (JSONException e) {
                    // Falls back to the stored config when the download or its validation fails.
                    configString = inputConfigFromFile(context, "config.json");

                }
            } else {
                // If there's no point continuing, just return null
                if (initialized) {
                    return null;
                }
                configString = inputConfigFromFile(context, "config.json");
            }
            // With downloads on, module tasks compare each CreatedAt with the stored preference
            // and fetch only modules whose dates moved forward.
            processConfig(context, configString, canDownload);
            return null;
        }

        protected void onPostExecute(Void result) {
        }
    }

    /**
     * A task for saving a downloaded data module file to internal memory
     */
    private class ModuleStorageInitializationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Downloads one module and writes it to a private file of the same name, which
         * loadModuleFromFile reads on later runs; errors are ignored.
         */
        private Context context;
        private String fileName;
        
        public ModuleStorageInitializationTask(Context context, String fileName) {
            this.context = context;
            this.fileName = fileName;
        }
        
        @Override
        protected Void doInBackground(Void... arg0) {
            
            try {
                final HttpClient httpClient = new DefaultHttpClient();
                final HttpGet httpGet = new HttpGet("http://catalog.example/cpgdata/" + fileName);
                httpGet.setHeader("Cache-Control", "no-cache");
                final HttpResponse httpResponse = httpClient.execute(httpGet);
                final HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                
                // The old file is deleted only after the response stream has been obtained, so a
                // failed request leaves it in place.
                context.deleteFile(fileName);
                OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                byte[] bytes = new byte[1024];
                int length = 0;
                while((length = inputStream.read(bytes)) != -1) {
                    out.write(bytes,0,length);
                    }
                inputStream.close();
                out.flush();
                out.close();
                        
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            
            return null;
        }
        
        protected void onPostExecute(Void result) {
        }
    }
    
    /**
     * A task for initializing the application's data at first run.
     */
    public class WriteFileInitializationTask extends AsyncTask<Void, Void, Void> {
        /**
         * Copies one bundled file into private storage on first run; the sixth completion starts
         * the config load.
         */
        private Context context;
        private String fileName;
        private MainActivity activity;
        private boolean update;
        private boolean loadAssets;

        /**
         * A task for initializing the products data at the first run of the application.
         * 
         * @param context {@code Context}
         * @param update determines whether the data is then initialized from the server or from local files
         * @param fileName to specify which file asset to duplicate
         * @param loadAssets to determine whether we should call the loadAssets procedure from 
         *          the {@code MainActivity}.
         * @param activity {@code MainActivity} instance whose loadAssets method is called.
         */
        public WriteFileInitializationTask(Context context, boolean update, String fileName, boolean loadAssets, MainActivity activity) {
            this.context = context;
            this.update = update;
            this.fileName = fileName;
            this.loadAssets = loadAssets;
            this.activity = activity;
        }

        /**
         * loadAssets runs before the copy, and only for the task whose flag is set, which in
         * firstTimeInitialization is the config.json task.
         */
        protected Void doInBackground(Void... params) {
            if (loadAssets) {
                this.activity.loadAssets();
            }
            writeAssetToFile(context, fileName);
            return null;
        }

        /**
         * Completions are counted on the main thread; 6 matches the number of tasks
         * firstTimeInitialization starts, so the config load begins only after every asset copy
         * has ended.
         */
        protected void onPostExecute(Void result) {
            
            ProductsApi.firstTimeFilesWritten += 1;
            if (ProductsApi.firstTimeFilesWritten == 6) {
                firstTimeFilesWritten = 0;
                modulesInitialized = 0;
                
                //Set Preference to indicate first time initialization has been completed.
                SharedPreferences prefs = context.getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE);
                // With this preference set, later InitializationTask runs skip the asset copy.
                prefs.edit().putBoolean("firstTimeInitComplete", true).commit();
                
                if (update) {
                    (new ProductsApi()).new DownloadConfigInitializationTask(context).execute();
                } else {
                    (new ProductsApi()).new LoadConfigInitializationTask(context).execute();
                }
            }
        }
    }
    
    /**
     * Reports through isNewData and the SplashActivity callback whether the server has newer data,
     * using the same count-then-date comparison as ifNewDataAvailable.
     */
    public class CheckForNewDataTask extends AsyncTask<Void, Void, Void> 
    {
        private Context context;
        private boolean canDownload;
        private SplashActivity.CheckForNewData checkForNewData;

        /**
         * A task for checking to see if new data is available from the server
         * 
         * @param context
         *            {@code Context}
         */
        public CheckForNewDataTask(Context context, boolean canDownload, SplashActivity.CheckForNewData checkForNewData) {
            // The reset happens on the constructing thread, so isNewData reads false from
            // construction until doInBackground decides.
            isNewData = false;
            this.context = context;
            this.canDownload = canDownload;
            this.checkForNewData = checkForNewData;
        }

        protected Void doInBackground(Void... params) {
            Log.i(TAG, "Checking for New Data.");
            if (!canDownload) {
                isNewData = false;
            } else {
                
                String configStringFromFile = inputConfigFromFile(context, "config.json");
                
                // The bundled config is copied and reread only when no stored copy exists.
                if (configStringFromFile == null) {
                    writeAssetToFile(context, "config.json");
                    configStringFromFile = inputConfigFromFile(context, "config.json");
                }
                
                String configString = downloadConfigJSON("http://catalog.example/cpgdata/config.json");
                try {
                    if (configString == null) {
                        throw new JSONException("No Config");
                    }
                    JSONObject config = new JSONObject(configString);
                    JSONObject configFromFile = new JSONObject(configStringFromFile);
                    JSONArray items = config.getJSONArray("Items");
                    JSONArray itemsFromFile = configFromFile.getJSONArray("Items");

                    int length = items.length();
                    int lengthFromFile = itemsFromFile.length();
                    // Differing item counts count as new data with no date comparison.
                    if (length != lengthFromFile) {
                        isNewData = true;
                        return null;
                    } else {
                        for (int i = 0; i < length; i++) {
                            JSONObject item = items.getJSONObject(i);
                            String name = item.getString("Name");
                            String createdAtString = item.getString("CreatedAt");
                            
                            for (int j = 0; j < lengthFromFile; j++) {
                                JSONObject itemFromFile = itemsFromFile.getJSONObject(j);
                                String namefromFile = itemFromFile.getString("Name");
                                String createdAtStringFile = itemFromFile.getString("CreatedAt");

                                if (name.equals(namefromFile)) {
                                    final Date createdAt = API_DATE_FORMAT.parse(createdAtString);
                                    final Date lastCreatedAt = API_DATE_FORMAT.parse(createdAtStringFile);
                                    
                                    // The first remote item with a strictly later CreatedAt than
                                    // its stored namesake ends the check with true.
                                    if (createdAt.compareTo(lastCreatedAt) > 0) {
                                        isNewData = true;
                                        return null;
                                    } 
                                }
                            }
                        }

                        return null;
                    }
                }   
                catch (JSONException e) {
                    // A failed download, malformed JSON or an unparseable date all report no new
                    // data.
                    isNewData = false;
                } catch (ParseException e) {
                    isNewData = false;
                }
                
            }

            return null;
        }

        protected void onPostExecute(Void result) {

            Log.i(TAG, "Done checking for New Data.  New Data: " + isNewData);
            // Runs on the main thread after doInBackground, so the callback can read isNewData.
            checkForNewData.onDoneChecking();
        }
    }
    
    /**
     * A task for initializing the application's data.
     */
    public class InitializationTask extends AsyncTask<Void, Void, Void> {
        /**
         * Entry point for loading the catalog, choosing among the first-run copy, the download
         * path and the local path.
         */
        private Context context;
        private boolean update;
        private MainActivity activity;

        /**
         * A task for all of the initializations
         * 
         * @param context
         *            {@code Context}
         * @param update
         *            {@code true} if data should be initialized from the server,
         *            {@code false} otherwise
         */
        public InitializationTask(Context context, boolean update, MainActivity activity) {
            this.context = context;
            this.update = update;
            this.activity = activity;
        }

        /**
         * Before first-run copying has completed, the bundled files are copied and update decides
         * the path taken afterward; otherwise update chooses the download or the local task at
         * once. The chosen tasks run on their own, so this task ends before the catalog is loaded.
         */
        protected Void doInBackground(Void... params) {
            
            SharedPreferences prefs = context.getSharedPreferences("IntelAppPreferences", Context.MODE_PRIVATE);
            boolean firstTimeInitializationComplete = prefs.getBoolean("firstTimeInitComplete", false);
            
            if (!firstTimeInitializationComplete) {
                firstTimeInitialization(context, update, this.activity);
            }
            else if (update) {
                (new ProductsApi()).new DownloadConfigInitializationTask(context).execute();
            } else {
                (new ProductsApi()).new LoadConfigInitializationTask(context).execute();
            }
            return null;
        }

        /**
         * Completion is reported by the tasks started above, not here.
         */
        protected void onPostExecute(Void result) {
        }
    }
    
    /**
     * A listener for initialization of the products data.
     */
    public interface OnInitializationListener {
        /**
         * Called when the initialization of data is complete.
         */
        public void onInitializationComplete();
        
        /**
         * Called when the initialization of data fails.
         */
        public void onInitializationFailure(String errorMessage);
    }
}
