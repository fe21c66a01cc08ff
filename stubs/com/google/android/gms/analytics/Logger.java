/*
 * Stand-in for Google Analytics v4 (play-services-analytics), which no registry here serves at a
 * version that resolves. It holds only what the project calls; hits are kept nowhere and sent
 * nowhere.
 */
package com.google.android.gms.analytics;

/**
 * The analytics log: only its level is kept.
 */
public class Logger {

    private int logLevel = 2;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
