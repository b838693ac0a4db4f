/*
 * Robolectric tests of compare mode on a family's product list. pick opens the list, turns compare
 * mode on with the right action-bar button and checks rows; compare then taps the Compare button.
 * columns reads the compare screen's HorizontalListView, asserting that the columns abut from left
 * to right, and records each column's product name or "-" when the name is hidden. The tests cover
 * rows lined up across columns, the dialog for a single pick and Cancel, removing columns with a
 * confirmation dialog, adding from a product detail and going back, and turning the device without
 * losing the picks or the compare screen.
 */
package com.intel.masterbrandapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.intel.masterbrandapp.views.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Comparing products picked on a product list.
 */
@RunWith(RobolectricTestRunner.class)
public class CompareTest {

    /**
     * Opens the family's product list, turns compare mode on and checks the products at the
     * positions.
     */
    static MainActivity pick(String family, int... positions) throws Exception {
        // Every family in these tests belongs to the "Desktop Processors" type.
        return pick(BrowseTest.openType("Desktop Processors"), family, positions);
    }

    static MainActivity pick(MainActivity activity, String family, int... positions) {
        BrowseTest.tapFamilyScreenRow((ExpandableListView) activity.findViewById(R.id.listView), family);
        activity.getRightActionBarButton().performClick();
        BrowseTest.settle();
        // The Compare button's container shows only while compare mode is on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subCategoryCompareButtonContainer).getVisibility());

        ListView list = (ListView) activity.findViewById(R.id.listView);
        for (int position : positions) {
            // getChildAt counts only rows on screen, so the first visible position is subtracted;
            // each position must be visible for this to find its row.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            assertEquals(View.VISIBLE, row.findViewById(R.id.checkbox).getVisibility());
            // In compare mode a row click checks its product and adds it to getProductsToCompare.
            list.performItemClick(row, position, 0);
        }
        return activity;
    }

    static MainActivity compare(String family, int... positions) throws Exception {
        MainActivity activity = pick(family, positions);
        activity.findViewById(R.id.subCategoryCompareButton).performClick();
        BrowseTest.settle();
        return activity;
    }

