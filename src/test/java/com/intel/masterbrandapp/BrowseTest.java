/*
 * Robolectric tests that drive MainActivity from the landing list into a product type's family
 * screen, then into a family's or category's product list and the search bar, plus one plain unit
 * test of how category names sort. Each step taps a view through the helpers below and then calls
 * settle, so fragment changes and layout have run before the screen is read. The expandable family
 * screen is flattened to one string per row, with "#" in front of group headers. The static
 * helpers take no state of their own, and CompareTest reuses them to reach its product lists.
 */
package com.intel.masterbrandapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.intel.masterbrandapp.models.ProductCategory;
import com.intel.masterbrandapp.models.ProductCategoryType;
import com.intel.masterbrandapp.models.ProductType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Browsing a product type: its families and categories, their product lists and the search.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Starts the app and taps the product type of that name on the landing list.
     */
    static MainActivity openType(String name) throws Exception {
        // launchMain returns a controller whose get() is the started activity; the overload below
        // lets a caller that keeps the controller pass its activity in.
        return openType(TestSupport.launchMain().get(), name);
    }

    static MainActivity openType(MainActivity activity, String name) {
        ListView list = TestSupport.landingList(activity);
        for (int i = 0; i < list.getCount(); i++) {
            // The row comes from the adapter for position i, so it is found whether or not it is
            // on screen; its tag holds the ProductType.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((ProductType) row.getTag()).name)) {
                // Passing the row, its position and its id runs the list's item-click listener as
                // a real tap would.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                settle();
                return activity;
            }
        }
        // Reaching the end of the adapter means the landing list has no type of that name.
        throw new AssertionError("no product type " + name);
    }

    /** Runs the main looper for a second of its clock, so that frames are drawn and laid out. */
    static void settle() {
        // idleFor moves the main looper's clock forward and runs each task that falls due in that
        // second, including posted fragment transactions and layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Texts of the family screen in list order: "#header", family names and category names. */
    static List<String> familyScreen(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> texts = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Group 0 holds the families and is listed without its header; every later group is a
            // category type, and its header name gets "#", so "Cores" becomes "#Cores".
            if (g > 0) {
                texts.add("#" + text(adapter.getGroupView(g, true, null, list), R.id.nameText));
            }
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View cell = adapter.getChildView(g, c, false, null, list);
                // Name and category texts are joined, so a cell reads as one string whichever of
                // the two it fills.
                texts.add(text(cell, R.id.nameText) + text(cell, R.id.categoryText));
            }
        }
        return texts;
    }

    /** Taps the row of the family screen that shows the text. */
    static void tapFamilyScreenRow(ExpandableListView list, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View cell = adapter.getChildView(g, c, false, null, list);
                if (name.equals(text(cell, R.id.nameText) + text(cell, R.id.categoryText))) {
                    // A child has no flat position of its own: packing (group, child) and asking
                    // the list counts the group headers too. With group 0 expanded and holding two
                    // children, child 0 of group 1 sits at 4: header 0, children 1 and 2, header
                    // 3.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(cell, flat, 0);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    static List<String> productNames(MainActivity activity) {
        // On a product list the content reuses the listView id, but the list there is a plain
        // ListView.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(text(adapter.getView(i, null, null), R.id.nameText));
        }
        return names;
    }

    static void search(MainActivity activity, String query) {
        EditText searchBar = (EditText) activity.findViewById(R.id.searchBar);
        searchBar.setText(query);
        searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    @Test
    public void familyScreenShowsFamiliesThenSortedCategories() throws Exception {
        MainActivity activity = openType("Desktop Processors");
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);

        assertEquals("Desktop Processors", text(activity.findViewById(R.id.content), R.id.nameText));
        // Families come first in group 0, then one group for each category type; categories sort
        // by number, so "Core 12" follows "Core 8".
        assertEquals(List.of("Desktop Processor 7 Family", "Desktop Processor 5 Family",
                "#Cores", "Core 6", "Core 8", "Core 12",
                "#Use", "Content Creation", "Gaming", "Office"), familyScreen(list));
        for (int g = 0; g < 3; g++) {
            assertTrue(list.isGroupExpanded(g));
        }
        // The test expects collapsing to change nothing: group 1 must still be expanded
        // afterwards.
        list.collapseGroup(1);
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void categoriesSortByTheirTextAndNumbers() {
        ProductCategoryType type = new ProductCategoryType();
        for (String name : List.of("Cores", "Core 12", "Gaming", "Core 8", "Content Creation")) {
            ProductCategory category = new ProductCategory();
            category.name = name;
            type.categories.add(category);
        }
        type.sortProductCategories();

        List<String> names = new ArrayList<String>();
        for (ProductCategory category : type.categories) {
            names.add(category.name);
        }
        // "Content Creation" leads because 'n' sorts before 'r'; "Core 8" comes before "Core 12"
        // because 8 is less than 12, and both come before "Cores" because a space sorts before
        // 's'.
        assertEquals(List.of("Content Creation", "Core 8", "Core 12", "Cores", "Gaming"), names);
    }

    @Test
    public void familyListsItsProductsWithSpecs() throws Exception {
        MainActivity activity = openType("Desktop Processors");
        tapFamilyScreenRow((ExpandableListView) activity.findViewById(R.id.listView), "Desktop Processor 7 Family");

        View content = activity.findViewById(R.id.content);
        assertEquals("Desktop Processor 7 Family", text(content, R.id.nameText));
        assertEquals(List.of("Desktop Processor 7 9700K", "Desktop Processor 7 8700", "Desktop Processor 7 12700"),
                productNames(activity));
        View row = ((ListView) activity.findViewById(R.id.listView)).getAdapter().getView(1, null, null);
        // Each spec prints as name, space, value and two spaces, so even the last pair leaves two
        // spaces at the end.
        assertEquals("Cores 6  Clock Speed 3.2 GHz  Cache 12 MB  Graphics Graphics 630  ", text(row, R.id.specs));
    }

    @Test
    public void categoryListIsTitledTypeAndCategory() throws Exception {
        MainActivity activity = openType("Desktop Processors");
        tapFamilyScreenRow((ExpandableListView) activity.findViewById(R.id.listView), "Office");

        // A category list is titled with the category type, " - ", and the category.
        assertEquals("Use - Office", text(activity.findViewById(R.id.content), R.id.nameText));
        assertEquals(List.of("Desktop Processor 7 12700", "Desktop Processor 5 8400"), productNames(activity));
    }

    @Test
    public void searchFromBothScreensWithAndWithoutMatches() throws Exception {
        MainActivity activity = openType("Desktop Processors");
        // An empty query leaves the family screen in place.
        search(activity, "");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProductFamilyFragment);
        search(activity, "9");

        View content = activity.findViewById(R.id.content);
        assertEquals("Desktop Processors search results for '9'", text(content, R.id.nameText));
        // The two matches come from two families of the same type.
        assertEquals(List.of("Desktop Processor 7 9700K", "Desktop Processor 5 9600K"), productNames(activity));

        search(activity, "no such thing");
        // A query with no match empties the list and shows the empty view with the no-match
        // message.
        assertEquals(0, productNames(activity).size());
        TextView empty = (TextView) activity.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.msg_no_product_match), empty.getText().toString());
    }
}
