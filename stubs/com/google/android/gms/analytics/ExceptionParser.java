/*
 * Stand-in for Google Analytics v4 (play-services-analytics), which no registry here serves at a
 * version that resolves. It holds only what the project calls; hits are kept nowhere and sent
 * nowhere.
 */
package com.google.android.gms.analytics;

/**
 * Turns an uncaught exception into the description an exception hit carries.
 */
public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
