/*
 * Lists the two toolbar edges, left and right, that a button can be placed on.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.toolbar.item;

public enum ToolbarSide {
	LEFT, RIGHT
}
