// SKELETON: to be written for real (locate issue)
package com.intel.masterbrandapp.utilities;

import com.intel.masterbrandapp.models.Store;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StoresXmlParser {
    public boolean parse(InputStream in) {
        return false;
    }

    public List<Store> getStores() {
        return new ArrayList<Store>();
    }
}
