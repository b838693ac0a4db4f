/*
 * Launches the app from the splash screen against the stub server and checks the landing list. The
 * first test runs on a fresh install; the second runs after an earlier launch has copied the data
 * files into private storage. The helper waits both for the products API and for a five-row list.
 * Between two launches, the second test edits one copied module to show that a later start reads
 * that file rather than the assets.
 */
package com.intel.masterbrandapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.intel.masterbrandapp.api.ProductsApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

/**
 * Launch: the splash screen checks for new data and starts MainActivity, whose landing screen
 * lists the product types, from the assets on the first run and from the copied files later.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private static ActivityController<MainActivity> launchFromSplash() throws Exception {
        final ActivityController<MainActivity> main = TestSupport.startFromSplash();
        // Waiting on the row count as well as on isInitialized keeps the assertions from reading a
        // list that is still being filled.
        TestSupport.idleUntil(() -> ProductsApi.isInitialized() && TestSupport.landingList(main.get()).getChildCount() == 5);
        return main;
    }

    private static String rowName(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.nameText)).getText().toString();
    }

    @Test
    public void firstRunCopiesAssetsAndListsTypes() throws Exception {
        ListView list = TestSupport.landingList(launchFromSplash().get());

        // The preference flag and the two files in private storage together show that the
        // first-run copy from the assets took place.
        assertTrue(context.getSharedPreferences("IntelAppPreferences", 0).getBoolean("firstTimeInitComplete", false));
        assertTrue(context.getFileStreamPath("config.json").isFile());
        assertTrue(context.getFileStreamPath("Intel%20Security.json").isFile());
        assertEquals("Desktop Processors", rowName(list, 0));
        TextView description = (TextView) list.getChildAt(0).findViewById(R.id.descriptionText);
        assertTrue(description.getText().length() > 0);
    }

    @Test
    public void laterStartReadsCopiedFiles() throws Exception {
        // The first launch does the copy. Destroying it before the edit means the next launch
        // builds a fresh activity that reads the files again.
        launchFromSplash().pause().stop().destroy();

        // Change a copied module: the next start must show what the private file holds.
        File module = context.getFileStreamPath("Intel%20Security.json");
        String json = new String(java.nio.file.Files.readAllBytes(module.toPath()), "UTF-8");
        FileWriter writer = new FileWriter(module);
        // The pattern allows whitespace around the colon and renames only the first Name that
        // equals Security Software.
        writer.write(json.replaceFirst("\"Name\"\\s*:\\s*\"Security Software\"", "\"Name\":\"Security Edited\""));
        writer.close();

        ListView list = TestSupport.landingList(launchFromSplash().get());
        boolean found = false;
        // Every row is scanned because the edited type's position in the list is not pinned down
        // here.
        for (int i = 0; i < list.getChildCount(); i++) {
            found |= rowName(list, i).equals("Security Edited");
        }
        assertTrue(found);
    }
}
