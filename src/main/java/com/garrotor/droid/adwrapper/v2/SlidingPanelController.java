/*
 * Sets up the activity's sliding pane layout once in the constructor: fade colours, parallax,
 * shadow, menu width and the drag trigger area. It then passes open, close, toggle and state calls
 * straight to that layout. The activity's content must already contain R.id.sliding_pane_layout,
 * because the pane is looked up at once and used without a null check.
 */
package com.garrotor.droid.adwrapper.v2;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveSlidingPanelLayout;

/**
 * A class that manages the sliding panel.
 */
public class SlidingPanelController {

    private VerveSlidingPanelLayout slidingPane;

    public SlidingPanelController(Activity activity, boolean initialOpen) {
        slidingPane = (VerveSlidingPanelLayout) activity.findViewById(R.id.sliding_pane_layout);
        slidingPane.setSliderFadeColor(Color.TRANSPARENT);
        // Content covered by the menu is dimmed with black at alpha 150 of 255, about 59 percent.
        slidingPane.setCoveredFadeColor(Color.argb(150, 0, 0, 0));
        // The 70 dp parallax distance is converted to pixels for this activity's display density.
        slidingPane.setParallaxDistance(VerveUtils.dpToPx(70, activity));

        Resources res = activity.getResources();
        slidingPane.setShadowDrawableLeft(ContextCompat.getDrawable(activity, R.drawable.shadow_gradient));
        slidingPane.setMenuWidth(res.getDimensionPixelSize(R.dimen.menu_fragment_width_size));

        // One dimension sets both the width of the drag trigger strip and its vertical offset.
        int offsetSize = res.getDimensionPixelSize(R.dimen.menu_fragment_content_offset);
        slidingPane.setDragTriggerAreaWidth(offsetSize);
        slidingPane.setDragTriggerOffsetY(offsetSize);

        // Opening happens after all configuration, so an initially open menu already uses the
        // settings above.
        if (initialOpen)
            openMenu();
    }

    public VerveSlidingPanelLayout getSlidingPane() {
        return slidingPane;
    }

    public void closeMenu() {
        slidingPane.closePane();
    }

    public boolean isMenuOpen() {
        return slidingPane.isOpen();
    }

    public void openMenu() {
        slidingPane.openPane();
    }

    /**
     * Flips the pane based on its current open state, closing it if open and opening it otherwise.
     */
    public void toggleMenu() {
        if (slidingPane.isOpen())
            slidingPane.closePane();
        else
            slidingPane.openPane();
    }
}
