/*
 * Builds the product detail panel for one product, inflating its layout into itself and filling it
 * entirely in the constructor. The image is requested by address through the hosting
 * MainActivity's image cache. The placeholder drawable is shown instead when the image name is
 * null or the lookup throws. The name, the localized description and a content list filled by
 * ProductContent complete the panel.
 */
package com.intel.masterbrandapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.intel.masterbrandapp.MainActivity;
import com.intel.masterbrandapp.R;
import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.Product;
import com.intel.masterbrandapp.models.ProductContent;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Contextual view used for the Product Detail Page
 */
public class ProductDetailProductView extends RelativeLayout {
    private FrameLayout timeIsMoney;
    private Product product;
    
    public ProductDetailProductView(Context context, Product mainProduct) {
        this(context, null, mainProduct);
    }

    public ProductDetailProductView(Context context, AttributeSet attrs, Product mainProduct) {
        this(context, attrs, 0, mainProduct);
    }

    public ProductDetailProductView(Context context, AttributeSet attrs, int defStyle, Product mainProduct) {
        super(context, attrs, defStyle);
        product = mainProduct;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root makes the layout's views its children, which every
        // findViewById call below relies on.
        inflater.inflate(R.layout.product_detail_product_view, this);
        
        //Set the main product image.
        ImageView mImage = (ImageView)findViewById(R.id.productLogo);
        
        if(mainProduct.imageName == null){
        	mImage.setImageResource(R.drawable.intel_placeholder);
        }else{
	        String baseImageURL = "http://images.example/media/";
	        String imageName = mainProduct.imageName;    
	        // Plain concatenation: the base already ends in a slash, so an image name such as
	        // "cpu.png" is appended as is, with nothing escaped.
	        String imageURL = baseImageURL + imageName;
	
	        // The cast throws ClassCastException for any context that is not a MainActivity, and
	        // neither catch block handles that.
	        try {
	            // get product image from the image cache
	            ((MainActivity)context).getBitmapFromImageCache(mImage, imageURL, true);
	        }
	        catch (MalformedURLException e) {
	        	// A failed lookup is only printed, so construction still finishes. The placeholder
	        	// goes on the product image.
	            mImage.setImageResource(R.drawable.intel_placeholder);
	            
	            e.printStackTrace();
	        }
	        catch (IOException e) {
	            mImage.setImageResource(R.drawable.intel_placeholder);
	            
	            e.printStackTrace();
	        }
        }
        
        //Product Name
        TextView title = (TextView)findViewById(R.id.nameText);
        title.setText(mainProduct.name);
        
        //Product Description
        if(mainProduct.description != null) {
        	TextView tview = (TextView)findViewById(R.id.specs);
            tview.setText(mainProduct.description);
        	// The localized text replaces the raw description set above; a null description leaves
        	// the layout's own text in place.
        	String text = ProductsApi.getLocalizedString(mainProduct.description);
        	
            tview.setText("");
            tview.setText(text);
        }
        
        LinearLayout contentContainer = (LinearLayout)findViewById(R.id.productDetailContent);
        ProductContent.populateContentContainerFromList(contentContainer, mainProduct.contents, context); 
    }

}
