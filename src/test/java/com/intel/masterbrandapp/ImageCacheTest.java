/*
 * Checks how MainActivity loads images that are not yet cached. A temporary folder, published
 * through the stub.publish property, holds one image copied from the bundled assets, and the test
 * asks for that image and for one the server lacks. Both views show the placeholder at first. Once
 * the AsyncTask pool drains, the found image is shown and written to the cache directory, while
 * the missing one keeps the placeholder and leaves no cache file.
 */
package com.intel.masterbrandapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Images that are not in the cache: downloaded from the content server's media folder and shown;
 * one that the server does not have keeps the placeholder, and nothing is cached for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {
    @Rule
    public TemporaryFolder publish = new TemporaryFolder();

    @After
    public void unpublish() {
        // The property is removed after each test so that the folder, which the TemporaryFolder
        // rule deletes, stays published for no later test.
        System.clearProperty("stub.publish");
    }

    @Test
    public void missingImagesAreDownloadedOrKeepThePlaceholder() throws Exception {
        TestSupport.startServer();
        File bundled = new File(System.getProperty("stub.assets"), "Media/dp_type.png");
        // A byte-for-byte copy of a bundled image lets the cached file's size be compared with the
        // bundled file's length.
        Files.copy(bundled.toPath(), new File(publish.newFolder("Media"), "fresh.png").toPath());
        System.setProperty("stub.publish", publish.getRoot().getPath());
        final MainActivity main = TestSupport.launchMain().get();

        final ImageView fresh = new ImageView(main);
        ImageView missing = new ImageView(main);
        main.getBitmapFromImageCache(fresh, "http://images.example/media/fresh.png", true);
        main.getBitmapFromImageCache(missing, "missing.png", false);
        // This is checked before any looper idle, so the placeholder must be set at once, while
        // the download is still pending.
        assertEquals(R.drawable.intel_placeholder, shadowOf(fresh.getDrawable()).getCreatedFromResId());

        final ThreadPoolExecutor downloads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool is cast because its active and queued counts are not on the Executor interface.
        // The wait ends only when no task is running or queued and the placeholder has been
        // replaced.
        TestSupport.idleUntil(() -> downloads.getActiveCount() == 0 && downloads.getQueue().isEmpty()
                && shadowOf(fresh.getDrawable()).getCreatedFromResId() != R.drawable.intel_placeholder);
        assertEquals(bundled.length(), new File(main.getCacheDir(), "intel/fresh.png").length());
        assertEquals(ImageView.ScaleType.FIT_CENTER, fresh.getScaleType());
        assertEquals(R.drawable.intel_placeholder, shadowOf(missing.getDrawable()).getCreatedFromResId());
        assertFalse(new File(main.getCacheDir(), "intel/missing.png").exists());
    }
}
