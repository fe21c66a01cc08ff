/*
 * Computes elapsed time between two dates in a given unit, and the current Unix time in seconds as
 * text.
 */
package com.belrivia.config2;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
	public static long getElapsedTime(Date d1, Date d2, TimeUnit timeUnit) {
		long timeDiff = d2.getTime() - d1.getTime();
		// Truncates, so 90,000 ms in MINUTES is 1.
		return timeUnit.convert(timeDiff, TimeUnit.MILLISECONDS);
	}
	
	public static String getCurrentTimestamp() {
		long epochSeconds = System.currentTimeMillis() / 1000;
		
		return Long.toString(epochSeconds);
	}
}
