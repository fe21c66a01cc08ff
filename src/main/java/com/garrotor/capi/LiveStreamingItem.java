/*
 * Describes a live stream as a delivery method, a delivery value and a list of weekly day parts.
 * The stream counts as active when any of its day parts is active now. parseFromXml walks a
 * live_streaming element: it takes the method from live_streaming_delivery, the value from the
 * deliveryValue text, and builds one LiveStreamingDayPart per live_streaming_daypart child. The
 * item travels through a Parcel together with its day parts, whereas toContentValues stores only
 * the method and value.
 */
package com.garrotor.capi;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LiveStreamingItem implements Parcelable {

	private String method;

	private String deliveryValue;

	/**
	 * Starts as an empty list so that parsing and the Parcel constructor can append to it
	 * directly.
	 */
	private List<LiveStreamingDayPart> dayParts = new ArrayList<LiveStreamingDayPart>(0);

	private static final String LIVE_STREAMING_KEY = "live_streaming";
	private static final String LIVE_STREAMING_DELIVERY_KEY = "live_streaming_delivery";
	private static final String METHOD_KEY = "method";
	private static final String DELIVERY_VALUE_KEY = "deliveryValue";
	private static final String LIVE_STREAMING_DAYPART_KEY = "live_streaming_daypart";

	/**
	 * Container that can be used to pass information between the activities.
	 */
	public static final Parcelable.Creator<LiveStreamingItem> CREATOR = new Creator<LiveStreamingItem>() {
		@Override
		public LiveStreamingItem createFromParcel(Parcel src) {
			return new LiveStreamingItem(src);
		}

		@Override
		public LiveStreamingItem[] newArray(int size) {
			return new LiveStreamingItem[size];
		}
	};

	public LiveStreamingItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public List<LiveStreamingDayPart> getDayParts() {
		// Returns the stored list itself, so changes made by callers affect isActiveNow.
		return dayParts;
	}

	public void setDeliveryValue(String deliveryValue) {
		this.deliveryValue = deliveryValue;

	}

	public void setDayParts(List<LiveStreamingDayPart> dayParts) {
		this.dayParts = dayParts;

	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * Returns the same value as getDeliveryValue.
	 */
	public String getContent() {
		return deliveryValue;
	}

	public String getDeliveryValue() {
		return deliveryValue;
	}

	public boolean isActiveNow() {
		boolean result = false;
		// Stops at the first active part; an empty list gives false.
		for (LiveStreamingDayPart part : dayParts) {
			if (part.isActiveNow()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/////////////////////
	//	PARCELABLE
	/////////////////////

	private LiveStreamingItem(Parcel src) {
		method = src.readString();
		deliveryValue = src.readString();
		// Appends into the list from the field initializer, which has already run before this
		// constructor body.
		src.readList(dayParts, LiveStreamingDayPart.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(method);
		dest.writeString(deliveryValue);
		dest.writeList(dayParts);
	}

	void loadFromAttributes(KeyValueSource settings) {
		setMethod(settings.getString("method", null));
		setDeliveryValue(settings.getString("deliveryValue", null));
	}

	/**
	 * Day parts are not written here.
	 */
	void toContentValues(ContentValues contentValues) {
		contentValues.put(METHOD_KEY, method);
		contentValues.put(DELIVERY_VALUE_KEY, deliveryValue);
	}

	////////////////////////////////////
	//	XML PARSER
	////////////////////////////////////

	void parseFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {

		String name;

		Logger.setDebug((parser.getName().equals(LIVE_STREAMING_KEY)) && (parser.getEventType() == XmlPullParser.START_TAG));

		// Loops until the parser stands on the live_streaming end tag. nextTag skips whitespace
		// and throws XmlPullParserException on any other text found between tags.
		while (!((parser.getEventType() == XmlPullParser.END_TAG) && parser.getName().equals(LIVE_STREAMING_KEY))) {
			if (parser.nextTag() == XmlPullParser.START_TAG) {
				name = parser.getName();
				if (name.equals(LIVE_STREAMING_DELIVERY_KEY)) {
					setMethod(parser.getAttributeValue(null, METHOD_KEY));
				} else if (name.equals(DELIVERY_VALUE_KEY)) {
					// nextText leaves the parser on deliveryValue's end tag, and surrounding
					// whitespace is trimmed from the value.
					setDeliveryValue(parser.nextText().trim());
				} else if (name.equals(LIVE_STREAMING_DAYPART_KEY)) {
					LiveStreamingDayPart item = new LiveStreamingDayPart();
					// The day part returns positioned on its own end tag, so the next nextTag
					// moves beyond it.
					item.parseFromXml(parser);
					dayParts.add(item);
				}
			}
		}

	}
}
