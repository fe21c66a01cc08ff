/*
 * Static helpers for the API tasks: hex and string joining, GMT date formatting and parsing,
 * pull-parser navigation, HTTP entity cleanup, content ordering and a media playability check.
 * Both date methods share one formatter and reset its zone to GMT before each use.
 */
package com.garrotor.capi;

import android.text.TextUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ApiUtils {
	static String PAGE_VIEW_HISTORY_NS = "http://www.api-provider.example/xsd/capi/pageViewHistory";
	private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	private ApiUtils() {
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first. Masking after the shift drops
	 * the sign bits that a negative byte gets when widened, so -91 (0xFFFFFFA5) yields "a5".
	 */
	public static String toHex(byte[] data) {
		StringBuilder res = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; ++i) {
			res.append(Integer.toHexString(data[i] >>> 4 & 0xF));
			res.append(Integer.toHexString(data[i] & 0xF));
		}
		return res.toString();
	}

	/**
	 * The separator goes before an element only once the builder is non-empty. For example, [1, 2]
	 * with ", " and "'" gives "'1', '2'", and an empty collection gives "".
	 */
	public static <T> String join(Collection<T> list, String sep, String quote) {
		StringBuilder result = new StringBuilder();
		for (T value : list) {
			if (result.length() > 0) {
				result.append(sep);
			}
			result.append(quote).append(value).append(quote);
		}

		return result.toString();
	}

	public static <T> String join(Collection<T> list, String sep) {
		return join(list, sep, "");
	}

	public static boolean isNotEmpty(String string) {
		return (string != null) && (string.length() > 0);
	}

	public static String formatIso(Date date) {
		ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
		return ISO_DATE_FORMAT.format(date);
	}

	public static Date parseIso(String iso) {
		ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return ISO_DATE_FORMAT.parse(iso);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not in ISO 8601 format:" + iso,
					e);
		}
	}

	/**
	 * Calls next() before testing, so the current event never matches. It returns positioned on
	 * the next start tag of that name, or throws IllegalArgumentException at the end of the
	 * document.
	 */
	public static void skipToTag(XmlPullParser xmlPullParser, String tagName)
			throws XmlPullParserException, IOException {
		int eventType;
		do {
			eventType = xmlPullParser.next();
			if (eventType == XmlPullParser.END_DOCUMENT)
				throw new IllegalArgumentException("No such tag:" + tagName);
		} while ((eventType != XmlPullParser.START_TAG) || (!xmlPullParser.getName().equals(tagName)));
	}

	/**
	 * Tolerates a null response or entity and logs an IOException rather than throwing, so it can
	 * sit in finally blocks without masking an exception already in flight.
	 */
	public static void consumeEntity(HttpResponse response) {
		if (response == null) {
			return;
		}
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (IOException e) {
				Logger.warn("Failed to consume entity", e);
			}
		}
	}

	/**
	 * Sorts by ascending displayOrder, and ties go to compareByDate with a missing date counted as
	 * time 0. The sort is stable, so full ties keep their input order; for example, orders 2, 1, 1
	 * end as the newer 1, the older 1, then 2.
	 */
	public static void sortByTime(List<ContentItem> items) {
		if (items == null) {
			return;
		}
		Collections.sort(items, new Comparator<ContentItem>() {
			public int compare(ContentItem o1, ContentItem o2) {
				int displayOrder1 = o1.getDisplayOrder();
				int displayOrder2 = o2.getDisplayOrder();
				if (displayOrder1 < displayOrder2)
					return -1;
				if (displayOrder1 == displayOrder2) {
					return compareByDate(o1, o2);
				}
				return 1;
			}

			// Newest first
			private int compareByDate(ContentItem o1, ContentItem o2) {
				long t1 = 0L;
				long t2 = 0L;
				if (o1.getPubDate() != null) {
					t1 = o1.getPubDate().getTime();
				}
				if (o2.getPubDate() != null) {
					t2 = o2.getPubDate().getTime();
				}
				if (t1 > t2) {
					return -1;
				}
				if (t1 == t2)
					return 0;
				return 1;
			}
		});
	}

	/**
	 * Needs non-empty type and URL. A case-sensitive "image/" prefix passes, then the listed types
	 * ignoring case, otherwise a URL ending in ".mpd" or ".ism"; so "application/dash+xml" with a
	 * ".mpd" URL returns true.
	 */
	public static boolean isPlayableMedia(MediaItem media) {
		if ((media != null)
				&& (!(TextUtils.isEmpty(media.getMediaType())))
				&& (!(TextUtils.isEmpty(media.getUrl())))) {
			if (media.getMediaType().startsWith("image/")) {
				return true;
			}
			String mediaType = media.getMediaType();
			if (mediaType.equalsIgnoreCase("video/mp4")
					|| mediaType.equalsIgnoreCase("application/x-mpegurl")
					|| mediaType.equalsIgnoreCase("video/m3u8-variant")
					|| mediaType.equalsIgnoreCase("application/vnd.apple.mpegurl")
					|| mediaType.equalsIgnoreCase("video/3gpp")) {
				return true;
			}
			String media_url = media.getUrl();
			return media_url.endsWith(".mpd") || media_url.endsWith(".ism");
		}
		return false;
	}

}
