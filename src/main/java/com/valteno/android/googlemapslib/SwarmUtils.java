package com.valteno.android.googlemapslib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Frame list and Web Mercator tile helpers of the swarm overlay.
 */
class SwarmUtils
{
	private static final String FRAME_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	/** The frames of the product alone; empty when it has none. */
	static ValidFrameMap framesForProduct(ValidFrameMap frames, String product)
	{
		ValidFrameMap productFrames = new ValidFrameMap();
		if(frames != null && frames.getFrames(product) != null)
			productFrames.putFrames(product, frames.getFrames(product));
		return productFrames;
	}

	/** The last count frame times of the product, oldest first. */
	private static List<String> lastFrames(ValidFrameMap frames, String product, int count)
	{
		List<String> times = frames.getFrames(product);
		if(times == null)
			return new ArrayList<String>();
		return new ArrayList<String>(times.subList(Math.max(0, times.size() - count), times.size()));
	}

	static List<Calendar> getFrameTimes(ValidFrameMap frames, String product, int count)
	{
		List<Calendar> calendars = new ArrayList<Calendar>();
		for(String time : lastFrames(frames, product, count))
			calendars.add(parseCalendar(time, 0, FRAME_TIME_PATTERN, TimeZone.getTimeZone("UTC")));
		return calendars;
	}

	/** One key per frame: the frame time, which the tile URLs carry. */
	static ArrayList<String> getFrameKeys(ValidFrameMap frames, String product, String layerSpec,
	                                      int count)
	{
		return new ArrayList<String>(lastFrames(frames, product, count));
	}

	/** The tile holding the point at this zoom (Web Mercator, y growing southward). */
	static Point tileForLatLng(LatLng point, int zoom)
	{
		int n = 1 << zoom;
		double latRad = Math.toRadians(point.latitude);
		int x = (int) Math.floor((point.longitude + 180.0) / 360.0 * n);
		int y = (int) Math.floor((1.0 - Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI) / 2.0 * n);
		return new Point(Math.max(0, Math.min(n - 1, x)), Math.max(0, Math.min(n - 1, y)));
	}

	/**
	 * The edges of a tile as {-north latitude, west longitude, -south latitude, east longitude}.
	 */
	static double[] tileBounds(int x, int y, int zoom)
	{
		int n = 1 << zoom;
		double west = x * 360.0 / n - 180.0;
		double east = (x + 1) * 360.0 / n - 180.0;
		double north = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))));
		double south = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * (y + 1) / n))));
		return new double[] {-north, west, -south, east};
	}

	/** null when memory runs short. */
	static Bitmap createBitmap(int width, int height, Bitmap.Config config)
	{
		try
		{
			return Bitmap.createBitmap(width, height, config);
		}
		catch(OutOfMemoryError e)
		{
			return null;
		}
	}

	static Bitmap decodeBitmap(byte[] data, int offset, int length)
	{
		try
		{
			return BitmapFactory.decodeByteArray(data, offset, length);
		}
		catch(OutOfMemoryError e)
		{
			return null;
		}
	}

	/** Parses text from offset with the pattern; null when it does not parse. */
	static Calendar parseCalendar(String text, int offset, String pattern, TimeZone timeZone)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(timeZone);
		try
		{
			Calendar calendar = Calendar.getInstance(timeZone);
			calendar.setTime(format.parse(text.substring(offset)));
			return calendar;
		}
		catch(ParseException | RuntimeException e)
		{
			return null;
		}
	}
}
