/*
 * Declares one getter per settings store, each taking a Context; ServiceRegistry implements all
 * eleven.
 */
package com.garrotor.advert.settings;

import android.content.Context;

/**
 * Provides a contract for getting a cached SettingsStore
 */
public interface ServiceLocator {
    LatSettings getLatSettings(Context context);
    SessionSettings getSessionSettings(final Context context);
    SupportSettings getSupportSettings(final Context context);
    ConfigSettings getConfigSettings(Context context);
    LocationSettings getLocationSettings(Context context);
    LocationHandlerSettings getLocationHandlerSettings(Context context);
    ApiSettings getApiSettings(Context context);
    DiagnosticsSettings getDiagnosticsSettings(Context context);
    DemographicsSettings getDemographicsSettings(Context context);
    SplashAdSettings2 getSplashAdSettings(Context context);
    AnalyticsSettings getAnalyticsSettings(Context context);
}
