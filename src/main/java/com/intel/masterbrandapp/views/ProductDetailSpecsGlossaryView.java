/*
 * Shows a product's name and a scrolling list of its specifications, each row with a localized
 * name and description. An inner adapter reads the product's specifications list directly, so rows
 * reflect that list whenever the ListView asks for them. Tapping the info button asks the owning
 * ProductDetailFragment to swap views with code 2, where the specs table view uses 3.
 */
package com.intel.masterbrandapp.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.intel.masterbrandapp.ProductDetailFragment;
import com.intel.masterbrandapp.R;
import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.Product;
import com.intel.masterbrandapp.models.ProductSpecification;

/**
 * Contextual view used for the Product Detail page. Displays a list of specs definitions.
 */
public class ProductDetailSpecsGlossaryView extends RelativeLayout {

    private Product product;
    private ProductDetailFragment frag;
    private LayoutInflater inflater;
    
    /**
     * Field initializers run before the constructor body, so this listener already exists when it
     * is attached to the info button.
     */
    private OnClickListener onInfoButtonClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            frag.viewSpecGlossarySwapper(2);
        }
    };
    
    public ProductDetailSpecsGlossaryView(Context context, Product p, ProductDetailFragment frag) {
        super(context);
        product = p;
        this.frag = frag;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.product_detail_specs_glossary_view, this);
        
        TextView title = (TextView)findViewById(R.id.nameText);
        title.setText(p.name);
        
        ImageView testButton = (ImageView)findViewById(R.id.infoButton);
        testButton.setOnClickListener(onInfoButtonClickListener);
        
        ListView listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(new Adapter());
    }
    
    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null specifications list throws here; an empty one simply shows no rows.
            return product.specifications.size();
        }

        @Override
        public ProductSpecification getItem(int position) {
            return product.specifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every text below is set on each call to clear what a
            // previous row left behind.
            if(convertView == null) {
                // Not attached to the parent: the ListView adds the returned row itself.
                convertView = inflater.inflate(R.layout.product_detail_spec_definition, parent, false);
            }
            
            ProductSpecification spec = getItem(position);
            
            //Spec Name
            TextView title = (TextView)convertView.findViewById(R.id.nameText);
            title.setText(spec.name);

            TextView description = (TextView)convertView.findViewById(R.id.descriptionText);
            description.setText(spec.description);
            
            title = (TextView)convertView.findViewById(R.id.nameText);
        	// The localized name and description overwrite the raw values set just above, so only
        	// these show.
        	title.setText(ProductsApi.getLocalizedString(spec.name));

        	description = (TextView)convertView.findViewById(R.id.descriptionText);
        	description.setText(ProductsApi.getLocalizedString(spec.description));            

            return convertView;
        }
    }
}
