/*
 * Writes semicolon-separated log lines, each tagged with a level and a source area, to a file
 * through LogManager. It echoes the same lines to the console through VerveLogger only when the
 * package name marks a QA build. The many public methods are thin entry points: the area-named
 * ones fix the source, and the generic ones use Other. Each of them ends in one of the private
 * writers logDebug, logError or logWarning, which stamp the time, optionally echo the line, and
 * then always append it to the file. The static log and warnMessage methods skip the file
 * entirely.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;

import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;

public class AppLogger {
	/**
	 * Fixed once by the static block at the end of the class: true when the package name starts
	 * with the QA prefix.
	 */
	private static final boolean IS_QA_BUILD;

	/**
	 * The area names fill the source column of each line; DEBUG, ERROR and WARNING fill the level
	 * column instead.
	 */
	public static final String ADS = "Ads";
	public static final String ANALYTICS = "Analytics";
	public static final String CONFIGURATION = "Configuration";
	public static final String CONTENT = "Content";
	public static final String DEBUG = "Debug";

	public static final String ERROR = "Error";
	public static final String OTHER = "Other";
	public static final String PAYWALL = "Paywall";
	public static final String PUSH = "Push";

	public static final String WEATHER = "Weather";
	public static final String WARNING = "Warning";

	private SimpleDateFormat dateFormat;
	private final LogManager fileLogger;

	public AppLogger(Context context) {
		fileLogger = new LogManager(context);
		// Millisecond-precision pattern pinned to Locale.US so the timestamp text does not vary
		// with the device locale.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	}

	public void logAds(String method, String message) {
		logDebug(ADS, method, message);
	}
	
	public void logAdsError(String method, String message) {
		logError(ADS, method, message);
	}
	
	public void logAdsWarning(String method, String message) {
		logWarning(ADS, method, message);
	}

	public void logAnalytics(String method, String message) {
		logDebug(ANALYTICS, method, message);
	}

	public void logAnalyticsError(String method, String message) {
		logError(ANALYTICS, method, message);
	}

	public void logAnalyticsWarning(String method, String message) {
		logWarning(ANALYTICS, method, message);
	}

	public void logConfiguration(String method, String message) {
		logDebug(CONFIGURATION, method, message);
	}

	public void logConfigurationError(String method, String message) {
		logError(CONFIGURATION, method, message);
	}

	public void logConfigurationWarning(String method, String message) {
		logWarning(CONFIGURATION, method, message);
	}

	public void logContent(String method, String message) {
		logDebug(CONTENT, method, message);
	}

	/**
	 * Writes exactly the same line as logContent; the 2 or 3 suffix appears nowhere in the output.
	 */
	public void logContent2(String method, String message) {
		logDebug(CONTENT, method, message);
	}

	public void logContent3(String method, String message) {
		logDebug(CONTENT, method, message);
	}

	public void logOther(String method, String message) {
		logDebug(OTHER, method, message);
	}

	public void logOtherError(String method, String message) {
		logError(OTHER, method, message);
	}

	public void logOtherWarning(String method, String message) {
		logWarning(OTHER, method, message);
	}

	public void logPaywall(String method, String message) {
		logDebug(PAYWALL, method, message);
	}

	public void logPaywallError(String method, String message) {
		logError(PAYWALL, method, message);
	}

	public void logPaywallWarning(String method, String message) {
		logWarning(PAYWALL, method, message);
	}

	public void logPush(String method, String message) {
		logDebug(PUSH, method, message);
	}

	public void logPushError(String method, String message) {
		logError(PUSH, method, message);
	}

	public void logPushWarning(String method, String message) {
		logWarning(PUSH, method, message);
	}

	public void logWeather(String method, String message) {
		logDebug(WEATHER, method, message);
	}

	public void logWeatherError(String method, String message) {
		logError(WEATHER, method, message);
	}

	public void logWeatherWarning(String method, String message) {
		logWarning(WEATHER, method, message);
	}

	// The general entries: callers that name no source are logged under Other.

	public void logInfo(String method, String message) {
		logDebug(OTHER, method, message);
	}

	public void info(String method, String message) {
		logDebug(OTHER, method, message);
	}

	public void log(String method, String message) {
		logDebug(OTHER, method, message);
	}

	public void logMessage(String method, String message) {
		logDebug(OTHER, method, message);
	}

	/**
	 * This public two-argument method and the private three-argument writer are separate
	 * overloads, so this one passes OTHER as the source rather than calling itself.
	 */
	public void logDebug(String method, String message) {
		logDebug(OTHER, method, message);
	}

	public void logDebugMessage(String method, String message) {
		logDebug(OTHER, method, message);
	}

	public void debug(String method, String message) {
		logDebug(OTHER, method, message);
	}

	public void d(String method, String message) {
		logDebug(OTHER, method, message);
	}

	public void logVerbose(String method, String message) {
		logDebug(OTHER, method, message);
	}

	public void logNotice(String method, String message) {
		logDebug(OTHER, method, message);
	}

	public void logError(String method, String message) {
		logError(OTHER, method, message);
	}

	public void logErrorMessage(String method, String message) {
		logError(OTHER, method, message);
	}

	public void logFailure(String method, String message) {
		logError(OTHER, method, message);
	}

	public void logException(String method, String message) {
		logError(OTHER, method, message);
	}

	public void logProblem(String method, String message) {
		logError(OTHER, method, message);
	}

	public void error(String method, String message) {
		logError(OTHER, method, message);
	}

	public void logWarning(String method, String message) {
		logWarning(OTHER, method, message);
	}

	public void logWarningMessage(String method, String message) {
		logWarning(OTHER, method, message);
	}

	public void warning(String method, String message) {
		logWarning(OTHER, method, message);
	}

	public void warn(String method, String message) {
		logWarning(OTHER, method, message);
	}

	public void w(String method, String message) {
		logWarning(OTHER, method, message);
	}

	/**
	 * Console only, like VerveLogger.log.
	 */
	public static void log(String message) {
		VerveLogger.log(message);
	}

	/**
	 * Console only, like VerveLogger.warnMessage.
	 */
	public static void warnMessage(String message) {
		VerveLogger.warnMessage(message);
	}

	/**
	 * The line is built once so the console and the file get identical text; the console copy is
	 * only written on QA builds, while the file append happens on every build.
	 */
	private void logDebug(String source, String method, String message) {
		String line = formatLine(DEBUG, source, method, message);

		if (IS_QA_BUILD) {
			VerveLogger.log(line);
		}

		fileLogger.appendLine(line);
	}

	private void logError(String source, String method, String message) {
		String line = formatLine(ERROR, source, method, message);

		if (IS_QA_BUILD) {
			// Errors go to the console at error level, so QA output can be filtered by severity.
			VerveLogger.error(line);
		}

		fileLogger.appendLine(line);
	}

	private void logWarning(String source, String method, String message) {
		String line = formatLine(WARNING, source, method, message);

		if (IS_QA_BUILD) {
			VerveLogger.warnMessage(line);
		}

		fileLogger.appendLine(line);
	}

	private String timestamp() {
		return dateFormat.format(new Date());
	}

	/**
	 * Example: logAdsWarning("load", "timeout") produces "<timestamp>;Warning;Ads;load;timeout",
	 * five fields in a fixed order.
	 */
	private String formatLine(String type, String source, String method, String message) {
		return String.format("%s;%s;%s;%s;%s", timestamp(), type, source, method, message);
	}

	/**
	 * Passes through the LogManager's lock; nothing in this class takes it when appending, so any
	 * locking is left to LogManager and to callers.
	 */
	public ReadWriteLock getLock() {
		return fileLogger.getLock();
	}

	public File getLogFile() {
		return fileLogger.getLogFile();
	}

	/**
	 * Delegates to LogManager.flush; appendLine calls alone do not trigger it here.
	 */
	public void flushLog() {
		fileLogger.flush();
	}

	static {
		// Runs once when the class initializes and calls VerveApplication.getInstance(), so the
		// application instance must be reachable before any AppLogger use; the result never
		// changes afterwards.
		IS_QA_BUILD = VerveApplication.getInstance().getPackageName().startsWith("com.garrotor.droid.qa");
	}
}
