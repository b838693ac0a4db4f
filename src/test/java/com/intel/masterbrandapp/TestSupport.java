package com.intel.masterbrandapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.intel.masterbrandapp.api.ProductsApi;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the tests share: waiting for the app's background work, and starting MainActivity until
 * its landing list has loaded.
 */
public final class TestSupport {
    private static final long TIMEOUT_MS = 20000;

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds; fails after a timeout.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Starts MainActivity as its launcher would and waits until the landing list shows the
     * product types.
     */
    public static ActivityController<MainActivity> launchMain() throws Exception {
        freshStart();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> ProductsApi.isInitialized() && landingList(controller.get()).getCount() > 0);
        return controller;
    }

    /**
     * Puts back what an earlier test left in ProductsApi's static fields, as a fresh start of the
     * app has them: not initialized, and no newer data seen.
     */
    static void freshStart() {
        ProductsApi.resetInitializedState();
        ProductsApi.isNewData = false;
    }

    /**
     * Starts the stub content server (once per JVM).
     */
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Starts SplashActivity as the launcher would, then the MainActivity that it starts once it
     * has checked for new data.
     */
    public static ActivityController<MainActivity> startFromSplash() throws Exception {
        freshStart();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static ListView landingList(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }
}
