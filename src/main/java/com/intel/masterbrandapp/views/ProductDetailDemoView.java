// SKELETON: to be written for real (detail issue)
package com.intel.masterbrandapp.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.intel.masterbrandapp.models.Product;

public class ProductDetailDemoView extends RelativeLayout {
    public ProductDetailDemoView(Context context, Product product) {
        super(context);
    }
}
