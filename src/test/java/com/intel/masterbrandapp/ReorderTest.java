/*
 * Drives the landing list of product types with touch events sent straight to the list: a DOWN on
 * a row's reorder tab, MOVEs in 10-pixel steps, then an UP. Each test reads the order the list
 * shows back through its adapter. One test checks that a dragged order survives a restart of
 * MainActivity. The other checks that a drag outside edit mode, or one started off the tab,
 * changes nothing.
 */
package com.intel.masterbrandapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.intel.masterbrandapp.models.ProductType;
import com.intel.masterbrandapp.views.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Reordering the product types on the landing screen by dragging their reorder tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ReorderTest {

    @Test
    public void draggedTypeKeepsItsPlaceAfterRestart() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.launchMain();
        ListView list = TestSupport.landingList(controller.get());
        // The type at index 2 is expected first, e.g. ids [a, b, c, d] become [c, a, b, d].
        List<String> expected = order(list);
        expected.add(0, expected.remove(2));

        clickEdit(controller.get());
        // Five pixels below the top of the first shown row, so the drop falls on the first row's
        // position.
        drag(list, 2, list.getChildAt(0).getTop() + 5);
        assertEquals(expected, order(list));
        clickEdit(controller.get());

        // Tears the activity down and launches a new one, whose list must still show the dragged
        // order.
        controller.pause().stop().destroy();
        assertEquals(expected, order(TestSupport.landingList(TestSupport.launchMain().get())));
    }

    @Test
    public void onlyTheTabDragsAndOnlyInEditMode() throws Exception {
        MainActivity activity = TestSupport.launchMain().get();
        ListView list = TestSupport.landingList(activity);
        List<String> before = order(list);

        // Not yet in edit mode, so the same tab drag must leave the order as it was.
        drag(list, 0, list.getHeight() - 1);
        assertEquals(before, order(list));

        clickEdit(activity);
        View name = list.getChildAt(0).findViewById(R.id.nameText);
        // Grabs the row one pixel inside its name text, off the reorder tab, so no drag may start.
        drag(list, name.getLeft() + 1, name.getTop() + 1, list.getHeight() - 1);
        assertEquals(before, order(list));

        // Dragged below the rows, the first type goes last.
        drag(list, 0, list.getHeight() - 1);
        List<String> expected = new ArrayList<String>(before);
        expected.add(expected.remove(0));
        assertEquals(expected, order(list));
        assertEquals(0, list.getFooterViewsCount());
    }

    private static void clickEdit(MainActivity activity) {
        ((ActionBar) activity.findViewById(R.id.actionBar)).getLeftButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the given visible row by its reorder tab to height toY of the list. */
    private static void drag(ListView list, int row, int toY) {
        // row is an index among the shown children, not an adapter position.
        View cell = list.getChildAt(row);
        View tab = cell.findViewById(R.id.reorderTab);
        drag(list, tab.getLeft() + tab.getWidth() / 2, cell.getTop() + cell.getHeight() / 2, toY);
    }

    /** DOWN at (x, y), MOVEs in steps of 10 pixels to toY, UP there. */
    private static void drag(ListView list, int x, int y, int toY) {
        long down = SystemClock.uptimeMillis();
        send(list, down, MotionEvent.ACTION_DOWN, x, y);
        // step is 10 going down and -10 going up, and the loop runs while y is still short of toY;
        // e.g. y 50 to toY 75 sends MOVEs at 50, 60 and 70.
        for (int step = y < toY ? 10 : -10; (toY - y) * step > 0; y += step) {
            send(list, down, MotionEvent.ACTION_MOVE, x, y);
        }
        // The last MOVE lands exactly on toY, also when y already equals it and the loop sent
        // none.
        send(list, down, MotionEvent.ACTION_MOVE, x, toY);
        send(list, down, MotionEvent.ACTION_UP, x, toY);
    }

    private static void send(ListView list, long down, int action, int x, int y) {
        // Every event of the gesture keeps the DOWN time; dispatching through the list lets its
        // intercept step see the DOWN.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        // Runs whatever the event posted to the main looper before the next event is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ids of the types in the order the list shows them. */
    private static List<String> order(ListView list) {
        // The list must have laid out rows, so an empty or not yet loaded list fails here.
        assertTrue(list.getChildCount() > 0);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            // A fresh row view per position, with no view to reuse, carries its ProductType as
            // tag; the loop bound leaves footers out.
            ids.add(((ProductType) list.getAdapter().getView(i, null, list).getTag()).id);
        }
        return ids;
    }
}
