package com.intel.masterbrandapp.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.intel.masterbrandapp.LocateActivity;
import com.intel.masterbrandapp.R;
import com.intel.masterbrandapp.models.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the stores found, with name and address; a tap on a row opens the store's detail.
 */
public class LocateListView extends ListView {
    private List<Store> stores = new ArrayList<Store>();

    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return stores.size();
        }

        public Store getItem(int position) {
            return stores.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.locate_list_cell, parent, false);
            }
            bindStore(row, getItem(position));
            return row;
        }
    };

    public LocateListView(Context context) {
        super(context);
        // The list lies over the map, which must not show through
        setBackgroundResource(android.R.color.white);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((LocateActivity) getContext()).showDetailForStore(position);
            }
        });
    }

    public void setStores(List<Store> stores) {
        this.stores = stores;
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the store's name and address in a view of the locate_list_cell layout.
     */
    static void bindStore(View cell, Store store) {
        ((TextView) cell.findViewById(R.id.storeNameText)).setText(store.name);
        ((TextView) cell.findViewById(R.id.storeAddressText)).setText(store.address1 + "\n" + store.city + ", " + store.state + " " + store.zip);
    }
}
