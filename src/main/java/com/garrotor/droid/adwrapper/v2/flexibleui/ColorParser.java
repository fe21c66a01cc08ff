/*
 * Turns style-sheet color strings into packed ARGB ints, and converts between packed layouts.
 * parseColorOrDefault lowercases the input and picks a branch by its form. A "#" hex string goes
 * through normalizeHex, which moves a trailing alpha to the front, before Color.parseColor; an
 * "rgba" string goes to the regex-based parseRgba; a few names map to fixed constants; anything
 * else is handed to Color.parseColor. Malformed input is logged through LogUtil and yields the
 * caller's default instead of an exception. The other helpers are plain bit manipulation on ints.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garrotor.droid.ads.common.LogUtil;

public class ColorParser
{
	/**
	 * Null or empty input returns defval without logging. The hex and fallback branches overwrite
	 * defval only when Color.parseColor succeeds, so the final return yields either the parsed
	 * color or the untouched default.
	 */
	public static int parseColorOrDefault(String colorString, int defval)
	{
		if (TextUtils.isEmpty(colorString))
			return defval;
			
		// Lowercasing lets "RGBA(" and "#ABC" take the same branches as their lowercase forms.
		colorString = colorString.toLowerCase();
		String strValue = null;
		if (colorString.startsWith("#"))
		{
			try {
				strValue =  normalizeHex(colorString);
			} catch (IllegalArgumentException e) {
				LogUtil.warnMessage(e.getMessage());
				return defval;
			}
			
			try
			{
				defval = Color.parseColor(strValue);
			} catch (IllegalArgumentException e) {
				LogUtil.warnMessage("ColorHelper - getColor: " + e.getMessage());
			}
		}
	    else if (colorString.startsWith("rgba"))
	    {
	        return parseRgba(colorString, defval);
	    }
		else if (colorString.equals(ORANGE)) return COLOR_ORANGE;
		else if (colorString.equals(BROWN)) return COLOR_BROWN;
		else if (colorString.equals(MAGENTA)) return Color.parseColor("magenta");
		else if (colorString.equals(GRAY)) return COLOR_GRAY;
		else if (colorString.equals(CLEAR)) return COLOR_CLEAR;
		else
		{
			try {
				defval = Color.parseColor(colorString);
			} catch (IllegalArgumentException e) {
				LogUtil.warnMessage("ColorHelper - getColor: " + e.getMessage());				
			}
		}
		
		
		return defval;
	}
	
	/**
	 * Parses hex color that represented as 4-byte number. This number
	 * has nonstandard ARGB layout: not alpha (high byte), RGB, and alpha (low
	 * byte) instead.
	 */
	public static int parseArgbHexOrDefault(String hexColor, int defval) {
		long color = 0;
		try {
			// Parsing into a long accepts all eight hex digits, including values above 0x7FFFFFFF
			// that an int parse would reject; the cast below drops the bits shifted past 32.
			// Example: "11223344" gives 0x112233 from the shift and 0x44 from the low byte, packed
			// as 0x44112233.
			color = Long.parseLong(hexColor, 16);
		} catch (NumberFormatException e) {
			return defval;
		}

		// Move the low (alpha) byte to the top and shift the RGB bytes down.
		return (int) ((color >> 8) & 0xFFFFFF | (color << 24));
	}

	/**
	 * Lowercase keys, compared against the already-lowercased input.
	 */
	private static final String ORANGE = "orange";
	private static final String BROWN = "brown";
	private static final String MAGENTA = "magent";
	private static final String GRAY = "gray";
	private static final String CLEAR = "clear";

	/**
	 * Fixed opaque values for the names handled here; COLOR_CLEAR is fully transparent.
	 */
	private static final int COLOR_ORANGE = 0xffff7f00;
	private static final int COLOR_BROWN = 0xff996633;
	private static final int COLOR_GRAY = 0xff808080;
	private static final int COLOR_CLEAR = 0x00000000;

	/**
	 * Normalizes hex color taking into account the shortforms.
	 * 
	 * @param colorString
	 *            Color represented by hexadecimal number that starts from '#'
	 *            symbol.
	 * @return Hexadecimal color format that is accepted by Android UI
	 *         framework.
	 * @throws IllegalArgumentException in cases of unsupported or malformed input.
	 */
	public static String normalizeHex(String colorString) throws IllegalArgumentException {

		// Lengths are counted after the leading '#'. Beyond six digits the alpha moves to the
		// front: "#11223344" becomes "#44112233", seven digits "#1122334" double the last digit to
		// give "#44112233", and longer strings keep the first six digits with alpha "FF". Three
		// digits are each doubled, so "#abc" gives "#FFaabbcc". Five digits double only the last,
		// so "#11223" gives "#FF112233". Six digits get "FF" prepended. Lengths 0 to 2 and 4 reach
		// the final throw.
		String strippedColor = colorString.substring(1);
		int len = strippedColor.length();
		if (len < 3 && len == 4)
			throw new IllegalArgumentException("Wrong color format: " + colorString);
		
		if (len > 6) {
			String trail;
			if (len == 8) { 
				trail = strippedColor.substring(strippedColor.length()-2);
			} else if (len == 7) {
				trail = strippedColor.substring(strippedColor.length()-1);
				trail += trail;
			} else
				trail = "FF";

			return "#" + trail + strippedColor.substring(0, 6);
		} else if (len == 3) {
			String r = strippedColor.substring(0, 1);
			String g = strippedColor.substring(1, 2);
			String b = strippedColor.substring(2);
			return "#FF" + r + r + g + g + b + b;
		} else if (len == 5) {
			String r = strippedColor.substring(0, 2);
			String g = strippedColor.substring(2, 4);
			String b = strippedColor.substring(4);
			
			return "#FF" + r + g + b + b;
		} else if (len == 6) {
			return "#FF" + strippedColor;
		}
		
		throw new IllegalArgumentException("Wrong color format: " + colorString);
	}
	
	public static int parseColor(String colorString)
	{
		// Zero, transparent black, is the default.
		return parseColorOrDefault(colorString, 0);
	}
	
	public static int parseArgbHex(String hexColor)
	{
		return parseArgbHexOrDefault(hexColor, 0);
	}
	
	/**
	 * Scales a fraction to 0..255 and truncates: "0.5" gives 127 and "1" gives 255.
	 */
	private static int parsePercentComponent(String str) throws NumberFormatException {
        float f = Float.parseFloat(str);
        return (int) (255 * f);
    }
	
	public static String toHex(int color)
	{
		// Drops alpha and prints six uppercase digits: 0x80FF0000 gives "#FF0000".
		return String.format("#%06X", (0xFFFFFF & color));		
	}
	
	// parse rgba(r,g,b,a) with real values - each of [0..1]
	public static int parseRgba(String value)
	{
		return parseRgba(value, 0);
	}

	private static int parseRgba(String value, int defval)
	{
	    // The pattern finds four integers or decimals separated by commas and/or spaces anywhere
	    // in the string, so the "rgba(" prefix and parentheses are not checked, and it always has
	    // four groups. The fourth value is alpha. Example: "rgba(1, 0, 0, 0.5)" gives a=127,
	    // r=255, g=0, b=0, packed as 0x7FFF0000.
	    Matcher matcher = Pattern.compile("(\\d+(?:[.]\\d+)?)[, ]+(\\d+(?:[.]\\d+)?)[, ]+(\\d+(?:[.]\\d+)?)[, ]+(\\d+(?:[.]\\d+)?)", Pattern.CASE_INSENSITIVE).matcher(value);
	    if (matcher.find())
		{
	    	if (matcher.groupCount() == 4) {
				int a = 0, r = 0, g = 0, b = 0;

				try {
					int k = 1;

					a = parsePercentComponent(matcher.group(k + 3));
					r = parsePercentComponent(matcher.group(k));
					g = parsePercentComponent(matcher.group(k + 1));
					b = parsePercentComponent(matcher.group(k + 2));
				} catch (NumberFormatException e) {
					LogUtil.warnMessage("Error occurred while parsing CSS: invalid rgba() value: " + e.getMessage());
					return defval;
				}

				return b | (g << 8) | (r << 16) | (a << 24);
			} else {
				LogUtil.warnMessage("Error occurred while parsing CSS: invalid rgba() value");
			}
	    }
	    return defval;
	}
	
	public static int invert(int color)
	{
        // Alpha is kept, and each channel is complemented and masked back to one byte: 0xFF102030
        // becomes 0xFFEFDFCF.
        int a = Color.alpha(color);
        int r = 0x000000ff & (~Color.red(color));
        int g = 0x000000ff & (~Color.green(color));
        int b = 0x000000ff & (~Color.blue(color));

        return Color.argb(a, r, g, b);
	}

    public static int argbToRgba(int argb)
    {
        // Moves alpha from the top byte to the bottom: 0x80112233 becomes 0x11223380. The right
        // shift sign-extends when alpha is 0x80 or more, so the final mask keeps only the alpha
        // byte.
        return ((0xffffff00 & (argb << 8)) | (((argb & 0xff000000) >> 24) & 0xff));
    }
}
