package com.garrotor.droid.foxwogx.v2.flexibleui.toolbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.garrotor.droid.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarViewTest {

    @Test
    public void theMenuButtonReplacesTheBackButton() {
        ToolbarView toolbar = new ToolbarView(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.button_back_selector).getVisibility());
        assertEquals(View.GONE, toolbar.findViewById(R.id.button_menu_selector).getVisibility());

        toolbar.setShowMenuButton(true);
        assertEquals(View.GONE, toolbar.findViewById(R.id.button_back_selector).getVisibility());
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.button_menu_selector).getVisibility());
    }
}
