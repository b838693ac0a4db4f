// SKELETON: to be written for real (locate issue)
package com.intel.masterbrandapp.views;

import android.content.Context;
import android.widget.ListView;

import com.intel.masterbrandapp.models.Store;

import java.util.List;

public class LocateListView extends ListView {
    public LocateListView(Context context) {
        super(context);
    }

    public void setStores(List<Store> stores) {
    }
}
