/*
 * Plays the host's part in a Robolectric test: it starts the stub server, resolves the package's
 * launch intent to an activity class and creates that activity, then waits for the activity it
 * starts and creates that one too. Once the landing list has children, it prints every visible
 * non-empty text in the window and draws the window into a PNG. The order is fixed: the server
 * runs before any activity is created, and the second activity is known only after the first has
 * started it.
 */
package com.intel.masterbrandapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start: does the host's part, as Android would. It starts the stub server, launches the
 * app's launcher activity, then the activity that it starts, until the landing screen has loaded;
 * it prints the texts on screen and writes a PNG of it (target/landing.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        StubServer.start();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        final Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // A lambda can capture only effectively final locals, so the intent it finds is handed out
        // through this one-element array.
        final Intent[] next = new Intent[1];
        // Each getNextStartedActivity call takes the next queued intent off the shadow, so the
        // found intent is kept in next[0] and not asked for again.
        TestSupport.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Class<? extends Activity> started = Class.forName(next[0].getComponent().getClassName())
                .asSubclass(Activity.class);
        final Activity main = Robolectric.buildActivity(started, next[0]).setup().get();
        // The cast assumes the started activity is MainActivity; any other class throws
        // ClassCastException.
        TestSupport.idleUntil(() -> TestSupport.landingList((MainActivity) main).getChildCount() > 0);

        View root = main.getWindow().getDecorView();
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        File png = new File("target/landing.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + png);
    }

    /**
     * Walks the tree depth first and prints parents before children; an INVISIBLE or GONE view
     * returns at once, which hides its whole subtree too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
