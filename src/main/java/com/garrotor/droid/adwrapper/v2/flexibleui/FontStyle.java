/*
 * Turns a text style name into the matching Typeface style constant, and falls back to NORMAL for
 * null or unknown names.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.graphics.Typeface;

public class FontStyle
{
	private int style;
	
	public static final String NORMAL = "normal";
	public static final String BOLD = "bold";
	public static final String ITALIC = "italic";
	/**
	 * The combined style is spelled with an underscore, so "bold-italic" or "bold italic" both
	 * give NORMAL.
	 */
	public static final String BOLD_ITALIC = "bold_italic";
	
	public FontStyle(String textStyle) 
	{
		if(NORMAL.equals(textStyle))
			style = Typeface.NORMAL;
		else if(BOLD.equals(textStyle))
			style = Typeface.BOLD;
		else if(ITALIC.equals(textStyle))
			style = Typeface.ITALIC;
		else if(BOLD_ITALIC.equals(textStyle))
			style = Typeface.BOLD_ITALIC;
		else
			style = Typeface.NORMAL;
	}

	public int getStyle()
	{
		return style;
	}


}
