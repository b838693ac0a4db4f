/*
 * Runs the landing screen under a Spanish locale and the family screen under a French one. In
 * Spanish, the first row's name and description come translated, and the analytics geo and locale
 * become emea and es-es. In French, the type name and the family rows, including the #-prefixed
 * group headings, show as published.
 */
package com.intel.masterbrandapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * In a locale with a bundled CMS resource the catalogue texts come translated; in one without,
 * they show as published.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalizationTest {

    @Test
    @Config(qualifiers = "es-rES")
    public void spanishLandingScreen() throws Exception {
        TestSupport.startServer();
        final MainActivity main = TestSupport.startFromSplash().get();
        TestSupport.idleUntil(() -> ProductsApi.isInitialized() && TestSupport.landingList(main).getCount() > 0);

        ListView list = TestSupport.landingList(main);
        // The row is built through the adapter rather than read from the list's children, so the
        // check does not depend on layout. That is why the wait above only needs getCount to be
        // above zero.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Procesadores de sobremesa", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        assertEquals("Procesadores para PC de sobremesa",
                ((TextView) row.findViewById(R.id.descriptionText)).getText().toString());
        // These analytics values are static fields on Utils, set from the locale during startup.
        assertEquals("emea", Utils.googleAnalyticsGeo);
        assertEquals("es-es", Utils.googleAnalyticsLocale);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void localeWithoutResourceShowsCatalogueUntranslated() throws Exception {
        MainActivity activity = BrowseTest.openType("Desktop Processors");

        assertEquals("Desktop Processors", BrowseTest.text(activity.findViewById(R.id.content), R.id.nameText));
        assertEquals(List.of("Desktop Processor 7 Family", "Desktop Processor 5 Family",
                "#Cores", "Core 6", "Core 8", "Core 12",
                "#Use", "Content Creation", "Gaming", "Office"),
                BrowseTest.familyScreen((ExpandableListView) activity.findViewById(R.id.listView)));
    }
}
