package com.intel.masterbrandapp.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.intel.masterbrandapp.R;
import com.intel.masterbrandapp.models.Product;
import com.intel.masterbrandapp.models.ProductContent;

/**
 * Contextual view used for the Product Detail page. Displays the demos of a product.
 */
public class ProductDetailDemoView extends RelativeLayout {

    /**
     * Inflates the layout into this view and fills it from the product's demos list.
     */
    public ProductDetailDemoView(Context context, Product mainProduct) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.product_detail_demo_view, this);

        // The content helper fills this container from the product's demos list.
        LinearLayout demoContainer = (LinearLayout)findViewById(R.id.demoContent);
        ProductContent.populateContentContainerFromList(demoContainer, mainProduct.demos, context);
    }
}
