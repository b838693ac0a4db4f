package com.intel.masterbrandapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Menu: its Products, Locate and Settings buttons move between the screens, and the result codes
 * that the activities pass (RESULT_RETURN_TO_LANDING home, RESULT_SHOW_MAP locate) take MainActivity where they say.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.settingsButton).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_FROM_MAIN, started.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        // The menu key shows the menu there
        settings.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(settings.findViewById(R.id.menuView).isShown());
        return settings;
    }

    @Test
    public void menuButtonsMoveBetweenScreens() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.launchMain();
        MainActivity main = controller.get();

        // Locate opens the store locator
        main.findViewById(R.id.locateButton).performClick();
        assertEquals(LocateActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Settings' Locate closes Settings with RESULT_SHOW_MAP, and MainActivity opens the locator
        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.locateButton).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(LocateActivity.RESULT_SHOW_MAP, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(settings.getIntent(), LocateActivity.RESULT_SHOW_MAP, null);
        assertEquals(LocateActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Settings' Products closes Settings with RESULT_RETURN_TO_LANDING: back on MainActivity, the landing screen
        main.onTimeIsMoneyClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        settings = openSettings(main);
        settings.findViewById(R.id.productsButton).performClick();
        assertEquals(MainActivity.RESULT_RETURN_TO_LANDING, shadowOf(settings).getResultCode());
        controller.pause();
        shadowOf(main).receiveResult(settings.getIntent(), MainActivity.RESULT_RETURN_TO_LANDING, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // MainActivity's own Products button returns to the landing screen too
        main.onTimeIsMoneyClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.productsButton).performClick();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LandingScreenFragment);
    }
}
