package com.garrotor.droid.foxwogx.managers;

import androidx.annotation.Nullable;

import com.garrotor.capi.DisplayBlock;

/**
 * The AccuWeather forecast block of the hierarchy (an app link with "accuweather" in its URL).
 */
public class AccuWeatherBlock extends CachedWeatherBlock {

	public AccuWeatherBlock( @Nullable DisplayBlock root ) {
		super( root, "accuweather" );
	}
}
