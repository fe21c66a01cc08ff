/*
 * A toolbar that inflates its layout and shows either a back or a menu button. It also assigns its
 * two ButtonPlaceholder children to the left and right sides so each loads its own button list.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.animation.AnimChildRelativeLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.toolbar.item.ToolbarSide;

/**
 * Toolbar with back or menu button and left and right button placeholders.
 */
public class ToolbarView extends AnimChildRelativeLayout {

    private static final String TAG = "ToolbarView";

    /**
     * Both are looked up by id in the inflated layout. That layout must hold these ids as
     * FrameLayouts, or the casts and updateButtonVisibility fail.
     */
    private FrameLayout backButton;
    private FrameLayout menuButton;

    /**
     * When true the menu button is shown instead of the back button.
     */
    private boolean showMenuButton = false;

    public ToolbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor ends in initViews, so all three build the same children.
        // showMenuButton is already false when initViews runs, so the back button shows first.
        initViews(context);
    }

    private void initViews(Context context) {
        this.setWillNotDraw(false);
        View contentChild = inflate(context, R.layout.toolbar, null);
        addView(contentChild);

        this.backButton = (FrameLayout) findViewById(R.id.button_back_selector);
        this.menuButton = (FrameLayout) findViewById(R.id.button_menu_selector);

        updateButtonVisibility();

        // setSide fills each placeholder's button list; without it a placeholder keeps a null list
        // and shows no buttons.
        ButtonPlaceholder leftPlaceholder = (ButtonPlaceholder) findViewById(R.id.leftButtonPlaceholder);
        ButtonPlaceholder rightPlaceholder = (ButtonPlaceholder) findViewById(R.id.rightButtonPlaceholder);
        leftPlaceholder.setSide(ToolbarSide.LEFT);
        rightPlaceholder.setSide(ToolbarSide.RIGHT);
    }

    private void updateButtonVisibility() {
        // Exactly one of the two buttons is visible, and GONE also frees the hidden one's space in
        // the layout.
        if (showMenuButton) {
            this.menuButton.setVisibility(VISIBLE);
            this.backButton.setVisibility(GONE);
        } else {
            this.backButton.setVisibility(VISIBLE);
            this.menuButton.setVisibility(GONE);
        }
    }

    public void setShowMenuButton(boolean showMenuButton) {
        this.showMenuButton = showMenuButton;
        updateButtonVisibility();
    }

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ToolbarView(Context context) {
        super(context);
        initViews(context);
    }

}
