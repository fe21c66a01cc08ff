package com.garrotor.droid.foxwogx.managers;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.foxwogx.v2.flexibleui.toolbar.item.ToolbarButton;

import java.util.List;

/**
 * The toolbar's buttons, taken from the block hierarchy.
 */
public interface ToolbarSource {

	void load( DisplayBlock root );

	List<ToolbarButton> getLeftButtons();

	List<ToolbarButton> getRightButtons();
}
