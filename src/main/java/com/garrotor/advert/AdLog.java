/*
 * Filters SDK log messages and forwards them to android.util.Log under one fixed tag. A message is
 * dropped if its priority is below a static threshold, which starts at ERROR. Each public helper
 * picks a priority and goes through log, which checks the threshold and maps the priority to the
 * matching Log call.
 */
package com.garrotor.advert;

import android.util.Log;

import androidx.annotation.IntRange;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AdLog
{
	private static int logLevel = Log.ERROR;

	static void setLogLevel(@IntRange(from = Log.VERBOSE, to = Log.ERROR)int level) {
		// Outside a debug build, a request for VERBOSE or DEBUG is raised to INFO, so
		// setLogLevel(Log.DEBUG) stores Log.INFO. Because isDebugBuild returns false, this clamp
		// applies on every call.
		logLevel = (!isDebugBuild() && level <= Log.DEBUG) ? Log.INFO : level;
	}

	private static boolean isLoggable(int level) {
		return level >= logLevel;
	}

	@SuppressWarnings("UnusedDeclaration")
	public static void logInfo( String infoText) {
		log(Log.INFO, infoText);
	}

	@SuppressWarnings("UnusedDeclaration")
	public static void logWarning( String warningText ) {
		log(Log.WARN, warningText);
	}

	@SuppressWarnings("UnusedDeclaration")
	public static void logError( String errorText) {
		log(Log.ERROR, errorText);
	}

	@SuppressWarnings("UnusedDeclaration")
	static void logVerbose( String verboseText) {
		log(Log.VERBOSE, verboseText);
	}

	@SuppressWarnings("UnusedDeclaration")
	public static void logDebug( String verboseText) {
		// Debug text is dropped here unless isDebugBuild is true, and as written it returns false.
		if (isDebugBuild()) {
			log(Log.DEBUG, verboseText);
		}
	}

	static int getLogLevel() {
		return logLevel;
	}

	private static void log(int level, String text) {
		if(!isLoggable(level)) return;
		switch(level) {
			case Log.VERBOSE:
				Log.v("VerveAdSdk", text);
				break;
			case Log.DEBUG:
				if (isDebugBuild()) {
					// DEBUG text is written at info priority.
					Log.i("VerveAdSdk", text);
				}
				break;
			case Log.INFO:
				Log.i("VerveAdSdk", text);
				break;
			case Log.WARN:
				Log.w("VerveAdSdk", text);
				break;
			case Log.ERROR:
				Log.e("VerveAdSdk", text);
				break;
			default:
				Log.e("VerveAdSdk", text);
				break;
		}
	}

	@SuppressWarnings({"SimplifiableIfStatement", "UnusedDeclaration"})
	public static boolean isDebugBuild() {
		return false;
	}
}
