package com.garrotor.droid.foxwogx.v2.googleanalytics;

import androidx.annotation.Keep;

import com.google.android.gms.analytics.Tracker;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

@Keep
public class VerveGoogleAnalyticsPageViewHandler extends GoogleAnalyticsPageViewHandler {

    private String trackingId;

    private Thread.UncaughtExceptionHandler installedReporter;

    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Configures exception reporting for Google Analytics Tracker
     *
     * @param analyticsTracker analytics tracker instance
     */
    private void configureExceptionReporting(Tracker analyticsTracker) {
        // The reporter is given the previous default handler, so uncaught exceptions still reach
        // it after being reported; setting it as default covers every thread. A reporter installed
        // here before is replaced rather than wrapped.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != installedReporter) {
            previousHandler = current;
        }
        com.google.android.gms.analytics.ExceptionReporter handler = new com.google.android.gms.analytics.ExceptionReporter(
                analyticsTracker,
                previousHandler,
                app.getApplicationContext());
        handler.setExceptionParser(new StackTraceExceptionParser());
        Thread.setDefaultUncaughtExceptionHandler(handler);
        installedReporter = handler;
    }

    @Override
    protected boolean configure() {

        // get the tracking ID
        this.trackingId = app.getString(R.string.vga_id);

        // configure() has already stored the ID, even an invalid one, so ensureConfiguration calls
        // configure again every time until a valid ID is read.
        if (!isValid(this.trackingId)) {
            eventLogger.warn("VerveGoogleAnalyticsPageViewHandler-configure", "trackingId is empty");
            return false;
        }

        // get the Google Analytics instance
        mGaInstance = com.google.android.gms.analytics.GoogleAnalytics.getInstance(app.getApplicationContext());

        if (VerveLogger.isEnabled()) {
            mGaInstance.getLogger().setLogLevel(0);
        }

        Tracker mGaTracker = mGaInstance.newTracker(this.trackingId);

        mGaTracker.enableAdvertisingIdCollection(false);

        // adjust app version
        try {
            // This needs at least three dot-separated parts: "4.2.7" gives "2.7". Fewer parts or a
            // null name throw, and the version is left unchanged.
            String[] versionNames = api.getAppInfo().getVersion().split("\\.");
            mGaTracker.setAppVersion(String.format("%s.%s", versionNames[1], versionNames[2]));
        } catch (Exception e) {
            // do nothing
        }

        // Set the sampling rate for hits
        mGaTracker.setSampleRate(1.0D);

        // enable exception handling in the production mode
        if (!VerveLogger.isEnabled()) {
            // Crash reporting is only installed when logging is off.
            configureExceptionReporting(mGaTracker);
        }

        mGaTrackers.put(this.trackingId, mGaTracker);

        mGaInstance.setLocalDispatchPeriod(30);

        return true;
    }

    @Override
    protected boolean ensureConfiguration() {
        if (!isValid(this.trackingId)) {
            return configure();
        }

        return true;
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing the ID makes the next ensureConfiguration run configure again.
        this.trackingId = null;
    }

    /**
     * Parser for the exception descriptions
     */
    private class StackTraceExceptionParser implements com.google.android.gms.analytics.ExceptionParser {
        @Override
        public String getDescription(String threadName, Throwable throwable) {
            return stackTraceToString(throwable);
        }

        private String stackTraceToString(Throwable e) {
            // A null throwable gives an empty description.
            if (e == null) {
                return "";
            }
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            return result.toString();
        }
    }
}
