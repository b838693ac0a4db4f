/*
 * Renders a product's name and its specifications as a fixed table, built once in the constructor
 * rather than through an adapter. Each spec gets a row from the cell layout with a localized name
 * and its raw value, appended in list order. Even rows are striped and the last row's bottom
 * divider is hidden. The info button asks the owning fragment to swap views with code 3.
 */
package com.intel.masterbrandapp.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.intel.masterbrandapp.ProductDetailFragment;
import com.intel.masterbrandapp.R;
import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.Product;
import com.intel.masterbrandapp.models.ProductSpecification;

/**
 * Contextual view used for the Product Detail page. Displays the specifications of a product.
 */
public class ProductDetailSpecsView extends RelativeLayout {

    private Product product;
    private ProductDetailFragment frag;
    private LayoutInflater inflater;
    
    private OnClickListener onInfoButtonClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            frag.viewSpecGlossarySwapper(3);
        }
    };
    
    public ProductDetailSpecsView(Context context, Product p, ProductDetailFragment frag) {
        super(context);
        product = p;
        this.frag = frag;
        inflater = LayoutInflater.from(context);
        
        inflater.inflate(R.layout.product_detail_specs_view, this);
        
        TextView title = (TextView)findViewById(R.id.nameText);
        title.setText(p.name);
        
        View infoButton = findViewById(R.id.infoButton);
        infoButton.setOnClickListener(onInfoButtonClickListener);
        
        // Must follow the inflate and the inflater assignment, as it looks up the table and
        // inflates cells.
        setupSpecs();
    }
    
    private void setupSpecs() {
        LinearLayout specsTable = (LinearLayout)findViewById(R.id.specsTable);

        int count = product.specifications.size();
        for(int i = 0; i < count; i++) {
            ProductSpecification ps = product.specifications.get(i);
            // The table supplies layout params, but the cell is not attached until addView, after
            // it is filled.
            View cellView = inflater.inflate(R.layout.product_detail_specs_cell, specsTable, false);
            
            TextView nameText = (TextView)cellView.findViewById(R.id.specName);
            nameText.setText(ps.name);
            
            nameText = (TextView)cellView.findViewById(R.id.specName);
            nameText.setText(ProductsApi.getLocalizedString(ps.name));

            TextView valueText = (TextView)cellView.findViewById(R.id.specValue);
            valueText.setText(ps.value);
            
            // Indexes 0, 2 and 4 get the list_cell background while 1 and 3 keep the cell layout's
            // own, which stripes the table.
            if(i % 2 == 0) {
                int resId = R.drawable.list_cell;
                cellView.setBackgroundResource(resId);
            }
            
            // With three specs only index 2 hides its divider; an empty list adds no rows at all.
            if(i == count - 1) {
                cellView.findViewById(R.id.bottomDivider).setVisibility(View.INVISIBLE);
            }
            
            specsTable.addView(cellView);
        }
    }
}
