/*
 * Converts VAST attribute strings to the integer codes used in this package, and some codes back
 * to names. Parsers return -1, or a default for delivery, on empty or unknown input. Formatters
 * map out-of-range codes to a default name.
 */
package com.garrotor.advert.vast;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class VastParsers
{
	public static final class VastVersion
	{
		public static String toVersionString(int version)
		{
			return "vast2.0";
		}
	}

	static final class VersionParser
	{
		static int parseVersion(String version)
		{
			// Only the major version prefix counts: "3.0" gives 3, while "1.0" or null gives -1.
			if (!TextUtils.isEmpty(version))
				if (version.startsWith("2.")) return 2;
				else if (version.startsWith("3.")) return 3;
				else if (version.startsWith("4.")) return 4;
			return -1;
		}
	}

	public static final class DeliveryParser
	{
		static int parseDelivery(String value)
		{
			// Anything except exactly "streaming", including null, gives 1.
			if (!TextUtils.isEmpty(value))
				switch (value)
				{
					case "streaming":
						return 0;
					case "progressive":
					default:
						return 1;
				}
			else return 1;
		}

		public static String deliveryName(@IntRange(from = 0, to = 1) int delivery)
		{
			// Any code other than 0 gives "progressive".
			switch (delivery)
			{
				case 0:
					return "streaming";
				case 1:
				default:
					return "progressive";
			}
		}
	}

	public static final class PlacementType
	{
		public static String placementName(@IntRange(from = 0, to = 4) int placement)
		{
			// Codes outside 0 to 4 fall back to "stream".
			switch (placement)
			{
				case 0:
					return "stream";
				case 1:
					return "banner";
				case 2:
					return "article";
				case 3:
					return "feed";
				case 4:
					return "floating";
				default:
					return "stream";
			}
		}
	}

	public static final class TrackingEventParser
	{
		static int parseEventType(String name)
		{
			// Matching is exact and case-sensitive, so "Start" gives -1.
			if (!TextUtils.isEmpty(name))
				switch (name)
				{
					case "creativeView":
						return 0;
					case "start":
						return 1;
					case "firstQuartile":
						return 2;
					case "midpoint":
						return 3;
					case "thirdQuartile":
						return 4;
					case "complete":
						return 5;
					case "mute":
						return 6;
					case "unmute":
						return 7;
					case "pause":
						return 8;
					case "rewind":
						return 9;
					case "resume":
						return 10;
					case "fullscreen":
						return 11;
					case "exitFullscreen":
						return 12;
					case "expand":
						return 13;
					case "collapse":
						return 14;
					case "acceptInvitation":
						return 15;
					case "close":
						return 16;
					case "skip":
						return 17;
					case "progress":
						return 18;
					default:
						return -1;
				}
			else return -1;
		}
	}

	static final class ClickTypeParser
	{
		static int parseClickType(String click)
		{
			// Only the three exact names are recognised; anything else, including null, gives -1.
			if (!TextUtils.isEmpty(click))
				switch (click)
				{
					case "ClickThrough":
						return 0;
					case "ClickTracking":
						return 1;
					case "CustomClick":
						return 2;
					default:
						return -1;
				}
			else return -1;
		}
	}

	public static class MimeTypes
	{
		static int parseMimeType(@NonNull String type)
		{
			int parsedType;
			// Matches when the constant ends with the given type, so both "video/mp4" and "mp4"
			// give 1, and "3gp" gives 0. A null type throws.
			if ("video/3gpp".endsWith(type) || "video/3gp".endsWith(type))
				parsedType = 0;
			else if ("video/mp4".endsWith(type))
				parsedType = 1;
			else parsedType = -1;
			return parsedType;
		}

		public static String formatMimeType(@IntRange(from = 0, to = 1) int mimeType)
		{
			// Any code other than 0 gives "video/mp4".
			switch (mimeType)
			{
				case 0:
					return "video/3gpp";
				case 1:
				default:
					return "video/mp4";
			}
		}
	}
}
