/*
 * Hands out one shared instance of each of eleven settings stores. Each store is created on first
 * request and held only through a WeakReference, so it lives while callers hold it and is rebuilt
 * from the caller's context after collection. The constructor seeds CipherProvider before any
 * store exists. Every getter follows the same pattern: look up its field through
 * getCachedInstance, construct and cache on a miss, then return the store. ServiceCache extends
 * this class with further stores of its own.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.collect.CipherProvider;

import java.lang.ref.WeakReference;

/**
 * Caches SettingsStores in WeakReferences so that they can be collected when unused.
 */
abstract class ServiceRegistry implements ServiceLocator {

    /**
     * Each field is assigned only by its matching getter and only with that getter's store type,
     * which is why the casts in the getters succeed.
     */
    private WeakReference<SettingsStore<?>> cachedLocationHandlerSettings;
    private WeakReference<SettingsStore<?>> cachedLatSettings;
    private WeakReference<SettingsStore<?>> cachedSupportSettings;
    private WeakReference<SettingsStore<?>> cachedSessionSettings;
    private WeakReference<SettingsStore<?>> cachedConfigSettings;
    private WeakReference<SettingsStore<?>> cachedLocationSettings;
    private WeakReference<SettingsStore<?>> cachedApiSettings;
    private WeakReference<SettingsStore<?>> cachedDiagnosticsSettings;
    private WeakReference<SettingsStore<?>> cachedDemographicsSettings;
    private WeakReference<SettingsStore<?>> cachedSplashAdSettings;
    private WeakReference<SettingsStore<?>> cachedAnalyticsSettings;

    /**
     * C'tor.  Makes sure the seed has been generated.
     */
    public ServiceRegistry(@NonNull final Context context) {
        // Seeding runs here, so it has happened before any getter can build a store.
        CipherProvider.initSeed(context);
    }

    /**
     * returns a cached instance from weakReference cache
     */
    private SettingsStore<? extends ForwardingEditor> getCachedInstance(WeakReference<SettingsStore<?>> cache) {

        // Returns null both before the first request and after the referent is cleared, and
        // callers treat both cases the same.
        if (cache != null) {
            SettingsStore<?> store = cache.get();
            if (store != null) {
                return store;
            }
        }

        return null;
    }

    /**
     * Gets the session settings.
     */
    @Override
    public SessionSettings getSessionSettings(@NonNull Context context) {
        // A cached store is reused even when this call passes a different context, because the
        // context is read only on a miss.
        SessionSettings service = (SessionSettings) getCachedInstance(cachedSessionSettings);

        if (service == null) {
            service = new SessionSettings(context);
            // Only a weak reference is kept, so the registry never keeps a store alive by itself.
            // Once every other reference is dropped the store can be collected, and the next call
            // builds a fresh one.
            cachedSessionSettings = new WeakReference<SettingsStore<?>>(service);
        }

        return service;
    }

    @Override
    public SupportSettings getSupportSettings(@NonNull Context context) {
        SupportSettings service = (SupportSettings) getCachedInstance(cachedSupportSettings);
        if (service == null) {
            service = new SupportSettings(context);
            cachedSupportSettings = new WeakReference<SettingsStore<?>>(service);
        }
        return service;
    }

    @Override
    public ConfigSettings getConfigSettings(@NonNull Context context) {
        // ConfigSettings.nextSequenceId reads its counter through getString rather than from a
        // field. A rebuilt ConfigSettings therefore continues the stored sequence.
        ConfigSettings service = (ConfigSettings) getCachedInstance(cachedConfigSettings);

        if (service == null) {
            service = new ConfigSettings(context);
            cachedConfigSettings = new WeakReference<SettingsStore<?>>(service);
        }

        return service;
    }

    @Override
    public LocationSettings getLocationSettings(@NonNull Context context) {
        LocationSettings service = (LocationSettings) getCachedInstance(cachedLocationSettings);

        if (service == null) {
            service = new LocationSettings(context);
            cachedLocationSettings = new WeakReference<SettingsStore<?>>(service);
        }

        return service;
    }

    @Override
    public LocationHandlerSettings getLocationHandlerSettings(@NonNull Context context) {
        LocationHandlerSettings service = (LocationHandlerSettings) getCachedInstance(cachedLocationHandlerSettings);

        if (service == null) {
            service = new LocationHandlerSettings(context);
            cachedLocationHandlerSettings = new WeakReference<SettingsStore<?>>(service);
        }

        return service;
    }

    /**
     * Gets the API settings.
     */
    @Override
    public ApiSettings getApiSettings(@NonNull Context context) {
        ApiSettings service = (ApiSettings) getCachedInstance(cachedApiSettings);

        if (service == null) {
            service = new ApiSettings(context);
            cachedApiSettings = new WeakReference<SettingsStore<?>>(service);
        }

        return service;
    }

    /**
     * Gets the Diagnostics settings.
     */
    @Override
    public DiagnosticsSettings getDiagnosticsSettings(@NonNull Context context) {
        DiagnosticsSettings service = (DiagnosticsSettings) getCachedInstance(cachedDiagnosticsSettings);

        if (service == null) {
            service = new DiagnosticsSettings(context);
            cachedDiagnosticsSettings = new WeakReference<SettingsStore<?>>(service);
        }

        return service;
    }

    /**
     * Gets the Demographics settings.
     */
    @Override
    public DemographicsSettings getDemographicsSettings(@NonNull Context context) {
        DemographicsSettings service = (DemographicsSettings) getCachedInstance(cachedDemographicsSettings);

        if (service == null) {
            service = new DemographicsSettings(context);
            cachedDemographicsSettings = new WeakReference<SettingsStore<?>>(service);
        }

        return service;
    }

    /**
     * Splash ad settings
     */
    @Override
    public SplashAdSettings2 getSplashAdSettings(@NonNull Context context) {
        // The splash ad store is the SplashAdSettings2 class, and its editor is SplashAdEditor.
        SplashAdSettings2 service = (SplashAdSettings2) getCachedInstance(cachedSplashAdSettings);

        if (service == null) {
            service = new SplashAdSettings2(context);
            cachedSplashAdSettings = new WeakReference<SettingsStore<?>>(service);
        }

        return service;
    }

    @Override
    public AnalyticsSettings getAnalyticsSettings(Context context) {
        AnalyticsSettings service = (AnalyticsSettings) getCachedInstance(cachedAnalyticsSettings);

        if (service == null) {
            service = new AnalyticsSettings(context);
            cachedAnalyticsSettings = new WeakReference<SettingsStore<?>>(service);
        }

        return service;
    }

    @Override
    public LatSettings getLatSettings(@NonNull Context context) {
        LatSettings service = (LatSettings) getCachedInstance(cachedLatSettings);
        // A collected LatSettings is rebuilt here from the given context, following the same
        // pattern as the other getters.
        if (service == null) {
            service = new LatSettings(context);
            cachedLatSettings = new WeakReference<SettingsStore<?>>(service);
        }
        return service;
    }
}
