/*
 * Holds one weekly time window for a live stream: a weekday name plus start and end time strings.
 * Each time string is split into hour and minute fields, an "HH:MM" form and a time-zone suffix.
 * Values arrive through the package setters, called from loadFromAttributes or from the attributes
 * of a live_streaming_daypart element. The setters compute the derived fields at assignment, so
 * those fields stay consistent only when values pass through them. isActiveNow then tests whether
 * the current instant falls inside this week's window, using one zone for both ends.
 */
package com.garrotor.capi;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LiveStreamingDayPart implements Parcelable {

	private String day;

	/**
	 * A Calendar constant from Weekday.parse, with SUNDAY as 1 and SATURDAY as 7, or 0 when the
	 * day name is missing or unknown.
	 */
	private int dayOfWeek;

	private String fromTime;

	private int startHour;

	private int startMinute;

	private int endHour;

	private int endMinute;

	private String toTime;

	/**
	 * The first two colon-separated parts of fromTime, so "18:30:EST" gives "18:30"; the value is
	 * "" when fromTime is null.
	 */
	private String normalizedFromTime;

	private String normalizedToTime;

	public String getDay() {
		return day;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public String getFromTime() {
		return fromTime;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public String getToTime() {
		return toTime;
	}

	public int getEndHour() {
		return endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public String getNormalizedFromTime() {
		return normalizedFromTime;
	}

	public String getNormalizedToTime() {
		return normalizedToTime;
	}

	public String getTimeZone() {
		return timeZone;
	}

	private static final String LIVE_STREAMING_DAYPART_KEY = "live_streaming_daypart";
	private static final String DAY_KEY = "day";
	private static final String FROM_TIME_KEY = "fromTime";
	private static final String TO_TIME_KEY = "toTime";
	/**
	 * Text after the last colon of the first non-empty time string set; null until then.
	 * isActiveNow replaces it with "0" if it is still empty.
	 */
	private String timeZone;

	/**
	 * Container that can be used to pass information between the activities.
	 */
	public static final Parcelable.Creator<LiveStreamingDayPart> CREATOR = new Creator<LiveStreamingDayPart>() {
		@Override
		public LiveStreamingDayPart createFromParcel(Parcel src) {
			return new LiveStreamingDayPart(src);
		}

		@Override
		public LiveStreamingDayPart[] newArray(int size) {
			return new LiveStreamingDayPart[size];
		}
	};

	public LiveStreamingDayPart() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Day names match case-insensitively, so "monday" gives Calendar.MONDAY.
	 */
	void setDay(String day) {
		this.day = day;
		this.dayOfWeek = Weekday.parse(day);
	}

	void setToTime(String toTime) {
		this.toTime = toTime;
		this.normalizedToTime = normalizeTime(toTime);

		// An empty or null string leaves endHour and endMinute at their previous values.
		if (!TextUtils.isEmpty(toTime)) {
			endHour = parseTimeField(toTime, false);
			endMinute = parseTimeField(toTime, true);

			// Only the first non-empty time string fixes timeZone; a later call keeps that zone
			// even if its own suffix differs.
			if (TextUtils.isEmpty(timeZone)) {
				timeZone = extractTimeZone(toTime);
			}
		}
	}

	void setFromTime(String fromTime) {
		this.fromTime = fromTime;
		this.normalizedFromTime = normalizeTime(fromTime);

		if (!TextUtils.isEmpty(fromTime)) {
			startHour = parseTimeField(fromTime, false);
			startMinute = parseTimeField(fromTime, true);

			if (TextUtils.isEmpty(timeZone)) {
				timeZone = extractTimeZone(fromTime);
			}
		}
	}

	/**
	 * Keeps the first two colon-separated parts, so "18:30:EST" gives "18:30" and "18" gives
	 * "18:00"; null gives "".
	 */
	private String normalizeTime(String timeString) {
		String result = "";
		if (timeString == null) {
			return result;
		}
		String[] parts = timeString.split(":");
		try {
			if (parts.length > 1) {
				result = String.format("%s:%s", parts[0], parts[1]);
			} else if (parts.length > 0) {
				result = String.format("%s:00", parts[0]);
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.warn("cleanupTime: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Returns the text after the last colon, so "18:30:EST" gives "EST"; a string with no colon
	 * gives null.
	 */
	private String extractTimeZone(String timeStr) {
		String result = null;
		try {
			int lastIndex = timeStr.lastIndexOf(":");
			if (lastIndex > -1) {
				result = timeStr.substring(lastIndex + 1);
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.warn("parseGmtStr: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Reads part 0 for the hour or part 1 for the minute, so "18:30:EST" gives 18 and 30. A
	 * missing part gives 0, and non-numeric text gives 0 after a warning.
	 */
	private int parseTimeField(String timeString, boolean isMinute) {
		int result = 0;
		String[] parts = timeString.split(":");
		try {
			if (parts.length > (isMinute ? 1 : 0)) {
				result = Integer.valueOf(parts[isMinute ? 1 : 0]);
			}
		} catch (NumberFormatException e) {
			Logger.warn("parseUnit: " + e.getMessage());
		}

		return result;
	}

	/**
	 * Maps English day names to the Calendar day constants.
	 */
	enum Weekday {
	    SUNDAY(Calendar.SUNDAY),
	    MONDAY(Calendar.MONDAY),
	    TUESDAY(Calendar.TUESDAY),
	    WEDNESDAY(Calendar.WEDNESDAY),
	    THURSDAY(Calendar.THURSDAY),
	    FRIDAY(Calendar.FRIDAY),
	    SATURDAY(Calendar.SATURDAY);

	    private final int value;

	    Weekday(int value) {
	        this.value = value;
	    }

	    public static int parse(String name) {
	        try {
	            // Locale.US keeps upper-casing independent of the device locale. A null or unknown
	            // name lands in the catch and yields 0.
	            return  valueOf(name.toUpperCase(Locale.US)).getValue();
	        } catch (Exception e) {
	            Logger.warn("getIntValue: " + e.getMessage());
	            return 0;
	        }
	    }

	    public int getValue() {
	        return value;
	    }
	}

	/**
	 * Finds the day of the month for dayOfWeek within the calendar's week, with Sunday counted as
	 * the week's last day. On Wednesday the 10th, Monday gives 8 and Friday gives 12, while Sunday
	 * gives 14, not 7.
	 */
	private int dayOfMonthFor(GregorianCalendar calendar, int dayOfWeek) {

		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		if (dayOfWeek == currentDayOfWeek) {
			return  dayOfMonth;
		} else if (Calendar.SUNDAY == dayOfWeek) {
			// The offset counts forward to the coming Sunday; when today is Sunday, the branch
			// above has already returned today's date.
			int nextDayOffset = 0;

			switch (currentDayOfWeek) {
				case Calendar.MONDAY: nextDayOffset = 6;
					break;
				case Calendar.TUESDAY: nextDayOffset = 5;
					break;
				case Calendar.WEDNESDAY: nextDayOffset = 4;
					break;
				case Calendar.THURSDAY: nextDayOffset = 3;
					break;
				case Calendar.FRIDAY: nextDayOffset = 2;
					break;
				case Calendar.SATURDAY: nextDayOffset = 1;
					break;
			}

			return dayOfMonth + nextDayOffset;
		} else {
			if (dayOfWeek < currentDayOfWeek) {
				return dayOfMonth - (currentDayOfWeek - dayOfWeek);
			} else {
				return dayOfMonth + (dayOfWeek - currentDayOfWeek);
			}
		}
	}

	/**
	 * Builds the window on the day found by dayOfMonthFor, in the part's time zone, and tests
	 * start <= now < end. The end is exclusive: 18:00 to 19:00 matches 18:00:00.000 but not 19:00.
	 */
	public boolean isActiveNow() {
		if (TextUtils.isEmpty(this.timeZone)) {
			// The "0" is stored on the object. TimeZone.getTimeZone falls back to GMT for an ID it
			// does not recognise.
			this.timeZone = "0";
		}

		//default, represents our device's timezone
		GregorianCalendar nowCalendar = (GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getDefault());
		nowCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
		long nowMillis = nowCalendar.getTimeInMillis();

		// The day is chosen from the device-zone calendar but applied to calendars in the part's
		// zone.
		int nextOccurrenceDayOfMonth = dayOfMonthFor(nowCalendar, dayOfWeek);

		//	start of the time frame on the matching day of the month,
		//	in the day part's time zone
		GregorianCalendar startCalendar = (GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getTimeZone(timeZone));
		startCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
		// Only the day of the month is set, so the month and year come from the current date in
		// that zone.
		startCalendar.set(Calendar.DAY_OF_MONTH, nextOccurrenceDayOfMonth);
		startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
		startCalendar.set(Calendar.MINUTE, startMinute);
		startCalendar.set(Calendar.SECOND, 0);
		startCalendar.set(Calendar.MILLISECOND, 0);

		//	here we retrieve the end time of the live event
		//	so we can know if we are currently in the time frame when the event is live
		GregorianCalendar endCalendar = (GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getTimeZone(timeZone));
		endCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
		endCalendar.set(Calendar.DAY_OF_MONTH, nextOccurrenceDayOfMonth);
		endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
		endCalendar.set(Calendar.MINUTE, endMinute);
		endCalendar.set(Calendar.SECOND, 0);
		endCalendar.set(Calendar.MILLISECOND, 0);

		//	the live event start and end as points in time,
		//	compared with the current time to find if we are in the event's time frame
		long endGregMilliseconds = endCalendar.getTimeInMillis();
		long startGregMilliseconds = startCalendar.getTimeInMillis();

		return nowMillis >= startGregMilliseconds  &&  nowMillis < endGregMilliseconds;
	}

	/////////////////////
	//	PARCELABLE
	/////////////////////

	private LiveStreamingDayPart(Parcel src) {
		// Fields must be read in exactly the order writeToParcel writes them.
		day = src.readString();
		dayOfWeek = src.readInt();
		startHour = src.readInt();
		startMinute = src.readInt();
		fromTime = src.readString();
		endHour = src.readInt();
		endMinute = src.readInt();
		toTime = src.readString();
		timeZone = src.readString();
		normalizedFromTime = src.readString();
		normalizedToTime = src.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(day);
		dest.writeInt(dayOfWeek);
		dest.writeInt(startHour);
		dest.writeInt(startMinute);
		dest.writeString(fromTime);
		dest.writeInt(endHour);
		dest.writeInt(endMinute);
		dest.writeString(toTime);
		dest.writeString(timeZone);
		dest.writeString(normalizedFromTime);
		dest.writeString(normalizedToTime);
	}

	/**
	 * setFromTime runs before setToTime, so the time zone comes from fromTime whenever it is
	 * non-empty.
	 */
	void loadFromAttributes(KeyValueSource settings) {
		setDay(settings.getString("day", null));
		setFromTime(settings.getString("fromTime", null));
		setToTime(settings.getString("toTime", null));
	}

	/**
	 * Only the raw strings are stored; loading them back through loadFromAttributes recomputes the
	 * derived fields.
	 */
	void toContentValues(ContentValues contentValues) {
		contentValues.put(DAY_KEY, day);
		contentValues.put(FROM_TIME_KEY, fromTime);
		contentValues.put(TO_TIME_KEY, toTime);
	}

	////////////////////////////////////
	//	XML PARSER
	////////////////////////////////////

	void parseFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {

		parser.require(XmlPullParser.START_TAG, null, LIVE_STREAMING_DAYPART_KEY);

		int eventType = parser.getEventType();

		// Attributes are read while on the start tag. The loop stops at the first end tag it meets
		// and leaves the parser on it.
		while (eventType != XmlPullParser.END_TAG) {

			if (eventType == XmlPullParser.START_TAG) {
				// Attributes are applied in document order, so whether fromTime or toTime comes
				// first decides which one sets timeZone.
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					String key = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (key.equals(DAY_KEY)) {
						setDay(value);
					} else if (FROM_TIME_KEY.equals(key)) {
						setFromTime(value);
					} else 	if (TO_TIME_KEY.equals(key)) {
						setToTime(value);
					}
				}
			}

			eventType = parser.next();
		}

	}
}
