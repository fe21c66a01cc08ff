/*
 * Stand-in for Google Analytics v4 (play-services-analytics), which no registry here serves at a
 * version that resolves. It holds only what the project calls; hits are kept nowhere and sent
 * nowhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Reports an uncaught exception as a hit, then hands it to the handler that was default before.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler originalHandler;
    private ExceptionParser exceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
    }

    public void setExceptionParser(ExceptionParser exceptionParser) {
        this.exceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = exceptionParser != null ? exceptionParser.getDescription(thread.getName(), throwable) : String.valueOf(throwable);
        tracker.send(new HitBuilders.EventBuilder().set("&t", "exception").set("&exd", description).build());
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
