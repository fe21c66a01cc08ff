/*
 * Holds one row of a layout spec: how many cells it has, how tall they are (an aspect ratio or a
 * pixel height) and which layout name the cells use. It also maps that layout name to a
 * PatternType view type. LayoutSpecs.parse fills the public fields directly, toString writes them
 * back in the same row syntax, and copy makes an independent duplicate.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.text.TextUtils;

import com.garrotor.droid.adwrapper.v2.flexibleui.PatternViewHolderHelper.PatternType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CellSpec implements Cloneable
{
	public int cellCount;
	public String aspectRatio;
	public int cellHeight; // only when aspectRatio is null !!!
	public String cellAlign;	
	/**
	 * Width and height default to 4 and 3, and LayoutSpecs.parse overwrites them only when the row
	 * carries a ratio such as 16:9.
	 */
	public int aspectWidth = 4;
	public int aspectHeight = 3;

	CellSpec()
	{
	}
	
	/**
	 * Matching is exact and case-sensitive, and null or unknown names fall through every test to
	 * TYPE_TEXT_ONLY, so "Thumbnail-On-Left" also yields TYPE_TEXT_ONLY.
	 */
	public static int toLayoutType(String cellAlign)
	{
		final String[] BODY_BELOW_PHOTO = 
		{
			"text-only-with-body",
			"title-over-photo",
			"title-below-photo",
			"body-below-photo",
		};
	
		if("thumbnail-on-left".equals(cellAlign))
			return PatternType.TYPE_TEXT_ONLY;
		else if("thumbnail-on-right".equals(cellAlign))
			return PatternType.TYPE_TEXT_ONLY;
		else if("thumbnail-on-left-with-body".equals(cellAlign))
			return PatternType.TYPE_TEXT_ONLY_WITH_BODY;
		else if("thumbnail-on-right-with-body".equals(cellAlign))
			return PatternType.TYPE_TEXT_ONLY_WITH_BODY;
		else if(new ArrayList<String>(Arrays.asList(BODY_BELOW_PHOTO)).contains(cellAlign))
			return PatternType.TYPE_TEXT_ONLY_WITH_BODY;
		else if("title-over-photo-underlined-with-details".equals(cellAlign))
			return PatternType.TYPE_TEXT_ONLY_UNDERLINED_WITH_DETAILS;
		else if("title-over-photo-underlined".equals(cellAlign))
			return PatternType.TYPE_TEXT_ONLY_WITH_BODY_UNDERLINED;
		else if("text-only-tall-with-body".equals(cellAlign))
			return PatternType.TYPE_TEXT_ONLY_TALL_WITH_BODY;
			
		else if("text-only-underlined-with-details".equals(cellAlign))
			return PatternType.TYPE_TEXT_ONLY_UNDERLINED_WITH_DETAILS;
		else if("list_adview_placeholder".equals(cellAlign))
			return PatternType.TYPE_LIST_ADVIEW_PLACEHOLDER;

		return PatternType.TYPE_TEXT_ONLY;
	}

	/**
	 * A shallow clone gives an independent copy because every field is a primitive or an immutable
	 * String.
	 */
	public CellSpec copy() 
	{
		try 
		{
			return (CellSpec) super.clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			throw new IllegalStateException(); // should never happen
		}
	}

	@Override
	public String toString()
	{
		Locale locale = Locale.US;
		// Example: cellCount 1, no aspect ratio, cellHeight 110 and cellAlign thumbnail-on-right
		// give "1 110px thumbnail-on-right", while aspectRatio "4:3" would replace the middle part
		// with "4:3".
		return String.format(locale, "%d %s %s", cellCount, !TextUtils.isEmpty(aspectRatio) ? aspectRatio : String.format(locale, "%dpx", cellHeight), cellAlign);
	}

}
