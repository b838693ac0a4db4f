/*
 * Turns the store service's XML into Store objects with a pull parser, using ProductsApi's static
 * helpers to read element text and to skip elements it does not use. Each successful or failed
 * parse adds to the same list that getStores returns, so two parses on one instance give the
 * stores of both documents. Failures do not throw: parse returns false and keeps the stores it
 * read before the error.
 */
package com.intel.masterbrandapp.utilities;

import android.util.Xml;

import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.Store;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the store web service's answer: a Members element with a Member element for each store.
 * It reads them as ProductsApi reads its XML.
 */
public class StoresXmlParser {
    /**
     * getStores returns this same list object, not a copy.
     */
    private final List<Store> stores = new ArrayList<Store>();

    /**
     * Reads the stores of the document.
     *
     * @return true when the document was read
     */
    public boolean parse(InputStream in) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // auto-detect the encoding from the stream
            parser.setInput(in, null);
            // nextTag moves past the prolog and whitespace to the first element, and require
            // throws, so parse returns false, when that element is not Members.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "Members");
            while (parser.next() != XmlPullParser.END_TAG) {
                // Text and other non-element events between the members are ignored.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                // Names are matched exactly and case-sensitively, so a "member" element is
                // skipped.
                if (parser.getName().equals("Member")) {
                    stores.add(readStore(parser));
                } else {
                    ProductsApi.skip(parser);
                }
            }
            return true;
        } catch (XmlPullParserException e) {
            // Any stores added before the bad element stay in the list.
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    public List<Store> getStores() {
        return stores;
    }

    /**
     * A repeated child element overwrites the earlier value, and an absent one leaves the Store
     * field as it was.
     */
    private static Store readStore(XmlPullParser parser) throws XmlPullParserException, IOException {
        Store store = new Store();
        // Latitude and longitude are held until the member ends, so they may come in either order;
        // either stays null when its element is missing.
        String latitude = null;
        String longitude = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Name")) {
                store.name = ProductsApi.readText(parser);
            } else if (name.equals("Address1")) {
                store.address1 = ProductsApi.readText(parser);
            } else if (name.equals("Address2")) {
                store.address2 = ProductsApi.readText(parser);
            } else if (name.equals("Address3")) {
                store.address3 = ProductsApi.readText(parser);
            } else if (name.equals("City")) {
                store.city = ProductsApi.readText(parser);
            } else if (name.equals("State")) {
                store.state = ProductsApi.readText(parser);
            } else if (name.equals("Zip")) {
                store.zip = ProductsApi.readText(parser);
            } else if (name.equals("Phone")) {
                store.phoneNumber = ProductsApi.readText(parser);
            } else if (name.equals("Country")) {
                store.country = ProductsApi.readText(parser);
            } else if (name.equals("Latitude")) {
                latitude = ProductsApi.readText(parser);
            } else if (name.equals("Longitude")) {
                longitude = ProductsApi.readText(parser);
            } else {
                ProductsApi.skip(parser);
            }
        }
        store.setLatitudeAndLongitude(latitude, longitude);
        return store;
    }
}
