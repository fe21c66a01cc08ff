/*
 * Static wrappers send each message to android.util.Log under the fixed tag "Inuit", one per
 * level, with and without a Throwable; discard drops its message and isLoggable reports a
 * constant.
 */
package si.garratia.inuit.android.log;

import android.util.Log;

public class InuitLog {
    private static final boolean DEBUG = false;
    private static final String TAG = "Inuit";

    private InuitLog() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void wtf(String msg) {
        Log.wtf(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void info(String msg, Throwable e) {
        Log.i(TAG, msg, e);
    }

    public static void verbose(String msg, Throwable e) {
        Log.v(TAG, msg, e);
    }

    public static void warn(String msg, Throwable e) {
        Log.w(TAG, msg, e);
    }

    public static void wtf(String msg, Throwable e) {
        Log.wtf(TAG, msg, e);
    }

    /**
     * Accepts and drops the message, so call sites such as IntentShare's no-activity cases write
     * nothing.
     */
    public static void discard(String s) {

    }

    public static void discard(String s, Throwable e) {

    }

    /**
     * Always false, because DEBUG is a constant false.
     */
    public static boolean isLoggable() {
        return DEBUG;
    }
}
