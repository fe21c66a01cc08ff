package com.garrotor.advert.config;

/**
 * The raw JSON text of each config section, as received under "configs". AdConfig.initialize
 * builds the section objects from it; a missing section is "" or null and parses to defaults.
 */
class ConfigSections {
    String locationConfig;
    String batteryConfig;
    String deviceConfig;
    String demographicsConfig;
    String settingsConfig;
    String headingConfig;
    String processesConfig;
    String suppDataConfig;
    String viewabilityConfig;
    String refreshConfig;
    String logConfig;
    String proxyConfig;
    String templateBaseUrlConfig;
    String applicationDetailsConfig;
    String generalConfig;
    String integrationDetailsConfig;
    String notificationsConfig;
    String videoPlayerConfig;
    String vastRequestConfig;
    String vastParsingConfig;
    String videoWifiConfig;
    String videoCellularConfig;
    String networkStatisticsConfig;
    String cellularNetworkConfig;
    String creativeErrorConfig;
    String suppDataErrorConfig;
    String analyticsApplicationDetailsConfig;
    String featuresConfig;
}
