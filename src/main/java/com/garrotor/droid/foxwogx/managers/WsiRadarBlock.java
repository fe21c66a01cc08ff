package com.garrotor.droid.foxwogx.managers;

import androidx.annotation.Nullable;

import com.garrotor.capi.DisplayBlock;

/**
 * The WSI radar block of the hierarchy (an app link with "wsiradar" in its URL).
 */
public class WsiRadarBlock extends CachedWeatherBlock {

	public WsiRadarBlock( @Nullable DisplayBlock root ) {
		super( root, "wsiradar" );
	}
}
