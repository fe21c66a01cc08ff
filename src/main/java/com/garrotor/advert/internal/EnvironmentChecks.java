package com.garrotor.advert.internal;

/**
 * Process-wide state that blocks ad loading: while an ad is expanded, no other ad loads.
 */
public final class EnvironmentChecks {

    private static volatile boolean expanded;

    private EnvironmentChecks() {
    }

    public static void setExpandedState(boolean expandedState) {
        expanded = expandedState;
    }

    public static boolean isAdLoadingBlocked() {
        return expanded;
    }
}
