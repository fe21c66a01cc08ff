package com.garrotor.droid.foxwogx.managers;

import androidx.annotation.Nullable;

import com.garrotor.capi.DisplayBlock;

/**
 * The WSI forecast block of the hierarchy (an app link with "wsiforecast" in its URL).
 */
public class WsiForecastBlock extends CachedWeatherBlock {

	public WsiForecastBlock( @Nullable DisplayBlock root ) {
		super( root, "wsiforecast" );
	}
}
