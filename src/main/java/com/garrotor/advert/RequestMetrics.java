package com.garrotor.advert;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

/**
 * A class reference to expose and collect metrics related to ad request execution
 */
public class RequestMetrics {

    private long endTime;
    private String name;
    private RequestType requestType;
    private NetworkType networkType;
    /**
     * Set in the constructor, so the elapsed time covers the span from construction to
     * markEnded().
     */
    private long startTime;

    public RequestMetrics(String name, @NonNull RequestType type, @NonNull NetworkType networkType) {
        this.name = name;
        this.requestType = type;
        this.networkType = networkType;
        startTime = System.currentTimeMillis();
    }

	/**
	 * Returns the name associated to this request
	 * @return request name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the type of request that was executed
	 * @return request type
	 */
	public RequestType getRequestType() {
		return requestType;
	}

	/**
	 * Returns the network type detected at the time of a request execution
	 * @return network type
	 */
	public NetworkType getNetworkType() {
		return networkType;
	}

	/**
	 * Marks the request execution as completed
	 */
	public void markEnded() {
        // Calling this again moves the end mark. Both marks use the wall clock, so a clock change
        // in between skews the result.
        endTime = System.currentTimeMillis();
    }

	/**
	 * Gets the amount of miliseconds elapsed to execute the request
	 * @return amount of miliseconds elapsed
	 */
	public int getElapsedMillis() {
        // endTime stays 0 until markEnded() runs, so calling this first gives a negative value.
        // For example, start 1000 and end 2500 give 1500.
        return (int)(endTime - startTime);
    }

	/**
	 * Detect the network type on which this device is running
	 * @param context application's context
	 * @return network type in which this devices is running
	 */
	public static NetworkType detectNetworkType(@NonNull Context context) {
		// Returns UNKNOWN when the connectivity service is unavailable.
		final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr != null) {
			NetworkInfo nw = connMgr.getActiveNetworkInfo();
			// A network that is still connecting counts as connected.
			boolean isConnected = nw != null && nw.isConnectedOrConnecting();

			if (isConnected) {
				switch (nw.getType()) {
					// Dial-up mobile networks are treated like ordinary mobile ones. The subtype
					// then picks the radio technology.
					case ConnectivityManager.TYPE_MOBILE_DUN:
					case ConnectivityManager.TYPE_MOBILE:
						return NetworkType.fromSubtype(nw.getSubtype());
					case ConnectivityManager.TYPE_WIFI:
						return NetworkType.TYPE_WIFI;
					// Any other connected transport, such as ethernet or bluetooth, reports
					// UNKNOWN.
					default:
						return NetworkType.UNKNOWN;
				}
			} else {
				// Reached when there is no active network or it is neither connected nor
				// connecting.
				return NetworkType.TYPE_NOT_CONNECTED;
			}
		}

		return NetworkType.UNKNOWN;
	}

	/**
	 * Hold request type information enumerations
	 */
	public enum RequestType {
		/**
		 * Display request call request type
		 */
		ADCEL_DISPLAY("AdCel (Display)", "ad_cel_display"),

		/**
		 * Video request call request type
		 */
		ADCEL_VIDEO("AdCel (Video)", "ad_cel_video"),

		/**
		 * Configuration call request type
		 */
		CONFIGURATION("Configuration Call", "configuration_call"),
		/**
		 * Supplemental data call request type
		 */
		SUPPLEMENTAL("Supplemental Data", "supplemental_data");

		private String label;
		private String key;

		/**
		 * label is the text returned by toString(). key is the identifier returned by getKey().
		 */
		RequestType(String label, String key) {
			this.label = label;
			this.key = key;
		}

		public String getKey() {
			return this.key;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Contains network type information of a request execution
	 */
	public enum NetworkType {

		/**
		 * Not connected network type
		 */
		TYPE_NOT_CONNECTED("none"),

		/**
		 * Wifi network type
		 */
		TYPE_WIFI("wifi"),

		/**
		 * 1xRTT network type
		 */
		TYPE_1xRTT("1xRTT"),

		/**
		 * CDMA network type
		 */
		TYPE_CDMA("CDMA"),

		/**
		 * TD-SCDMA network type
		 */
		TYPE_TD_SCDMA("TD_SCDMA"),

		/**
		 * EDGE network type
		 */
		TYPE_EDGE("EDGE"),

		/**
		 * EVDO_0 network type
		 */
		TYPE_EVDO_0("EVDO_0"),

		/**
		 * EVDO_A network type
		 */
		TYPE_EVDO_A("EVDO_A"),

		/**
		 * GPRS network type
		 */
		TYPE_GPRS("GPRS"),

		/**
		 * HSDPA network type
		 */
		TYPE_HSDPA("HSDPA"),

		/**
		 * HSPA network type
		 */
		TYPE_HSPA("HSPA"),

		/**
		 * HSUPA network type
		 */
		TYPE_HSUPA("HSUPA"),

		/**
		 * UMTS network type
		 */
		TYPE_UMTS("UMTS"),

		/**
		 * EHRPD network type
		 */
		TYPE_EHRPD("EHRPD"),

		/**
		 * EVDO_B network type
		 */
		TYPE_EVDO_B("EVDO_B"),

		/**
		 * HSPAP network type
		 */
		TYPE_HSPAP("HSPAP"),

		/**
		 * iDen network type
		 */
		TYPE_IDEN("IDEN"),

		/**
		 * LTE network type
		 */
		TYPE_LTE("LTE"),

		/**
		 * GSM network type
		 */
		TYPE_GSM("GSM"),

		/**
		 * Unknown network type
		 */
		UNKNOWN("N/A");

		/**
		 * toString() returns this label. For example, TYPE_WIFI prints "wifi" and UNKNOWN prints
		 * "N/A".
		 */
		NetworkType(String value) {
			label = value;
		}

		/**
		 * Any subtype not listed, including NETWORK_TYPE_UNKNOWN, maps to UNKNOWN.
		 */
		static NetworkType fromSubtype(int subtype) {
			switch (subtype) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return TYPE_1xRTT;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return TYPE_CDMA;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					return TYPE_EDGE;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return TYPE_UMTS;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					return TYPE_EHRPD;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					return TYPE_EVDO_0;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					return TYPE_EVDO_A;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return TYPE_EVDO_B;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return TYPE_GPRS;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					return TYPE_HSDPA;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					return TYPE_HSPA;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					return TYPE_HSUPA;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return TYPE_IDEN;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return TYPE_LTE;
				case TelephonyManager.NETWORK_TYPE_GSM:
					return TYPE_GSM;
				case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
					return TYPE_TD_SCDMA;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return TYPE_HSPAP;
				default:
					return UNKNOWN;
			}

		}

		private String label;

		@Override
		public String toString() {
			return label;
		}
	}

}
