/*
 * Holds the display data for one toolbar button: its text, hint, title, subtitle, icon and the
 * toolbar edge it sits on, all stored and returned by plain accessors that do no checks.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.toolbar.item;

import android.graphics.drawable.Drawable;

public class ToolbarButton {

	private String text;
	private String hint;
	private String subtitle;
	private String title;
	/**
	 * Stays null until setSide or setSideName runs.
	 */
	private ToolbarSide side;
	private Drawable icon;

	public ToolbarSide getSide() {
		return side;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The match is exact and case-sensitive: only "left" gives LEFT, and anything else, including
	 * "Left", "right" or null, gives RIGHT.
	 */
	public void setSideName(String side) {
		if("left".equals(side)) {
			this.side = ToolbarSide.LEFT;
		} else {
			this.side = ToolbarSide.RIGHT;
		}
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getHint() {
		return hint;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSide(ToolbarSide side) {
		this.side = side;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
