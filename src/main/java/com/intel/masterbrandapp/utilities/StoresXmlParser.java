package com.intel.masterbrandapp.utilities;

import android.util.Xml;

import com.intel.masterbrandapp.models.Store;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the store web service's answer: a Members element with a Member element for each store.
 */
public class StoresXmlParser {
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
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "Members");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("Member")) {
                    stores.add(readStore(parser));
                } else {
                    skip(parser);
                }
            }
            return true;
        } catch (XmlPullParserException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    public List<Store> getStores() {
        return stores;
    }

    private static Store readStore(XmlPullParser parser) throws XmlPullParserException, IOException {
        Store store = new Store();
        String latitude = null;
        String longitude = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Name")) {
                store.name = readText(parser);
            } else if (name.equals("Address1")) {
                store.address1 = readText(parser);
            } else if (name.equals("Address2")) {
                store.address2 = readText(parser);
            } else if (name.equals("Address3")) {
                store.address3 = readText(parser);
            } else if (name.equals("City")) {
                store.city = readText(parser);
            } else if (name.equals("State")) {
                store.state = readText(parser);
            } else if (name.equals("Zip")) {
                store.zip = readText(parser);
            } else if (name.equals("Phone")) {
                store.phoneNumber = readText(parser);
            } else if (name.equals("Country")) {
                store.country = readText(parser);
            } else if (name.equals("Latitude")) {
                latitude = readText(parser);
            } else if (name.equals("Longitude")) {
                longitude = readText(parser);
            } else {
                skip(parser);
            }
        }
        store.setLatitudeAndLongitude(latitude, longitude);
        return store;
    }

    /**
     * The text of the element at the parser, which is left at the element's end tag.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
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
}
