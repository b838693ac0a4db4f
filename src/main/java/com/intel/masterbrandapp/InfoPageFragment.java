/*
 * Displays one info page chosen by id. initFragmentWithId must run first and store the id, because
 * onCreateView fetches the page from ProductsApi with it. onCreateView then sets the localized
 * page name as the title and fills a container with the page's content items.
 */
package com.intel.masterbrandapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.InfoPage;
import com.intel.masterbrandapp.models.ProductContent;

public class InfoPageFragment extends BaseFragment {
    private String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_page_fragment, container, false);

        // Populate the content
        InfoPage infoPage = ProductsApi.getInfoPage(id);

        TextView nameField = (TextView)view.findViewById(R.id.nameText);
        // This raw name is overwritten just below by its localized form.
        nameField.setText(infoPage.name);

        // Set localized values
        nameField.setText(ProductsApi.getLocalizedString(infoPage.name));

        // Add all content
        LinearLayout infoPageContainer = (LinearLayout)view.findViewById(R.id.infoPageContent);
        // The helper builds views for every content item and adds them to the container, in the
        // activity's context.
        ProductContent.populateContentContainerFromList(infoPageContainer, infoPage.productContents, getActivity());

        return view;
    }

    /**
     * For example "x:42" keeps "42". An id with no colon makes the split return one element and
     * index 1 throws, and with extra colons only the second segment is kept.
     */
    @Override
    public void initFragmentWithId(String id) {
        // The incoming ID has the form "<prefix>:<id>"; keep the part after the colon
        this.id = id.split(":")[1];
    }
}
