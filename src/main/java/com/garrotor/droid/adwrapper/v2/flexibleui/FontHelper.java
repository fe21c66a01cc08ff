/*
 * Loads font files from the app's assets folder "fonts/" and remembers both successful loads and
 * failed names. Both collections are created lazily on the first call and live as long as this
 * instance, so each instance keeps its own cache.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.content.Context;
import android.graphics.Typeface;

import com.garrotor.droid.adwrapper.common.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class FontHelper
{
	private ArrayList<String> failedFonts;
	private HashMap<String, Typeface> typefaceCache;

	public Typeface loadTypeface(String fontname, Context ctx)
	{
		// Once a name has failed, every later call returns null for it without touching the assets
		// again.
		if(failedFonts==null)
			failedFonts = new ArrayList<String>();
		else if(failedFonts.contains(fontname))
			return null;
		
		Typeface typeface = null;
		// On the first call the map is new and empty, so the lookup is skipped.
		if(typefaceCache==null)
			typefaceCache = new HashMap<String, Typeface>();
		else
			typeface = typefaceCache.get(fontname);
				
		if(typeface==null)
		{
			try
			{
				typeface = Typeface.createFromAsset(ctx.getAssets(), String.format("fonts/%s", fontname));
				if(typeface!=null)
					typefaceCache.put(fontname, typeface);
			}
			catch(RuntimeException e)
			{
				// Recording the name makes later calls for the same font return null straight away
				// instead of retrying and warning again.
				failedFonts.add(fontname);
				SdkLogger.warnMessage("FontHelper: Invalid font or font does not exists !!!");
			}			
		}
		
		return typeface;
	}

	private static final String SANS_SERIF = "sans-serif";
	private static final String SANS_SERIF_LIGHT = "sans-serif-light";
	private static final String SANS_SERIF_CONDENSED = "sans-serif-condensed";
	private static final String SANS_SERIF_THIN = "sans-serif-thin";
	private static final String SANS_SERIF_MEDIUM = "sans-serif-medium";

}
