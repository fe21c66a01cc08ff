package com.garrotor.droid.foxwogx.managers;

import androidx.annotation.Nullable;

import com.garrotor.capi.DisplayBlock;

/**
 * The WDT weather block of the hierarchy (an app link with "wdtweather" in its URL): its "dest"
 * mode (lock, priority, current), coordinates, radar radius and first tab.
 */
public class WdtWeatherBlock extends CachedWeatherBlock {

	public WdtWeatherBlock( @Nullable DisplayBlock root ) {
		super( root, "wdtweather" );
	}

	@Nullable
	public String getMode() {
		return getParameter( "dest" );
	}

	public int getRadius() {
		return Integer.parseInt( getParameter( "radius" ) );
	}

	/**
	 * The "select" parameter, or the radar tab (WDTTabControl's first) when the link names none.
	 */
	public String getDefaultTab() {
		String select = getParameter( "select" );
		return select != null ? select : "radar";
	}
}
