/*
 * Exercises CollectionAdapter under Robolectric. One test maps item classes to item views and
 * checks that a drop-down row handed a recycled view of another type still gets the view
 * registered for its own item. The other test removes an item by position.
 */
package nl.renmelix.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import nl.obvevio.app.Host;
import nl.obvevio.app.ObvevioTestRunner;
import nl.obvevio.app.R;
import nl.obvevio.app.ui.itemview.PopupItemView;
import nl.obvevio.app.ui.itemview.SectionItemView;

@RunWith(ObvevioTestRunner.class)
public class CollectionAdapterTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void aDropDownRowWithoutDropDownViewGetsItsOwnViewForARecycledRowOfAnotherType() {
        Context context = RuntimeEnvironment.getApplication();
        CollectionAdapter adapter = new CollectionAdapter(context);
        adapter.registerItemType(String.class, PopupItemView.class);
        adapter.registerItemType(Integer.class, SectionItemView.class);
        // R.string.title_members is an int resource id, boxed to Integer. Row 1 therefore takes
        // SectionItemView, while row 0, a String, takes PopupItemView.
        adapter.addAll(Arrays.asList("Profile", R.string.title_members));
        ListView list = new ListView(context);
        // A drop-down list hands a row it scrolled out to any other row, whatever its type.
        View row = adapter.getDropDownView(0, null, list);
        // The view built for row 0 goes in as convertView for row 1. The result must be the
        // SectionItemView registered for Integer, not the recycled String row.
        assertTrue(adapter.getDropDownView(1, row, list) instanceof SectionItemView);
    }

    @Test
    public void removeAtAPositionRemovesThatItem() {
        CollectionAdapter adapter = new CollectionAdapter(RuntimeEnvironment.getApplication());
        adapter.addAll(Arrays.asList("a", "b"));
        // With an int literal, remove(0) binds to the by-position overload rather than
        // remove(Object). new ArrayList(adapter) compiles only because the adapter is a
        // Collection, and what is left in it must be just "b".
        assertEquals("a", adapter.remove(0));
        assertEquals(Collections.singletonList("b"), new ArrayList<Object>(adapter));
    }
}