    /** The product names of the compare screen's columns, left to right. */
    static List<String> columns(MainActivity activity) {
        HorizontalListView list = (HorizontalListView) activity.findViewById(R.id.listView);
        List<String> names = new ArrayList<String>();
        // Each column's left must equal the previous column's right, starting at 0, so a gap or an
        // overlap fails the test.
        int right = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View column = list.getChildAt(i);
            assertEquals(right, column.getLeft());
            right = column.getRight();
            View name = column.findViewById(R.id.nameText);
            // The tests expect a "-" at each end of the list, for the columns that show no product
            // name.
            names.add(name.getVisibility() == View.VISIBLE ? BrowseTest.text(column, R.id.nameText) : "-");
        }
        return names;
    }

    /** The text of the spec row in the column; the column's first child is its header. */
    static TextView cell(ViewGroup list, int column, int row) {
        // Column 0 holds the spec labels, so cell(list, 0, 1) is "Clock Speed" while the same row
        // in a product column holds its value.
        return (TextView) ((ViewGroup) list.getChildAt(column)).getChildAt(row + 1);
    }

    @Test
    public void checkedProductsShowSideBySideWithRowsLinedUp() throws Exception {
        // Picking without comparing lets the test change a spec value before the compare screen is
        // built from it.
        MainActivity activity = pick("Desktop Processor 7 Family", 0, 1);
        // A value of two lines makes its row taller in every column.
        activity.getProductsToCompare().get(1).specifications.get(1).value = "3.6 GHz\nup to 4.9 GHz";
        activity.findViewById(R.id.subCategoryCompareButton).performClick();
        BrowseTest.settle();

        // Rows 0 and 1 of the list were picked, 9700K then 8700, yet the columns show 8700 first.
        assertEquals(List.of("-", "Desktop Processor 7 8700", "Desktop Processor 7 9700K", "-"), columns(activity));
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.listView);
        assertEquals("Clock Speed", cell(list, 0, 1).getText().toString());
        assertEquals("3.2 GHz", cell(list, 1, 1).getText().toString());
        // All four columns, the label column and both "-" columns included, must give rows 0 to 3
        // the same top and the same height.
        for (int row = 0; row < 4; row++) {
            for (int column = 1; column < 4; column++) {
                assertEquals(cell(list, 0, row).getTop(), cell(list, column, row).getTop());
                assertEquals(cell(list, 0, row).getHeight(), cell(list, column, row).getHeight());
            }
        }
        // The two-line value makes row 1 taller in every column than the one-line row 0.
        assertTrue(cell(list, 0, 1).getHeight() > cell(list, 0, 0).getHeight());
    }

    @Test
    public void oneProductIsNotEnoughAndCancelClearsThePicks() throws Exception {
        // One pick only, so Compare raises the not-enough dialog rather than the compare screen.
        MainActivity activity = compare("Desktop Processor 7 Family", 1);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Not enough products", shadowOf(dialog).getTitle().toString());
        assertEquals("Check two or more products, then tap Compare.", shadowOf(dialog).getMessage().toString());

        dialog.dismiss();
        Button cancel = (Button) activity.getRightActionBarButton();
        assertEquals("Cancel", cancel.getText().toString());
        // Cancel ends compare mode, returns the button label to "Compare" and clears the picks.
        cancel.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.subCategoryCompareButtonContainer).getVisibility());
        assertEquals("Compare", cancel.getText().toString());
        assertTrue(activity.getProductsToCompare().isEmpty());
    }

    @Test
    public void removingColumnsLeavesTheScreenAtTheLast() throws Exception {
        MainActivity activity = compare("Desktop Processor 7 Family", 0, 1);
        HorizontalListView list = (HorizontalListView) activity.findViewById(R.id.listView);

        list.getChildAt(1).findViewById(R.id.removeButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A second remove tap while the first dialog is open shows no new dialog.
        list.getChildAt(2).findViewById(R.id.removeButton).performClick();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Confirming removes the product in column 1 and leaves only the 9700K.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowseTest.settle();
        assertEquals(List.of("-", "Desktop Processor 7 9700K", "-"), columns(activity));

        list.getChildAt(1).findViewById(R.id.removeButton).performClick();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowseTest.settle();
        // Removing the last product leaves the compare screen for the product list and empties the
        // picks.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProductSubCategoryFragment);
        assertTrue(activity.getProductsToCompare().isEmpty());
    }

    @Test
    public void addFromTheDetailThenSearchAndGoBack() throws Exception {
        MainActivity activity = BrowseTest.openType("Desktop Processors");
        BrowseTest.tapFamilyScreenRow((ExpandableListView) activity.findViewById(R.id.listView), "Desktop Processor 7 Family");
        ListView products = (ListView) activity.findViewById(R.id.listView);
        // Row 0 opens the 9700K's detail, whose right action-bar button opens the compare screen
        // with that product alone.
        products.performItemClick(products.getChildAt(0), 0, 0);
        BrowseTest.settle();
        activity.getRightActionBarButton().performClick();
        BrowseTest.settle();
        assertEquals(List.of("-", "Desktop Processor 7 9700K", "-"), columns(activity));

        // Add opens the type's families again, where a search lists more products.
        HorizontalListView list = (HorizontalListView) activity.findViewById(R.id.listView);
        // Column 2 is the "-" column at the right end, and it holds the add button.
        list.getChildAt(2).findViewById(R.id.addButton).performClick();
        BrowseTest.settle();
        BrowseTest.search(activity, "9");
        View content = activity.findViewById(R.id.content);
        assertEquals("Desktop Processors search results for '9'", BrowseTest.text(content, R.id.nameText));

        // Back past the families, the compare screen and the detail, the family's list keeps its
        // own title.
        for (int i = 0; i < 4; i++) {
            activity.onBackPressed();
            BrowseTest.settle();
        }
        assertEquals("Desktop Processor 7 Family", BrowseTest.text(activity.findViewById(R.id.content), R.id.nameText));
    }

    /** Turns the device: the screen's new qualifiers, then the configuration change. */
    static void turn(ActivityController<MainActivity> controller, String qualifiers) {
        // The qualifiers must be set before configurationChange so that the changed configuration
        // carries the new orientation.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange();
        BrowseTest.settle();
    }

    static boolean fullScreen(MainActivity activity) {
        // Only the FLAG_FULLSCREEN bit of the window's flags is tested.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void turningTheDeviceKeepsTheProductListAndTheCompareScreen() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.launchMain();
        MainActivity activity = pick(BrowseTest.openType(controller.get(), "Desktop Processors"),
                "Desktop Processor 7 Family", 0, 1);

        turn(controller, "+land");
        // The same activity object after the turn shows it was not recreated.
        assertSame(activity, controller.get());
        assertTrue(fullScreen(activity));
        // Both picks and the Cancel label survive the turn, so compare mode is still on.
        assertEquals(2, activity.getProductsToCompare().size());
        assertEquals("Cancel", ((Button) activity.getRightActionBarButton()).getText().toString());
        activity.findViewById(R.id.subCategoryCompareButton).performClick();
        BrowseTest.settle();
        List<String> compared = List.of("-", "Desktop Processor 7 8700", "Desktop Processor 7 9700K", "-");
        assertEquals(compared, columns(activity));

        turn(controller, "+port");
        assertSame(activity, controller.get());
        // Turning back to portrait clears full screen, while the compare fragment and its columns
        // stay as they were.
        assertFalse(fullScreen(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CompareProductsFragment);
        assertEquals(compared, columns(activity));
    }
}
