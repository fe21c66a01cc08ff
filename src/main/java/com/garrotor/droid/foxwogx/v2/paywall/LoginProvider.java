/*
 * Holds the paywall settings read from the remote "paywall" user preference and passes them to
 * each new LoginSession. refreshSession parses the preference into static fields. getSession
 * builds a session and copies those fields into it through applySettings, so refreshSession must
 * run first for a session to carry current values. The fields outlive each session and are
 * overwritten only for keys present in the preference. findParamValue and getPaywallValue read one
 * key from the same comma list without changing the stored settings.
 */
package com.garrotor.droid.foxwogx.v2.paywall;

import android.content.Context;
import android.text.TextUtils;

import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.adwrapper.v2.AppResources;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.util.Locale;

public class LoginProvider {
	
	public static final int TIMEOUT_MS = 1500;

	private static final String DEV_DISABLE_KEY = "dev_disable_paywall";
	
	public static final String PAYWALL_KEY = "paywall";
	
	private static final String PREMIUM_KEY = "premium";
	private static final String VIDEO_KEY = "video";
	private static final String PHOTO_KEY = "photo";
	private static final String FREE_KEY = "free";
	private static final String RESET_KEY = "reset";
	private static final String TRUE_VALUE = "1";

	private static boolean premium;
	private static boolean photo;
	private static boolean video;
	/**
	 * Stays -1 until a "free" entry is parsed; a value that is not a number stores 0.
	 */
	private static int freeCount = -1;
	private static String resetValue;
	
	/**
	 * Copies the values as they are now, so a later refresh does not change sessions already
	 * built.
	 */
	private static LoginSession applySettings(LoginSession session) {
		session.setHandlePremium(premium);
		session.setShowOnPhotoGallery(photo);
		session.setShowOnVideoGallery(video);
		session.setFreeViewsCount(freeCount);
		session.setReset(resetValue);
		return session;
	}

	public static int getFreeCount() {
		return freeCount;
	}

	public static boolean isPremium() {
		return premium;
	}

	public static String getResetValue() {
		return resetValue;
	}

	public static boolean canAccessPhotos() {
		return photo;
	}

	public static boolean canAccessVideos() {
		return video;
	}
	
	public static void resetDevPaywall() {
		AppResources.getBooleanResource(DEV_DISABLE_KEY, false);
	}
	
	public static boolean isDevPaywallDisabled() {
		AppResources.getBooleanResource(DEV_DISABLE_KEY, false);
		return false;
	}

	public static LoginSession getSession() {
		VerveApplication.getInstance().getConfigManager().getUserPreferences();
		LoginSession loginSession =
				AppResources.getBooleanResource(DEV_DISABLE_KEY, false) ? new AutoLoginPaywall() : new AutoLoginPaywall();
		return applySettings(loginSession);
	}
	
	private static void parseParams(String[] params) {
        for (String paramString : params) {
        	// Splits on '=' with any spaces around it: "free = 15" gives ["free","15"]. "a = b =
        	// c" has three parts and is ignored. "reset =" drops its trailing empty part, keeps
        	// one part and is also ignored.
        	String[] pair = paramString.split("\\s*=\\s*");
			if (pair.length == 2) {
				// Keys match case-sensitively here, and any value other than "1", such as "yes",
				// turns the flag off.
				if (PREMIUM_KEY.equals(pair[0])) { // 'premium = 1'
	        		premium = TRUE_VALUE.equals(pair[1]);
	        	} else if (VIDEO_KEY.equals(pair[0])) { // 'video = 1'
	        		video = TRUE_VALUE.equals(pair[1]);
	        	} else if (PHOTO_KEY.equals(pair[0])) { // 'photo = 1'
	        		photo = TRUE_VALUE.equals(pair[1]);
	        	} else if (FREE_KEY.equals(pair[0])) { // 'free = 15'
	        		int freeViewsCount;
					try {
	        			freeViewsCount = Integer.parseInt(pair[1]);
	        		} catch (NumberFormatException e) {
						VerveApplication.getInstance().getLogger()
								.logVerbose("PaywallUtils-handleAdditionalParams",
										"free count value: " + pair[1]);
	        			freeViewsCount = 0;
	        		}
        			freeCount = freeViewsCount;
	    			
	        	} else if (RESET_KEY.equals(pair[0])) {
	    			resetValue = pair[1];
	        	}
        	}
        }
	}
	
	private static boolean hasConfigValue(UserPreferences userPreferences, String key) {
		// A value of only whitespace counts as unset, so "  " does not turn the paywall on.
		return userPreferences.getString(key, "").trim().length() > 0;
	}

	/**
	 * The paywall is on when the "paywall" preference is set.
	 */
	public static boolean isEnabled() {
		return hasConfigValue(VerveApplication.getInstance().getConfigManager().getUserPreferences(), PAYWALL_KEY);
	}

	/**
	 * Reads the "paywall" preference ("premium = 1, photo = 1, video = 1, free = 15, reset = x")
	 * into the settings that applySettings gives each session.
	 */
	public static void refreshSession() {
		UserPreferences userPreferences = VerveApplication.getInstance().getConfigManager().getUserPreferences();
		if (hasConfigValue(userPreferences, PAYWALL_KEY)) {
			// Entries are split on commas with optional spaces around them; keys missing from the
			// string keep their previous values.
			parseParams(userPreferences.getString(PAYWALL_KEY, "").split("\\s*,\\s*"));
		}
	}
	
	public static String getConfigValue(String key) {
		// A null or empty key returns "" without reading preferences.
		if (!TextUtils.isEmpty(key)) {
			return VerveApplication.getInstance().getConfigManager().getUserPreferences()
					.getString(key, "").trim();
		} else {
			return "";
		}
	}
	
	public static String findParamValue(String[] params, String name) {
        for (String paramString : params) {
        	String[] pair = paramString.split("\\s*=\\s*");
			// The stored key is lowercased with the default locale before the compare, so name
			// must be lower case: "Free = 15" matches "free" but never "Free".
			if (pair.length == 2 && name.equals(pair[0] != null ? pair[0].toLowerCase(Locale.getDefault()) : null)) {
        		return pair[1] != null ? pair[1].trim() : null;
        	}
		}
		return null;
	}
	
	public static String getPaywallValue(Context context, String name) {
		// Reads the preference anew on each call, apart from anything refreshSession stored.
		return findParamValue(VerveApplication.getInstance().getConfigManager().getUserPreferences()
				.getString(PAYWALL_KEY, "").split("\\s*,\\s*"), name);
	}
	
}
