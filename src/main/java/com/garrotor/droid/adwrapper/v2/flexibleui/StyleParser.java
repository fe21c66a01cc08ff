/*
 * Converts CSS-like style strings into numbers and into the Point, Gravity, Padding, Dimensions
 * and Spacing types. Each parser returns a zero or DEFAULT value and logs a warning instead of
 * throwing when the input is blank, has the wrong number of parts or is not numeric. Multi-part
 * values go through splitValues, which removes "px" and splits on whitespace.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.graphics.Point;

import com.garrotor.droid.adwrapper.common.SdkLogger;
import com.garrotor.droid.adwrapper.v2.SdkUtils;

public class StyleParser
{
	public static float parseFloat(String sValue)
	{
		if(SdkUtils.isBlank(sValue))
		{
			SdkLogger.warnMessage("getFloat: invalid value: " + sValue);
			return 0;
		}
		
		float fResult = 0;
		try
		{
			fResult = Float.parseFloat(sValue);
		}
		catch(NumberFormatException e)
		{
			SdkLogger.warnMessage("getFloat: invalid value: " + sValue);
		}
		return fResult;
	}

	/**
	 * Example: "14px" becomes 14.0, and "abc" logs a warning and gives 0.
	 */
	public static float parseFontSize(String sValue)
	{
		if(SdkUtils.isBlank(sValue))
		{
			SdkLogger.warnMessage("getFontSize: invalid value: " + sValue);
			return 0;
		}
		
		// remove px unit!
		sValue = sValue.replace("px", ""); 
		
		float fResult = 0;
		try
		{
			fResult = Float.parseFloat(sValue);
		}
		catch(NumberFormatException e)
		{
			SdkLogger.warnMessage("getFontSize: invalid value: " + sValue);
		}
		return fResult;
	}

	public static int parseInt(String sValue)
	{
		if(SdkUtils.isBlank(sValue))
		{
			SdkLogger.warnMessage("getInt: invalid value: " + sValue);
			return 0;
		}
		
		int nResult = 0; // default value;
		try
		{
			nResult = Integer.parseInt(sValue);		
		}
		catch(NumberFormatException e)
		{
			SdkLogger.warnMessage("getInt: invalid value: " + sValue);
		}
		return nResult;
	}
	
	/**
	 * Decimal text is truncated toward zero, so "12.7" gives 12 and "-1.5" gives -1, and any text
	 * that fails to parse gives 0.
	 */
	private static int parseIntValue(String val)
	{
		int ret_val = 0;
		try
		{
			if(val!=null && val.contains("."))
				ret_val = (int)Float.parseFloat(val);
			else
				ret_val = Integer.parseInt(val);
		}
		catch(NumberFormatException e)
		{
			SdkLogger.warnMessage("Error converting String to Integer: " + val);
		}	
		return ret_val;
	}
	
	public static Point parseOffset(String val)
	{
		if(SdkUtils.isBlank(val))
		{
			SdkLogger.warnMessage("getOffsetFromString - value is null");
			return new Point();
		}	
				
		// One value is used for both axes, so "5px" gives (5,5), "3 7" gives (3,7), and three or
		// more values give (0,0).
		String[] offsets = splitValues(val);
		if(offsets.length == 1)
		{
			int nXY = parseIntValue(offsets[0].trim());
			return new Point(nXY, nXY);
		}
		else if(offsets.length == 2)
		{
			int X = parseIntValue(offsets[0].trim());
			int Y = parseIntValue(offsets[1].trim());			
			return new Point(X, Y);			
		}
		else
		{
			return new Point();
		}		
	}
	
	public static Gravity parseOrigin(String val)
	{
		if(SdkUtils.isBlank(val))
		{
			SdkLogger.warnMessage("getOriginFromString - value is null !");
			return new Gravity();
		}	
		
		String[] orgs = splitValues(val);
		// Exactly two words are needed, horizontal first, as in "left top", and anything else
		// gives an all-DEFAULT Gravity.
		if(orgs.length == 2)
		{
			return new Gravity(Gravity.HorizontalAlignment.parse(orgs[0].trim()), Gravity.VerticalAlignment.parse(orgs[1].trim()));
		}	
		else
		{
			SdkLogger.warnMessage("getOriginFromString - not valid string for origin: " + val);
			return new Gravity();
		}
		
	}
	
	public static Padding parsePadding(String val)
	{
		if(SdkUtils.isBlank(val))
		{
			SdkLogger.warnMessage("getPaddingFromString - value is null !");
			return new Padding(0,0,0,0);
		}	
		
		String[] paddings = splitValues(val);
		
		int top, right, bottom, left;
		// One value pads all sides. Four values follow CSS order top, right, bottom, left, so "1 2
		// 3 4" sets top 1 and left 4. Two or three values fall through to zero padding.
		if(paddings.length == 1)
		{
			top = right = bottom = left = parseIntValue(paddings[0]);
			return new Padding(top, right, bottom, left);			
		}
		else if(paddings.length == 4)
		{
			top =  parseIntValue(paddings[0]);
			right = parseIntValue(paddings[1]);
			bottom = parseIntValue(paddings[2]);
			left = parseIntValue(paddings[3]);
			return new Padding(top, right, bottom, left);			
		}
		else
		{
			SdkLogger.warnMessage("getPaddingFromString - value not valid: " + val);
			return new Padding(0,0,0,0);	
		}
	}

	private static String[] splitValues(String val) 
	{
		// Every "px" is removed before splitting, so "10px 4px" becomes the tokens "10" and "4".
		return val.replace("px", "").split("\\s+");		
	}

	public static Dimensions parseSize(String val)
	{
		if(SdkUtils.isBlank(val))
		{
			SdkLogger.warnMessage("getSizeFromString - value is null !");
			return new Dimensions(0,0);
		}	
		
		int nWidth = 0, nHeight = 0;
		String[] sizes = splitValues(val);
		
		// One value gives a square, such as "50" for 50 by 50, and two values give width then
		// height.
		if(sizes.length == 1)
		{
			nWidth = nHeight = parseIntValue(sizes[0].trim());
			return new Dimensions(nWidth, nHeight);
		}
		else if (sizes.length == 2)
		{
			nWidth = parseIntValue(sizes[0].trim());
			nHeight = parseIntValue(sizes[1].trim());
			return new Dimensions(nWidth, nHeight);
		}			
		else
		{
			return new Dimensions(0,0);
		}
	}

	// spacing is horizontal, vertical !
	public static Spacing parseSpacing(String val)
	{
		if(SdkUtils.isBlank(val))
		{
			SdkLogger.warnMessage("getSpacingFromString - value is null !");
			return new Spacing(0,0);
		}	
		
		int nHorizontal = 0, nVertical = 0;
		String[] spacings = splitValues(val);
		
		// Example: "10 4" gives horizontal 10 and vertical 4, "6" gives 6 for both, and three
		// values give 0,0.
		if(spacings.length == 1)
		{
			nHorizontal = nVertical = parseIntValue(spacings[0].trim());			
		}
		else if (spacings.length == 2)
		{
			nHorizontal = parseIntValue(spacings[0].trim());
			nVertical = parseIntValue(spacings[1].trim());
		}
		else
		{
			return new Spacing(0,0);
		}
		return new Spacing(nHorizontal, nVertical);
	}
}
