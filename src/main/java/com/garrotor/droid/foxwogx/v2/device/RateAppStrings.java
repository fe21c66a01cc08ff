package com.garrotor.droid.foxwogx.v2.device;

import android.content.Context;
import android.text.TextUtils;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

/**
 * Dialog text. A configured value is used when it is non-empty; a null or empty value falls back
 * to the string resource.
 */
class RateAppStrings {

	/**
	 * A compile-time constant, so isEnabled() always returns false.
	 */
	private static final boolean ENABLED = false;
	// default dialog message, shown if none is set
	private static final int MESSAGE_RES_ID = R.string.rate_app_message;
	// default positive button text, shown if none is set
	private static final int YES_BUTTON_RES_ID = R.string.rate_app_yes_button;
	// default neutral button text, shown if none is set
	private static final int LATER_BUTTON_RES_ID = R.string.rate_app_later_button;
	// default negative button text, shown if none is set
	private static final int NO_BUTTON_RES_ID = R.string.rate_app_no_button;

	/**
	 * @param context A context to use for accessing Android resources
	 * @return current rate app dialog message
	 */
	static String getMessage(Context context) {
		String message = VerveUtils.getRateAppMessage();
		if (!TextUtils.isEmpty(message)) {
			return message;
		} else {
			return context.getString(MESSAGE_RES_ID);
		}
	}

	/**
	 * @return negative button text
	 */
	static String getNoButtonText(Context context) {
		String text = VerveUtils.getRateAppNoLabel();
		if (!TextUtils.isEmpty(text)) {
			return text;
		} else {
			return context.getString(NO_BUTTON_RES_ID);
		}
	}

	/**
	 * @return neutral button text
	 */
	static String getLaterButtonText(Context context) {
		String text = VerveUtils.getRateAppLaterLabel();
		if (!TextUtils.isEmpty(text)) {
			return text;
		} else {
			return context.getString(LATER_BUTTON_RES_ID);
		}
	}

	/**
	 * @return positive button text
	 */
	static String getYesButtonText(Context context) {
		String text = VerveUtils.getRateAppYesLabel();
		if (!TextUtils.isEmpty(text)) {
			return text;
		} else {
			return context.getString(YES_BUTTON_RES_ID);
		}
	}

	static boolean isEnabled() {
		return ENABLED;
	}

}
