/*
 * Decides when to ask the user to rate the app and shows that prompt, keeping its state in
 * AppPreferences: the first launch date, a launch counter, a remind date, a rated flag and a
 * shown-this-session flag. Each call to incrementSessionCounter counts one session and stamps the
 * first launch date. shouldShow checks that state against the day and session thresholds from
 * VerveUtils. showDialog opens RateAppDialog, whose buttons call back into setRated or
 * scheduleRemind. The static dialogShowing flag stops a second prompt while one is up, and the
 * listener's onClose clears it.
 */
package com.garrotor.droid.foxwogx.v2.device;

import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

public class DeviceFlags {

	public interface RateAppListener {
		void onRate();
		void onClose();
	}

	private static final long MILLIS_PER_DAY = 86400000L;
	private static final String LOG_TAG = "RateApp";
	/**
	 * Held only in memory: showDialog sets it and the listener's onClose clears it, so it starts
	 * false again when the process restarts, unlike the preference flags.
	 */
	private static boolean dialogShowing = false;

	public static void setRated(boolean rated) {
		AppPreferences.getInstance().setRateAppStatus(rated);
	}

	private static boolean isOverInstallDate() {
		boolean conditionIsMet = false;
		long currentTime = System.currentTimeMillis();
		long initialDate = AppPreferences.getInstance().getRateAppInitialDate();
		// With a setting of 3 days and a first launch at time T, minTime is T + 3 × 86,400,000 = T
		// + 259,200,000 ms, and the check passes only strictly after that moment.
		long minTime = initialDate + VerveUtils.getRateAppDays() * MILLIS_PER_DAY;
		if (currentTime > minTime) {
			conditionIsMet = true;
		}
		VerveApplication.getInstance().getLogger().logInfo("RateApp-isOverInstallDate",
				LOG_TAG + " - Days passed condition met: " + conditionIsMet);
		return conditionIsMet;
	}

	private static boolean isOverLaunchTimes() {
		boolean conditionIsMet = false;
		long appSessionCount = AppPreferences.getInstance().getRateAppSession();
		// Reaching the threshold is enough: with a setting of 5 sessions, the fifth counted
		// session already meets it.
		if (appSessionCount >= VerveUtils.getRateAppSessions()) {
			conditionIsMet = true;
		}
		VerveApplication.getInstance().getLogger().logInfo("RateApp-isOverLaunchTimes",
				LOG_TAG + " - Launch times condition met: " + conditionIsMet);
		return conditionIsMet;
	}

	private static boolean isOverRemindDate() {
		boolean conditionIsMet = false;
		long currentTime = System.currentTimeMillis();
		long remindDate = AppPreferences.getInstance().getRateAppRemindDate();
		if (currentTime > remindDate) {
			conditionIsMet = true;
		}
		VerveApplication.getInstance().getLogger().logInfo("RateApp-isOverRemindDate",
				LOG_TAG + " - Days passed condition met: " + conditionIsMet);
		return conditionIsMet;
	}

	public static boolean isDialogShowing() {
		return dialogShowing;
	}

	public static void clearShowing() {
		// Acts only while dialogShowing is true, and it resets only the per-session preference;
		// dialogShowing itself is left for onClose to clear.
		if (dialogShowing) {
			AppPreferences.getInstance().setRateAppStatusSession(false);
		}
	}

	public static void scheduleRemind() {
		AppPreferences prefs = AppPreferences.getInstance();
		// Marking the session and restarting the launch count means the prompt waits for both a
		// fresh run of launches and the new remind date before shouldShow can pass again.
		prefs.setRateAppStatusSession(true);
		prefs.resetRateAppSession();
		long currentTime = System.currentTimeMillis();
		long remindDate = currentTime + VerveUtils.getRateAppDays() * MILLIS_PER_DAY;
		prefs.setRateAppRemindDate(remindDate);
	}

	public static boolean shouldShow() {
		AppPreferences prefs = AppPreferences.getInstance();
		// && stops at the first false term, so the three threshold helpers and their log lines run
		// only when the app is unrated and nothing was shown or deferred this session.
		if (!prefs.isRateAppRated() &&
		    !prefs.isRateAppSessionStatus() &&
		    isOverLaunchTimes() &&
		    isOverInstallDate() &&
		    isOverRemindDate() &&
		    !isDialogShowing()) {
			return true;
		}
		return false;
	}

	public static void incrementSessionCounter() {
		AppPreferences prefs = AppPreferences.getInstance();
		// The first call, while the stored date is still 0, records the current time as the start
		// of the day count.
		if (isFirstLaunch()) {
			prefs.setRateAppInitialDate(System.currentTimeMillis());
		}
		boolean alreadyRated = prefs.isRateAppRated();
		if (!alreadyRated) {
			prefs.incrementRateAppSession();
			// A new session clears the shown-this-session flag that showDialog and scheduleRemind
			// set.
			prefs.setRateAppStatusSession(false);
		} else {
			VerveApplication.getInstance().getLogger().logInfo("RateApp-incrementSessionCounter",
					"RateApp - Rate app was already shown - not incrementing session counter!");
		}
	}

	private static boolean isFirstLaunch() {
		boolean isFirstLaunch = false;
		long initialDate = AppPreferences.getInstance().getRateAppInitialDate();
		if (initialDate == 0) {
			isFirstLaunch = true;
		}
		VerveApplication.getInstance().getLogger().logInfo("RateApp-isFirstLaunch",
				"Rate App - is first launch: " + isFirstLaunch);
		return isFirstLaunch;
	}
	
	
	public static void showDialog(BaseActivity activity) {
		// Nothing is shown and no flag changes when there is no activity or it is finishing.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		final RateAppDialog rateAppDialog = new RateAppDialog();

		// onRate runs for the dialog's negative button and opens contact support; onClose runs
		// after every button tap.
		RateAppListener rateAppListener = new RateAppListener() {
			public void onRate() {
				// The dialog's current activity, which after a rotation is the new one.
				if (rateAppDialog.getActivity() != null) {
					VerveUtils.showContactSupport(rateAppDialog.getActivity());
				}
			}

			public void onClose() {
				dialogShowing = false;
			}
		};

		rateAppDialog.setListener(rateAppListener);

		// From here on shouldShow returns false: dialogShowing until onClose, and the session flag
		// until the next incrementSessionCounter.
		dialogShowing = true;
		rateAppDialog.show(activity.getSupportFragmentManager(), LOG_TAG);
		AppPreferences.getInstance().setRateAppStatusSession(true);
	}

}
