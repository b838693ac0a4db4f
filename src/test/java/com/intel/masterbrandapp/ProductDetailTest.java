/*
 * Launches MainActivity before each test and opens product detail fragments directly by product
 * id, then drives the tabs, info buttons, content rows and calculator. The detail's content
 * container holds the product, specs, glossary and demo panes in that order. assertShown checks
 * that only the expected pane is visible. click idles the main looper after each click so fragment
 * changes land before the next assertion. The text and withText helpers find views by id and child
 * path, or by label.
 */
package com.intel.masterbrandapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Product detail: tabs, glossary, contents, info page and the Time is Money
 * calculator, on the bundled catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.launchMain().get();
    }

    @Test
    public void tabsShowProductSpecsGlossaryAndDemo() throws Exception {
        // Product 111 has a demo, so it gets three tabs, and the first tab starts selected.
        ViewGroup content = openDetail("111");
        View fragmentView = current().getView();
        assertEquals("Desktop Processors - Desktop Processor 7 Family", text(fragmentView, R.id.nameText));
        ViewGroup tabs = (ViewGroup) fragmentView.findViewById(R.id.segmentedRadioView);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Demo", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        View product = content.getChildAt(0);
        View specs = content.getChildAt(1);
        View glossary = content.getChildAt(2);
        View demo = content.getChildAt(3);
        assertEquals("Desktop Processor 7 8700", text(product, R.id.nameText));
        assertEquals("Six cores and twelve threads for creators.", text(product, R.id.specs));

        // Selecting the second tab shows the specs pane and hides the other three.
        click(tabs.getChildAt(1));
        assertShown(content, specs);
        ViewGroup table = (ViewGroup) specs.findViewById(R.id.specsTable);
        assertEquals(4, table.getChildCount());
        assertEquals("Cores", text(table.getChildAt(0), R.id.specName));
        assertEquals("6", text(table.getChildAt(0), R.id.specValue));
        // Striped rows; the last row hides its divider.
        assertTrue(table.getChildAt(0).getBackground() != null);
        assertNull(table.getChildAt(1).getBackground());
        // The table has four rows, so index 3 is the last row.
        assertEquals(View.INVISIBLE, table.getChildAt(3).findViewById(R.id.bottomDivider).getVisibility());

        click(specs.findViewById(R.id.infoButton));
        assertShown(content, glossary);
        ListView list = (ListView) glossary.findViewById(R.id.listView);
        assertEquals("Number of processing cores.", text(list.getChildAt(0), R.id.descriptionText));
        click(glossary.findViewById(R.id.infoButton));
        assertShown(content, specs);

        // After the glossary is opened again, back returns to specs inside the same detail
        // fragment instead of leaving the fragment.
        click(specs.findViewById(R.id.infoButton));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(content, specs);
        assertTrue(current() instanceof ProductDetailFragment);

        click(tabs.getChildAt(2));
        assertShown(content, demo);
        assertEquals("Demo: edit a video in minutes.", text(demo, R.id.demoContent, 0));
    }

    @Test
    public void productWithoutDemosHasNoDemoTab() throws Exception {
        // Product 121 has no demo, so only the product and specs tabs remain.
        openDetail("121");
        ViewGroup tabs = (ViewGroup) current().getView().findViewById(R.id.segmentedRadioView);
        assertEquals(2, tabs.getChildCount());
    }

    @Test
    public void linkAndVideoOpenViewers() throws Exception {
        ViewGroup contents = productContents(openDetail("111"));
        click(withText(contents, "Product Website"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.vendor.example/desktop-processor-7-8700", link.getDataString());

        // Contents are ranked: text, Time is Money, image, video, link, info page, text.
        click(contents.getChildAt(3));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        // The video is expected to play from the app's private files directory.
        assertEquals(Uri.fromFile(new File(activity.getFilesDir(), "demo.mp4")), video.getData());
    }

    @Test
    public void infoPageButtonOpensInfoPage() throws Exception {
        click(withText(productContents(openDetail("111")), "About Turbo"));
        assertTrue(current() instanceof InfoPageFragment);
        View page = current().getView();
        assertEquals("About Turbo", text(page, R.id.nameText));
        assertEquals("Turbo raises the clock speed while there is headroom.", text(page, R.id.infoPageContent, 0));
        // The page body has two blocks, and the first holds the text checked above.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.infoPageContent)).getChildCount());
    }

    @Test
    public void timeIsMoneyCalculatesSavings() throws Exception {
        click(withText(productContents(openDetail("111")), "Time is Money"));
        assertTrue(current() instanceof CalculatorFragment);
        View calc = current().getView();
        // With default settings the rate reads 10, which is progress 0 plus the offset.
        assertEquals("10", text(calc, R.id.hourlyRateSeekBar, 0, 0));

        seek(calc, R.id.computerRestartsSeekBar, 10);
        assertEquals("417.40", text(calc, R.id.secondsSavedText));
        assertEquals("6.03", text(calc, R.id.hoursSavedText));
        // The dollar figure matches the hours saved times the rate: 6.03 times 10 is about 60.29,
        // and below, 4.13 times 50 is about 206.54.
        assertEquals("$60.29", text(calc, R.id.saveUpToText));

        // Rate 50 (progress 40 over the offset of 10), 2 restarts, 3 resumes, 4 Office launches.
        seek(calc, R.id.hourlyRateSeekBar, 40);
        seek(calc, R.id.computerRestartsSeekBar, 2);
        seek(calc, R.id.resumeFromStandbySeekBar, 3);
        seek(calc, R.id.officeLaunchesSeekBar, 4);
        assertEquals("50", text(calc, R.id.hourlyRateSeekBar, 0, 0));
        assertEquals("285.98", text(calc, R.id.secondsSavedText));
        assertEquals("4.13", text(calc, R.id.hoursSavedText));
        assertEquals("$206.54", text(calc, R.id.saveUpToText));
    }

    /** Opens a product's detail as the product list does and returns its content container. */
    private ViewGroup openDetail(String productId) throws Exception {
        activity.startFragment(ProductDetailFragment.class, true, true, productId, false);
        // The fragment transaction is not complete when startFragment returns, so this waits until
        // the fragment is current and has a view.
        TestSupport.idleUntil(() -> current() instanceof ProductDetailFragment && current().getView() != null);
        return (ViewGroup) current().getView().findViewById(R.id.content);
    }

    private ViewGroup productContents(ViewGroup content) {
        // The contents list sits inside the first pane, the product pane.
        return (ViewGroup) content.getChildAt(0).findViewById(R.id.productDetailContent);
    }

    private BaseFragment current() {
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void click(View view) {
        view.performClick();
        // Idling lets fragment transactions and posted view updates from the click finish before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each calculator control wraps its SeekBar under the id seekBar. The results are checked
     * straight after setProgress with no idle, so they must update synchronously.
     */
    private void seek(View calc, int barId, int progress) {
        ((SeekBar) calc.findViewById(barId).findViewById(R.id.seekBar)).setProgress(progress);
    }

    private static void assertShown(ViewGroup content, View shown) {
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Every other pane must be GONE, not merely INVISIBLE.
            assertEquals(child == shown ? View.VISIBLE : View.GONE, child.getVisibility());
        }
    }

    /** Text of the view with the id, or of a descendant reached by child indexes below it. */
    private static String text(View root, int id, int... path) {
        View view = root.findViewById(id);
        for (int index : path) {
            // Each index steps one level down, so text(calc, R.id.hourlyRateSeekBar, 0, 0) reads
            // the first child of the control's first child.
            view = ((ViewGroup) view).getChildAt(index);
        }
        return ((TextView) view).getText().toString();
    }

    private static View withText(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
            // The search is depth-first and returns the first match in child order, or null when
            // no view has the text.
            if (child instanceof ViewGroup && withText((ViewGroup) child, text) != null) {
                return withText((ViewGroup) child, text);
            }
        }
        return null;
    }
}
