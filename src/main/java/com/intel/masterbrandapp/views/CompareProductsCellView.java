package com.intel.masterbrandapp.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.masterbrandapp.CompareProductsFragment;
import com.intel.masterbrandapp.MainActivity;
import com.intel.masterbrandapp.R;
import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.Product;
import com.intel.masterbrandapp.utilities.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One column of the compare screen: a header (a product's image, name and Remove button, or the
 * Add and Edit buttons of the last column) over one row per spec name. The row heights are shared
 * by every column, so that the rows line up across the screen.
 */
public class CompareProductsCellView extends LinearLayout {

    private static List<String> specNames = new ArrayList<String>();
    /**
     * The tallest height seen so far of each row, in pixels.
     */
    private static int[] rowHeights = new int[0];
    private static int columnWidth;

    private final CompareProductsFragment fragment;
    private final ImageView logo;
    private final TextView nameText;
    private final View removeButton;
    private final View addEditButtons;
    private final List<TextView> rows = new ArrayList<TextView>();

    private Product product;
    private int position;

    public CompareProductsCellView(Context context, CompareProductsFragment fragment) {
        super(context);
        this.fragment = fragment;
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.compare_products_cell, this);
        logo = (ImageView) findViewById(R.id.logo);
        nameText = (TextView) findViewById(R.id.nameText);
        removeButton = findViewById(R.id.removeButton);
        removeButton.setOnClickListener(onRemoveClickListener);
        addEditButtons = findViewById(R.id.addEditButtons);
        findViewById(R.id.addButton).setOnClickListener(onAddClickListener);
        findViewById(R.id.editButton).setOnClickListener(onEditClickListener);

        for (int i = 0; i < specNames.size(); i++) {
            TextView row = (TextView) inflater.inflate(R.layout.compare_products_row, this, false);
            // Even rows are striped, as on the detail screen's specs.
            if (i % 2 == 0) {
                row.setBackgroundResource(R.drawable.list_cell);
            }
            addView(row);
            rows.add(row);
        }
    }

    /**
     * Sets the spec names that every column shows a row for, and forgets the row heights of any
     * earlier comparison. Call it before the first column is made.
     */
    public static void initializeClass(Context context, List<String> specNames) {
        CompareProductsCellView.specNames = specNames;
        rowHeights = new int[specNames.size()];
        columnWidth = context.getResources().getDimensionPixelSize(R.dimen.browse_compare_column_width);
    }

    /**
     * Makes this the header column: the spec names, in bold.
     */
    public void setIndexRow() {
        setHeader(false, false);
        for (int i = 0; i < rows.size(); i++) {
            TextView row = rows.get(i);
            row.setTypeface(null, Typeface.BOLD);
            row.setText(ProductsApi.getLocalizedString(specNames.get(i)));
        }
        alignRows();
    }

    /**
     * Makes this the footer column: the Add and Edit buttons over empty rows.
     */
    public void setLastRow() {
        setHeader(false, true);
        for (TextView row : rows) {
            row.setText("");
        }
        alignRows();
    }

    /**
     * Makes this the column of the product, which is at the position in the fragment's list.
     *
     * @return true when one of the rows grew taller than the same row in the columns already
     *         shown, which must then be laid out again
     */
    public boolean setProduct(Product product, int position) {
        this.product = product;
        this.position = position;
        setHeader(true, false);

        nameText.setText(product.name);
        if (product.imageName == null) {
            logo.setImageResource(R.drawable.intel_placeholder);
        }
        else {
            try {
                ((MainActivity) getContext()).getBitmapFromImageCache(logo, Constants.URL_CONTENT_IMAGE_BASE + product.imageName, true);
            } catch (IOException e) {
                logo.setImageResource(R.drawable.intel_placeholder);
                e.printStackTrace();
            }
        }

        for (int i = 0; i < rows.size(); i++) {
            TextView row = rows.get(i);
            row.setTypeface(null, Typeface.NORMAL);
            row.setText(product.getSpecValue(specNames.get(i)));
        }
        return alignRows();
    }

    private void setHeader(boolean isProduct, boolean isLastRow) {
        logo.setVisibility(isProduct ? VISIBLE : GONE);
        nameText.setVisibility(isProduct ? VISIBLE : GONE);
        removeButton.setVisibility(isProduct ? VISIBLE : GONE);
        addEditButtons.setVisibility(isLastRow ? VISIBLE : GONE);
    }

    /**
     * Measures each row at the column's width, keeps the tallest height of each row and gives the
     * rows those heights.
     *
     * @return true when a row was taller here than in any column before
     */
    private boolean alignRows() {
        boolean grew = false;
        int widthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < rows.size(); i++) {
            TextView row = rows.get(i);
            row.measure(widthSpec, heightSpec);
            if (row.getMeasuredHeight() > rowHeights[i]) {
                rowHeights[i] = row.getMeasuredHeight();
                grew = true;
            }
            ViewGroup.LayoutParams params = row.getLayoutParams();
            params.height = rowHeights[i];
            row.setLayoutParams(params);
        }
        return grew;
    }

    private OnClickListener onRemoveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only one confirmation at a time, however many Remove buttons are tapped.
            if (fragment.isDialogShowing()) {
                return;
            }
            fragment.setDialogShowing(true);
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.compare_remove_title)
                    .setMessage(getContext().getString(R.string.compare_remove_prompt, product.name))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.removeProduct(position);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            fragment.setDialogShowing(false);
                        }
                    })
                    .create()
                    .show();
        }
    };

    private OnClickListener onAddClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            fragment.addProducts();
        }
    };

    private OnClickListener onEditClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            fragment.editProducts();
        }
    };
}
