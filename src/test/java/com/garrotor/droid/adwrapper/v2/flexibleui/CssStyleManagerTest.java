package com.garrotor.droid.adwrapper.v2.flexibleui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import com.garrotor.droid.adwrapper.v2.VerveApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's style manager reads assets/default_style.css: the news section gets its background
 * and its listing grid (one lead cell, then a repeating row) from "screen.section".
 */
@RunWith(RobolectricTestRunner.class)
public class CssStyleManagerTest {

    @Test
    public void sectionStyleComesFromDefaultSheet() {
        Context context = RuntimeEnvironment.getApplication();
        CssStyleManager css = VerveApplication.getInstance().getFlexibleUi();
        css.initialize(context);

        CssRules section = css.getSectionStyle(context);
        assertEquals(Color.WHITE, (int) section.getBackgroundColor());
        LayoutSpecs grid = section.getLayoutSpecs();
        assertEquals(1, grid.getSingleCells().size());
        assertEquals(1, grid.getRepeatingCells().size());
    }

    /** A grid row may give its repeat flag without a layout name. */
    @Test
    public void gridRowWithoutLayoutKeepsItsRepeatFlag() {
        LayoutSpecs grid = LayoutSpecs.parse("1 16:8 title-over-photo, 1 120px repeat");
        assertEquals(1, grid.getSingleCells().size());
        assertEquals(1, grid.getRepeatingCells().size());
    }
}
