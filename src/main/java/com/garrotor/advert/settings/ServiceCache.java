/*
 * Adds four more lazily built stores on top of the eleven inherited from ServiceRegistry: payload
 * manager, integration details, payload failure and network statistics settings. Each getter
 * returns the store its WeakReference still holds. Once nothing else holds that store and it has
 * been collected, the getter builds a new one from the given context and caches it.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Caches SettingsStores in WeakReferences so that they can be collected when unused.
 */
public final class ServiceCache extends ServiceRegistry implements StorageProvider {

    private WeakReference<SettingsStore<?>> cachedPayloadManagerSettings;
    private WeakReference<SettingsStore<?>> cachedIntegrationDetailsSettings;
    private WeakReference<SettingsStore<?>> cachedPayloadFailSettings;
    private WeakReference<SettingsStore<?>> cachedNetworkStatisticsSettings;

    /**
     * C'tor.  Makes sure the seed has been generated.
     */
    public ServiceCache(@NonNull final Context context) {
        // Passing the context up runs the CipherProvider seed step in ServiceRegistry before any
        // store is built.
        super(context);
    }

    @Override
    public PayloadManagerSettings getPayloadManagerSettings(@NonNull final Context context) {
        // The context is used only when a new store is built. While the cached store is alive, the
        // context passed on this call is ignored.
        PayloadManagerSettings service = (PayloadManagerSettings) getCachedInstance(cachedPayloadManagerSettings);
        if (service == null) {
            service = new PayloadManagerSettings(context);
            cachedPayloadManagerSettings = new WeakReference<>(service);
        }
        return service;
    }

    @Override
    public IntegrationDetailsSettings getIntegrationDetailsSettings(@NonNull final Context context) {
        IntegrationDetailsSettings service = (IntegrationDetailsSettings) getCachedInstance(cachedIntegrationDetailsSettings);
        if (service == null) {
            service = new IntegrationDetailsSettings(context);
            cachedIntegrationDetailsSettings = new WeakReference<>(service);
        }
        return service;
    }

    @Override
    public PayloadFailSettings getPayloadFailSettings(Context context) {
        PayloadFailSettings service = (PayloadFailSettings) getCachedInstance(cachedPayloadFailSettings);
        if (service == null) {
            service = new PayloadFailSettings(context);
            cachedPayloadFailSettings = new WeakReference<>(service);
        }
        return service;
    }

    @Override
    public NetworkStatisticsSettings getNetworkStatisticsSettings(Context context) {
        NetworkStatisticsSettings service = (NetworkStatisticsSettings) getCachedInstance(cachedNetworkStatisticsSettings);
        if (service == null) {
            service = new NetworkStatisticsSettings(context);
            cachedNetworkStatisticsSettings = new WeakReference<>(service);
        }
        return service;
    }

    /**
     * returns a cached instance from weakReference cache
     */
    private SettingsStore<? extends ForwardingEditor> getCachedInstance(WeakReference<SettingsStore<?>> cache) {

        // A null reference means this getter has not run yet, and a null referent means the store
        // was collected. Either way null tells the caller to build a new store.
        if (cache != null) {
            SettingsStore<?> store = cache.get();
            if (store != null) {
                return store;
            }
        }

        return null;
    }
}
