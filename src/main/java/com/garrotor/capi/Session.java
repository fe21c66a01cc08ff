/*
 * Holds one tracking session: an id, a start time, a network label and an optional location. It is
 * restored from a KeyValueSource. It is written as a session XML element holding a networkType
 * element, a location element and then the given page views in list order. The static helpers map
 * NetworkInfo to the network label and convert locations to and from a "latitude|longitude"
 * string.
 */
package com.garrotor.capi;

import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

class Session {
	private long id;
	private Date startTime;
	private Location location;
	private String network;

	public Session() {
	}

	/**
	 * Start time defaults to the moment of construction.
	 */
	public Session(long id, String network) {
	    this(id, network, new Date());
	}

    public Session(long id, String network, Date startTime) {
        this.id = id;
        this.network = network;
        this.startTime = startTime;
    }
	public long getId() {
		return id;
	}

	public void readFrom(KeyValueSource vals) {
		// A missing id reads as -1; a missing start keeps the start time already set, which is
		// null after the no-argument constructor.
		id = vals.getLong("id", -1);
		network = vals.getString("network", null);
		String startTime = vals.getString("start", null);
		if(startTime != null) {
			this.startTime = ApiUtils.parseIso(startTime);
		}
		location = parseLocation(vals.getString("location", null));
	}

	public static String getNetworkType(NetworkInfo ni) {
		// No network, or one that is unavailable, reports OFFLINE before the type is examined.
		if(ni== null || !ni.isAvailable()) {
			return "OFFLINE";
		}
		if(ni!= null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		} else if(ni!= null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			switch(ni.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return "GPRS";
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return "EDGE";
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return "3G";
			// Mobile subtypes other than GPRS, EDGE and UMTS, such as LTE, fall here.
			default:
				return "CELLULAR";
			}
		} else {
			return "UNKNOWN";
		}
	}

	public static Location parseLocation(String loc) {
		if(loc == null) {
			return null;
		}
		// The pipe is escaped because split takes a regex; e.g. "45.500000|-73.600000" gives
		// latitude 45.5 and longitude -73.6. Extra parts are ignored, and fewer than two give
		// null.
		String[] parts = loc.split("\\|");
		if(parts.length >= 2) {
			Location location = new Location(LocationManager.NETWORK_PROVIDER);
			location.setLatitude(Location.convert(parts[0]));
			location.setLongitude(Location.convert(parts[1]));
			return location;
		} else {
			return null;
		}
	}

	public static String formatLocation(Location location) {
		if(location == null) {
			return null;
		}
		// Locale.ENGLISH forces a dot decimal separator so parseLocation can read the text back;
		// %f keeps six decimals, e.g. 45.5 becomes "45.500000".
		return String.format(Locale.ENGLISH, "%f|%f", location.getLatitude(), location.getLongitude());
	}

	public Location getLocation() {
		return location;
	}

	public void writeXml(XmlSerializer ser, List<PageView> views) throws IOException {
		ser.startTag(ApiUtils.PAGE_VIEW_HISTORY_NS, "session");
		ser.attribute(null, "session_id", String.valueOf(id));
		ser.attribute(null, "start_time", ApiUtils.formatIso(startTime));

		ser.startTag(ApiUtils.PAGE_VIEW_HISTORY_NS, "networkType");
		ser.attribute(null, "network", network);
		ser.endTag(ApiUtils.PAGE_VIEW_HISTORY_NS, "networkType");

		ser.startTag(ApiUtils.PAGE_VIEW_HISTORY_NS, "location");
		if(getLocation() != null) {
			ser.attribute(null, "latitude", String.format(Locale.ENGLISH, "%f", location.getLatitude()));
			ser.attribute(null, "longitude", String.format(Locale.ENGLISH, "%f", location.getLongitude()));
		} else {
			// Without a location the element still appears, with both coordinates written as
			// "0.0".
			ser.attribute(null, "latitude", "0.0");
			ser.attribute(null, "longitude", "0.0");
		}
		ser.endTag(ApiUtils.PAGE_VIEW_HISTORY_NS, "location");

		for (PageView pageView : views) {
			pageView.writeXml(ser);
		}
		ser.endTag(ApiUtils.PAGE_VIEW_HISTORY_NS, "session");
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
