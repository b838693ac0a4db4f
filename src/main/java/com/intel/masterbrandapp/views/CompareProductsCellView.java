// SKELETON: to be written for real (compare issue)
package com.intel.masterbrandapp.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.intel.masterbrandapp.CompareProductsFragment;
import com.intel.masterbrandapp.models.Product;

import java.util.List;

public class CompareProductsCellView extends LinearLayout {
    public CompareProductsCellView(Context context, CompareProductsFragment fragment) {
        super(context);
    }

    public static void initializeClass(Context context, List<String> specNames) {
    }

    public void setIndexRow() {
    }

    public void setLastRow() {
    }

    public boolean setProduct(Product product, int position) {
        return false;
    }
}
