package com.garrotor.droid.ads.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrotor.droid.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptionsMenuTest {

    @Test
    public void tappedItemClosesTheMenuAndReportsItsId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        final List<Integer> selected = new ArrayList<>();
        OptionsMenu menu = new OptionsMenu(parent, selected::add);
        menu.addItem("Refresh", 1);
        menu.addItem("Settings", 2);
        menu.setItemText("Preferences", 2);

        menu.setMenuVisible(true);
        menu.setMenuVisible(true);
        assertEquals(1, parent.getChildCount());
        ViewGroup items = parent.findViewById(R.id.verveOptionsMenuLayout);
        assertEquals("Preferences", ((TextView) items.findViewWithTag(2).findViewById(R.id.menuItemTextView)).getText().toString());

        items.findViewWithTag(2).performClick();
        assertEquals(List.of(2), selected);
        assertFalse(menu.isMenuShown());
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void anItemIdCanBeAddedOnlyOnce() {
        OptionsMenu menu = new OptionsMenu(new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get()), null);
        menu.addItem("Refresh", 1);
        try {
            menu.addItem("Again", 1);
            assertTrue("a second item with id 1 was added", false);
        } catch (IllegalArgumentException expected) {
            // the id is taken
        }
    }
}
