/*
 * Publishes a newer copy of the bundled data to the content server before each test, then starts
 * the app from the splash screen and answers its download question. The edited files go into a
 * temporary folder, which the stub.publish property makes live. After each test that property is
 * cleared, together with stub.down, which makes the server stop answering. Each test waits until
 * ProductsApi is initialized and the landing list shows five types. It then tells downloaded from
 * bundled data by the Mini PC count, the demo video file and the cached type image.
 */
package com.intel.masterbrandapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.intel.masterbrandapp.api.ProductsApi;
import com.intel.masterbrandapp.models.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * With newer data on the content server, a start offers it; Yes downloads it, No and
 * Updates off keep the bundled data.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    /**
     * Name of the Mini PC module file, used both on the server and as the app's stored copy.
     */
    private static final String MINI_PC_MODULE = "Intel\u00ae%20NUC.json";

    @Rule
    public TemporaryFolder publish = new TemporaryFolder();
    /**
     * Folder of the bundled data, from the stub.assets property; the published files are edited
     * copies of it.
     */
    private final File assets = new File(System.getProperty("stub.assets"));
    /**
     * Bytes of the published type image, kept to compare with the copy the app caches.
     */
    private byte[] newImage;

    /** Publishes config.json two and a half hours later (past noon), one more Mini PC and a new type image. */
    @Before
    public void publishNewerData() throws Exception {
        TestSupport.startServer();
        // Media must exist before the image is written into it.
        new File(publish.getRoot(), "Media").mkdir();
        // The later time in config.json is what makes the served data newer than the bundled one.
        Files.writeString(publish.getRoot().toPath().resolve("config.json"),
                read("config.json").replace("T10:00", "T12:30"));
        // Puts product 512, Mini PC 10, at the head of the Products array, so after a download it
        // is the first Mini PC.
        Files.writeString(publish.getRoot().toPath().resolve(MINI_PC_MODULE), read(MINI_PC_MODULE)
                .replace("\"Products\": [", "\"Products\": [{\"Id\": \"512\", \"Name\": \"Mini PC 10\"},"));
        // Another type's image serves as the new one, so its bytes can be compared after the
        // download.
        newImage = Files.readAllBytes(new File(assets, "Media/dp_type.png").toPath());
        Files.write(publish.getRoot().toPath().resolve("Media/nuc_type.png"), newImage);
        // Points the server at the folder once all the files are in place.
        System.setProperty("stub.publish", publish.getRoot().getPath());
    }

    @After
    public void unpublish() {
        // Clearing both keeps the newer data and the down server from reaching the next test.
        System.clearProperty("stub.publish");
        System.clearProperty("stub.down");
    }

    @Test
    public void yesDownloadsAndStoresTheNewerData() throws Exception {
        final MainActivity main = TestSupport.startFromSplash().get();
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five types on the landing list mean the data has loaded again after the download.
        TestSupport.idleUntil(() -> ProductsApi.isInitialized() && TestSupport.landingList(main).getCount() == 5);

        assertEquals("Mini PC 10", miniPcs().get(0).name);
        assertEquals(main.getString(R.string.msg_Download_Complete), ShadowToast.getTextOfLatestToast());
        // The image is cached under intel/ in the cache folder with exactly its published bytes.
        assertArrayEquals(newImage, Files.readAllBytes(new File(main.getCacheDir(), "intel/nuc_type.png").toPath()));
        assertTrue(main.getFileStreamPath("demo.mp4").isFile());
        // Polled rather than read once, as the stored module file may be written after the list is
        // shown.
        TestSupport.idleUntil(() -> new String(Files.readAllBytes(main.getFileStreamPath(MINI_PC_MODULE).toPath()),
                StandardCharsets.UTF_8).contains("Mini PC 10"));
    }

    @Test
    public void noLoadsTheBundledData() throws Exception {
        MainActivity main = TestSupport.startFromSplash().get();
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertBundledDataLoaded(main);
    }

    @Test
    public void updatesOffGivesNoPrompt() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Turns updates off before the start, so the splash screen must ask nothing.
        settings.findViewById(R.id.updatesToggle).performClick();

        MainActivity main = TestSupport.startFromSplash().get();
        // Only progress dialogs may have been shown, none asking to download.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof ProgressDialog);
        }
        assertBundledDataLoaded(main);
    }

    /**
     * The content server stops answering once the prompt shows: Yes keeps the catalogue and its
     * translation, and a later start without the server still shows both.
     */
    @Test
    @Config(qualifiers = "es-rES")
    public void yesWhileTheServerIsDownKeepsTheLocalData() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.startFromSplash();
        AlertDialog prompt = prompt();
        // Set after the question shows, so the check for newer data succeeded but the download
        // cannot reach the server.
        System.setProperty("stub.down", "true");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSpanishCatalogue(controller.get());

        controller.pause().stop().destroy();
        // stub.down is still set, so this start also runs without the server and must show the
        // local data.
        assertSpanishCatalogue(TestSupport.startFromSplash().get());
    }

    private static void assertSpanishCatalogue(final MainActivity main) throws Exception {
        TestSupport.idleUntil(() -> ProductsApi.isInitialized() && TestSupport.landingList(main).getCount() == 5);
        ListView list = TestSupport.landingList(main);
        View row = list.getAdapter().getView(0, null, list);
        // The first type's Spanish name shows that the translation was kept under the es-rES
        // locale.
        assertEquals("Procesadores de sobremesa", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
    }

    private static AlertDialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A ProgressDialog as the latest dialog means no question was asked.
        assertFalse("no download prompt", dialog instanceof ProgressDialog);
        return (AlertDialog) dialog;
    }

    private void assertBundledDataLoaded(final MainActivity main) throws Exception {
        TestSupport.idleUntil(() -> ProductsApi.isInitialized() && TestSupport.landingList(main).getCount() == 5);
        // Only the bundled Mini PC, without the published one, and no demo video downloaded.
        assertEquals(1, miniPcs().size());
        assertFalse(main.getFileStreamPath("demo.mp4").exists());
    }

    private static List<Product> miniPcs() {
        // Type id 51 holds the Mini PCs, read from ProductsApi's current data.
        return ProductsApi.getProducts("51");
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(assets, name).toPath()), StandardCharsets.UTF_8);
    }
}
