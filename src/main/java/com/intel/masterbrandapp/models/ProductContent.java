package com.intel.masterbrandapp.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.intel.masterbrandapp.MainActivity;
import com.intel.masterbrandapp.R;
import com.intel.masterbrandapp.api.ProductsApi;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The model entity for one piece of content
 */
public class ProductContent implements Comparable<ProductContent> {
	
	private static final String TAG = ProductContent.class.getPackage().getName();

	/**
	 * Possible values for the type field
	 */
	public static final int TYPE_MEDIA = 1;
	public static final int TYPE_BUTTON = 2;
	public static final int TYPE_TEXT = 3;
	
	public String text;
	public String url;
	public int rank;
	public int type;
	public int typeValue;
	
	{
		typeValue = -1; // give a value of -1 so we
						// can test this easily
	}
	
	@Override
	public int compareTo(final ProductContent another) {
		return another.rank == this.rank ? 0 : another.rank > this.rank ? 
				-1 : 1;
	}

	/**
	 * Adds views for the given content to a container.
	 * The kind of view added depends on the content type.
	 * 
	 * @param linearLayout a LinearLayout object that should be used to place the contents on.
	 * @param contentList a list of all of the content that needs to be added to the layout.
	 * @param context the context used to open videos
	 */
	public static void populateContentContainerFromList(final LinearLayout linearLayout,
			final List<ProductContent> contentList, final Context context) {
		// Get an inflater for the container
		LayoutInflater layoutInflater = LayoutInflater.from(linearLayout.getContext());
		
		// Get some styling information from the layout
		final int padBottom = linearLayout.getContext().getResources().
				getDimensionPixelSize(R.dimen.default_padding);
		
		LinearLayout.LayoutParams linearLayoutParams;
		TextView myTextView;
		FrameLayout myFrameLayout;
		RelativeLayout mVideoLayout;
		
		// add on each of the Views depending on the Content Type
		for (ProductContent pc : contentList) {

			switch (pc.type) {
				case TYPE_MEDIA:
					// if the media is image or video add on either an Image View or a Video View
					if (pc.typeValue == 0) {
						// create an image view
						final ImageView myImageView = (ImageView) layoutInflater.inflate(
								R.layout.product_content_media, linearLayout, false);
						// get the image here
						myImageView.setAdjustViewBounds(true);
						try {
							((MainActivity) linearLayout.getContext()).getBitmapFromImageCache(myImageView, pc.url, false);
						} catch (IOException e) {
							myImageView.setImageResource(R.drawable.intel_placeholder);
						}

						// set the padding
						linearLayoutParams = (LinearLayout.LayoutParams) myImageView.getLayoutParams();
						linearLayoutParams.bottomMargin = padBottom;

						// add it to the linear layout
						if (myImageView != null) {
							linearLayout.addView(myImageView);
						}
						
					} else {
						// create video view
						mVideoLayout = (RelativeLayout) layoutInflater.inflate(R.layout.product_content_media_video, linearLayout, false);

        				mVideoLayout.setTag(pc);
        				mVideoLayout.setOnClickListener(new View.OnClickListener(){
    			 			public void onClick(final View v){
    				        	ProductContent pc = (ProductContent) v.getTag();
    				        	String[] tempArray = pc.url.split("/");
    				        	String updatedKey=tempArray[tempArray.length-1]; //just the file name

    		    		       Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    		    		       String dirPath = context.getFilesDir().getPath();
    		    		       File file= new File(dirPath, updatedKey);
    		    		       Uri data = Uri.fromFile(file);
    		    		       intent.setDataAndType(data,"video/mp4");
    		    		       context.startActivity(intent);
    		    		       
    			 			}
    	        		});

						// set the padding
						linearLayoutParams = (LinearLayout.LayoutParams) mVideoLayout.getLayoutParams();
						linearLayoutParams.bottomMargin = padBottom;
						// add it to the linear layout
						if (mVideoLayout != null) {
							linearLayout.addView(mVideoLayout);
						}
					}
					break;
				case TYPE_BUTTON:
					if("Time is Money".equalsIgnoreCase(pc.text)) {
						myFrameLayout = (FrameLayout)layoutInflater.inflate(
								R.layout.time_is_money_button, linearLayout, false);
						
						// set the padding
						linearLayoutParams = (LinearLayout.LayoutParams) myFrameLayout.getLayoutParams();
						linearLayoutParams.bottomMargin = padBottom;

						// add it to the linear layout
						if (myFrameLayout != null) {
							linearLayout.addView(myFrameLayout);
						}
					} else {
						// create a button view
						final Button myButtonView = (Button) layoutInflater.inflate(
								R.layout.product_content_button, linearLayout, false);
						myButtonView.setText(pc.text);
						
						myButtonView.setText(ProductsApi.getLocalizedString(pc.text));
						
						// Set the tags so that these buttons can be used on the respective listeners
						myButtonView.setTag(pc.url);
						
						// set the padding
						linearLayoutParams = (LinearLayout.LayoutParams) myButtonView.getLayoutParams();
						linearLayoutParams.bottomMargin = padBottom;
						
						// add it to the linear layout
						if (myButtonView != null) {
							linearLayout.addView(myButtonView);
						}
					}
					break;
				case TYPE_TEXT:
					// create a text view
					myTextView = (TextView) layoutInflater.inflate(
							R.layout.product_content_text, linearLayout, false);
					myTextView.setText(pc.text);
					
					if (ProductsApi.islocalizedDataAvailable == true){
						myTextView.setText(ProductsApi.getLocalizedString(pc.text));
					}
					
					// set the padding
					linearLayoutParams = (LinearLayout.LayoutParams) myTextView.getLayoutParams();
					linearLayoutParams.bottomMargin = padBottom;
					// add it to the linear layout
					if (myTextView != null) {
						linearLayout.addView(myTextView);
					}
					break;
				default:
					break;
			}

			
		}
		
	}
	
	public void clearFields() {
		text = "";
		url = "";
		rank = 0;
		type = 0;
		typeValue = 0;
	}
	
}
