package com.garrotor.droid.foxwogx.managers;

import androidx.annotation.Nullable;

import com.garrotor.capi.DisplayBlock;

/**
 * The WSI traffic block of the hierarchy (an app link with "wsitraffic" in its URL).
 */
public class WsiTrafficBlock extends CachedWeatherBlock {

	public WsiTrafficBlock( @Nullable DisplayBlock root ) {
		super( root, "wsitraffic" );
	}
}
