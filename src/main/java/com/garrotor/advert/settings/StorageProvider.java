package com.garrotor.advert.settings;

import android.content.Context;

/**
 * A ServiceLocator that also hands out the payload, integration details and network statistics
 * stores.
 */
public interface StorageProvider extends ServiceLocator {
    PayloadManagerSettings getPayloadManagerSettings(Context context);

    IntegrationDetailsSettings getIntegrationDetailsSettings(Context context);

    PayloadFailSettings getPayloadFailSettings(Context context);

    NetworkStatisticsSettings getNetworkStatisticsSettings(Context context);
}
