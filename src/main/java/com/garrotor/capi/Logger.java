/*
 * Sends SDK logging under one tag; only the two warn methods write to the Android log, and the
 * other methods do nothing.
 */
package com.garrotor.capi;

import android.content.ContentValues;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class Logger {
	
	private static final String TAG = "verveapi";

	private Logger(){
	}
	
	public static void warn(String msg, Throwable ex) {
		Log.w(TAG, msg, ex);
	}
	
	public static void warn(String msg) {
		Log.w(TAG, msg);
	}
	
	public static InputStream wrapStream(String name, InputStream in) throws IOException {
		// Returns the stream unchanged, so the wrapped and original streams are the same object.
		return in;
	}
	
	public static void log(String msg) {
	}
	
	public static void logValues(String text, ContentValues vals) {
	}
	 
	public static void logError(String text, Throwable ex) {
	}
	
	public static void setDebug(boolean debug) {
	}
	
	public static boolean isDebug() {
		// Always false, so ReportUploadTask never adds its debug query parameter.
		return false;
	}
	
	public static void warnValues(String text, ContentValues v) {
	}
}
