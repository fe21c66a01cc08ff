/*
 * Holds one configuration response as a status plus the raw per-section strings in values, and
 * turns those strings into typed section objects when initialize is called. Each section object
 * sits in a transient field with a plain getter, so callers must run initialize before reading any
 * section; until then every section getter returns null, and Java serialization leaves the
 * sections out, so after deserialization they stay null until initialize runs again. getSection
 * looks a section up by class over part of the sections, and equals and hashCode are defined over
 * status and the built sections, not over values.
 */
package com.garrotor.advert.config;

import androidx.annotation.NonNull;

/**
 * 設定の各セクションを保持するモデルです。<br />
 *
 */
public final class AdConfig {
    /**
     * Response status holding a code and a message; it is compared and hashed together with the
     * sections, but initialize never sets or reads it.
     */
    public CacheKey status;
    /**
     * 各セクションの元データです。<br />
     * initializeメソッドで各設定の構築に使われます。
     */
    ConfigSections values;
    /**
     * Every field from here down is derived state: initialize overwrites it from the matching
     * string in values, so edits made directly to the raw data only show up after initialize is
     * called again.
     */
    private transient TimeoutConfig locationConfig;
    private transient BatteryThresholdConfig batteryConfig;
    private transient StorageConfig deviceConfig;
    private transient CacheConfig demographicsConfig;
    private transient DayLimitSecondaryConfig settingsConfig;
    private transient DisplayConfig headingConfig;
    private transient NoExpiryConfig processesConfig;
    private transient AdServerConfig suppDataConfig;
    private transient MoatConfig viewabilityConfig;
    private transient DayLimitLegacyConfig refreshConfig;
    /**
     * Built from values.logConfig; it is the only section whose field name differs from the name
     * of its source field.
     */
    private transient LogConfig log;
    private transient FeatureFlagsConfig proxyConfig;
    private transient AppUrlConfig templateBaseUrlConfig;
    private transient DailyConfig applicationDetailsConfig;
    private transient PlaybackConfig generalConfig;
    private transient RefreshConfig integrationDetailsConfig;
    private transient DeveloperModeConfig notificationsConfig;
    private transient VideoPlayerConfig videoPlayerConfig;
    private transient VideoMediaConfig videoWifiConfig;
    private transient VideoBitrateConfig videoCellularConfig;
    private transient DurationsConfig vastRequestConfig;
    private transient VastWrapperConfig vastParsingConfig;
    private transient DayLimitConfig networkStatisticsConfig;
    private transient NetworkTypeConfig cellularNetworkConfig;
    private transient TrackingConfig creativeErrorConfig;
    private transient DefaultValueConfig suppDataErrorConfig;
    private transient SdkConfig analyticsApplicationDetailsConfig;
    private transient VideoConfig featuresConfig;

    /**
     * Like every section getter in this class, this returns whatever the last initialize call
     * built, and null if initialize has never run.
     */
    public DefaultValueConfig getSuppDataErrorConfig() {
        return suppDataErrorConfig;
    }

    public SdkConfig getAnalyticsApplicationDetailsConfig() {
        return analyticsApplicationDetailsConfig;
    }

    public VideoConfig getFeaturesConfig() {
        return featuresConfig;
    }

    /**
     * {@link ConfigLoader2}から取得した文字列を返します。
     *
     * @return 文字列
     */
    public String getDefaultConfigJson() {
        // A new ConfigLoader2 is created on each call and neither status nor values is consulted,
        // so the result does not depend on this object's state.
        return new ConfigLoader2().getDefaultConfigJson();
    }

    /**
     * 元データから各セクションの設定オブジェクトを構築します。
     */
    void initialize() {
        // With no raw data at all, an empty ConfigSections is created and kept in values, so the
        // constructors below receive its fields instead of the method throwing a
        // NullPointerException, and later calls reuse the same object.
        if (values == null) values = new ConfigSections();
        // Each line pairs one source string in values with one section type. Every call builds new
        // objects that replace the earlier ones, so references handed out by the getters before a
        // re-initialize keep pointing at the old sections.
        locationConfig = new TimeoutConfig(values.locationConfig);
        batteryConfig = new BatteryThresholdConfig(values.batteryConfig);
        deviceConfig = new StorageConfig(values.deviceConfig);
        demographicsConfig = new CacheConfig(values.demographicsConfig);
        settingsConfig = new DayLimitSecondaryConfig(values.settingsConfig);
        headingConfig = new DisplayConfig(values.headingConfig);
        processesConfig = new NoExpiryConfig(values.processesConfig);
        suppDataConfig = new AdServerConfig(values.suppDataConfig);
        viewabilityConfig = new MoatConfig(values.viewabilityConfig);
        refreshConfig = new DayLimitLegacyConfig(values.refreshConfig);
        log = new LogConfig(values.logConfig);
        proxyConfig = new FeatureFlagsConfig(values.proxyConfig);
        templateBaseUrlConfig = new AppUrlConfig(values.templateBaseUrlConfig);
        applicationDetailsConfig = new DailyConfig(values.applicationDetailsConfig);
        generalConfig = new PlaybackConfig(values.generalConfig);
        // Types do not follow field names: integrationDetailsConfig holds a RefreshConfig while
        // refreshConfig holds a DayLimitLegacyConfig, so look a section up by its field, not by
        // its type name.
        integrationDetailsConfig = new RefreshConfig(values.integrationDetailsConfig);
        notificationsConfig = new DeveloperModeConfig(values.notificationsConfig);
        videoPlayerConfig = new VideoPlayerConfig(values.videoPlayerConfig);
        videoWifiConfig = new VideoMediaConfig(values.videoWifiConfig);
        videoCellularConfig = new VideoBitrateConfig(values.videoCellularConfig);
        vastRequestConfig = new DurationsConfig(values.vastRequestConfig);
        vastParsingConfig = new VastWrapperConfig(values.vastParsingConfig);
        networkStatisticsConfig = new DayLimitConfig(values.networkStatisticsConfig);
        cellularNetworkConfig = new NetworkTypeConfig(values.cellularNetworkConfig);
        creativeErrorConfig = new TrackingConfig(values.creativeErrorConfig);
        suppDataErrorConfig = new DefaultValueConfig(values.suppDataErrorConfig);
        analyticsApplicationDetailsConfig = new SdkConfig(values.analyticsApplicationDetailsConfig);
        // Once this line is reached every section field is non-null; if a constructor above
        // throws, the sections assigned before it are already replaced while the later ones keep
        // their values from the previous call.
        featuresConfig = new VideoConfig(values.featuresConfig);
    }

    public TimeoutConfig getLocationConfig() {
        return locationConfig;
    }

    public BatteryThresholdConfig getBatteryConfig() {
        return batteryConfig;
    }

    public StorageConfig getDeviceConfig() {
        return deviceConfig;
    }

    public CacheConfig getDemographicsConfig() {
        return demographicsConfig;
    }

    public DayLimitSecondaryConfig getSettingsConfig() {
        return settingsConfig;
    }

    public DisplayConfig getHeadingConfig() {
        return headingConfig;
    }

    public NoExpiryConfig getProcessesConfig() {
        return processesConfig;
    }

    public AdServerConfig getSuppDataConfig() {
        return suppDataConfig;
    }

    public MoatConfig getViewabilityConfig() {
        return viewabilityConfig;
    }

    public DayLimitLegacyConfig getRefreshConfig() {
        return refreshConfig;
    }

    public LogConfig getLog() {
        return log;
    }

    public FeatureFlagsConfig getProxyConfig() {
        return proxyConfig;
    }

    public AppUrlConfig getTemplateBaseUrlConfig() {
        return templateBaseUrlConfig;
    }

    public DailyConfig getApplicationDetailsConfig() {
        return applicationDetailsConfig;
    }

    public PlaybackConfig getGeneralConfig() {
        return generalConfig;
    }

    public RefreshConfig getIntegrationDetailsConfig() {
        return integrationDetailsConfig;
    }

    public DeveloperModeConfig getNotificationsConfig() {
        return notificationsConfig;
    }

    public VideoPlayerConfig getVideoPlayerConfig() {
        return videoPlayerConfig;
    }

    public VideoMediaConfig getVideoWifiConfig() {
        return videoWifiConfig;
    }

    public VideoBitrateConfig getVideoCellularConfig() {
        return videoCellularConfig;
    }

    public VastWrapperConfig getVastParsingConfig() {
        return vastParsingConfig;
    }

    public DurationsConfig getVastRequestConfig() {
        return vastRequestConfig;
    }

    public DayLimitConfig getNetworkStatisticsConfig() {
        return networkStatisticsConfig;
    }

    public NetworkTypeConfig getCellularNetworkConfig() {
        return cellularNetworkConfig;
    }

    public TrackingConfig getCreativeErrorConfig() {
        return creativeErrorConfig;
    }

    /**
     * 指定されたクラスのインスタンスである設定セクションを返します。
     *
     * @param type 対象のクラス
     * @return 該当する設定セクション。該当しない場合は{@code null}
     */
    public BaseConfig getSection(@NonNull Class<?> type) {
        // Tests eleven of the twenty-eight sections in this fixed order and returns the first one
        // that is an instance of type, so a supertype shared by several of them yields the
        // earliest non-null one. Sections not tested here, such as log or featuresConfig, are
        // never returned by this method.
        if (type.isInstance(locationConfig)) {
            return locationConfig;
        }
        if (type.isInstance(deviceConfig)) {
            return deviceConfig;
        }
        if (type.isInstance(settingsConfig)) {
            return settingsConfig;
        }
        if (type.isInstance(batteryConfig)) {
            return batteryConfig;
        }
        if (type.isInstance(headingConfig)) {
            return headingConfig;
        }
        if (type.isInstance(demographicsConfig)) {
            return demographicsConfig;
        }
        if (type.isInstance(processesConfig)) {
            return processesConfig;
        }
        if (type.isInstance(applicationDetailsConfig)) {
            return applicationDetailsConfig;
        }
        // For example getSection(RefreshConfig.class) returns integrationDetailsConfig, unless an
        // earlier tested section is also a RefreshConfig.
        if (type.isInstance(integrationDetailsConfig)) {
            return integrationDetailsConfig;
        }
        if (type.isInstance(notificationsConfig)) {
            return notificationsConfig;
        }
        if (type.isInstance(networkStatisticsConfig)) {
            return networkStatisticsConfig;
        }
        // Reached when no tested section matches; because Class.isInstance is false for null, this
        // is also the result for any type before initialize has run.
        return null;
    }

    /**
     * The suppressions silence IDE inspections about the long if-chain and have no effect at
     * runtime.
     */
    @SuppressWarnings({"SimplifiableIfStatement", "ConstantConditions"})
    @Override
    public boolean equals(Object obj) {
        // Identity shortcut; the getClass check below rejects null and every other class, which
        // for this final class means anything that is not an AdConfig.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        AdConfig adConfig = (AdConfig)obj;

        // Each comparison from here on handles nulls: two nulls match, null against non-null is a
        // mismatch, and otherwise the field's own equals decides. values is not compared, so
        // objects with different raw strings but equal parsed sections are equal, and before
        // initialize only status matters.
        if (status != null ? !status.equals(adConfig.status) : adConfig.status != null) return false;
        if (locationConfig != null ? !locationConfig.equals(adConfig.locationConfig) : adConfig.locationConfig != null)
            return false;
        if (batteryConfig != null ? !batteryConfig.equals(adConfig.batteryConfig) : adConfig.batteryConfig != null)
            return false;
        if (deviceConfig != null ? !deviceConfig.equals(adConfig.deviceConfig) : adConfig.deviceConfig != null)
            return false;
        if (demographicsConfig != null ? !demographicsConfig.equals(adConfig.demographicsConfig) : adConfig.demographicsConfig != null) return false;
        if (settingsConfig != null ? !settingsConfig.equals(adConfig.settingsConfig) : adConfig.settingsConfig != null) return false;
        if (headingConfig != null ? !headingConfig.equals(adConfig.headingConfig) : adConfig.headingConfig != null)
            return false;
        if (processesConfig != null ? !processesConfig.equals(adConfig.processesConfig) : adConfig.processesConfig != null) return false;
        if (suppDataConfig != null ? !suppDataConfig.equals(adConfig.suppDataConfig) : adConfig.suppDataConfig != null)
            return false;
        if (viewabilityConfig != null ? !viewabilityConfig.equals(adConfig.viewabilityConfig) : adConfig.viewabilityConfig != null)
            return false;
        if (refreshConfig != null ? !refreshConfig.equals(adConfig.refreshConfig) : adConfig.refreshConfig != null)
            return false;
        if (log != null ? !log.equals(adConfig.log) : adConfig.log != null) return false;
        if (proxyConfig != null ? !proxyConfig.equals(adConfig.proxyConfig) : adConfig.proxyConfig != null) return false;
        if (templateBaseUrlConfig != null ? !templateBaseUrlConfig.equals(adConfig.templateBaseUrlConfig) : adConfig.templateBaseUrlConfig != null)
            return false;
        if (applicationDetailsConfig != null ? !applicationDetailsConfig.equals(adConfig.applicationDetailsConfig) : adConfig.applicationDetailsConfig != null)
            return false;
        if (generalConfig != null ? !generalConfig.equals(adConfig.generalConfig) : adConfig.generalConfig != null)
            return false;
        if (integrationDetailsConfig != null ? !integrationDetailsConfig.equals(adConfig.integrationDetailsConfig) : adConfig.integrationDetailsConfig != null)
            return false;
        if (notificationsConfig != null ? !notificationsConfig.equals(adConfig.notificationsConfig) : adConfig.notificationsConfig != null)
            return false;
        if (videoPlayerConfig != null ? !videoPlayerConfig.equals(adConfig.videoPlayerConfig) : adConfig.videoPlayerConfig != null) return false;
        if (videoWifiConfig != null ? !videoWifiConfig.equals(adConfig.videoWifiConfig) : adConfig.videoWifiConfig != null)
            return false;
        if (videoCellularConfig != null ? !videoCellularConfig.equals(adConfig.videoCellularConfig) : adConfig.videoCellularConfig != null) return false;
        if (vastRequestConfig != null ? !vastRequestConfig.equals(adConfig.vastRequestConfig) : adConfig.vastRequestConfig != null)
            return false;
        if (vastParsingConfig != null ? !vastParsingConfig.equals(adConfig.vastParsingConfig) : adConfig.vastParsingConfig != null)
            return false;
        if (networkStatisticsConfig != null ? !networkStatisticsConfig.equals(adConfig.networkStatisticsConfig) : adConfig.networkStatisticsConfig != null)
            return false;
        if (cellularNetworkConfig != null ? !cellularNetworkConfig.equals(adConfig.cellularNetworkConfig) : adConfig.cellularNetworkConfig != null)
            return false;
        if (creativeErrorConfig != null ? !creativeErrorConfig.equals(adConfig.creativeErrorConfig) : adConfig.creativeErrorConfig != null)
            return false;
        if (suppDataErrorConfig != null ? !suppDataErrorConfig.equals(adConfig.suppDataErrorConfig) : adConfig.suppDataErrorConfig != null)
            return false;
        if (analyticsApplicationDetailsConfig != null ? !analyticsApplicationDetailsConfig.equals(adConfig.analyticsApplicationDetailsConfig) : adConfig.analyticsApplicationDetailsConfig != null) return false;
        // The last field's comparison becomes the return value instead of ending with another
        // early false.
        return featuresConfig != null ? featuresConfig.equals(adConfig.featuresConfig) : adConfig.featuresConfig == null;

    }

    @Override
    public int hashCode() {
        // Hashes status and the same twenty-eight sections as equals, in the same order,
        // multiplying by 31 before adding each field and using 0 for null. For example, with only
        // status set and hashing to h, every later step adds 0, so the result is h times 31 to the
        // power 28, wrapped to a 32-bit int.
        int result = (status != null ? status.hashCode() : 0);
        result = 31 * result + (locationConfig != null ? locationConfig.hashCode() : 0);
        result = 31 * result + (batteryConfig != null ? batteryConfig.hashCode() : 0);
        result = 31 * result + (deviceConfig != null ? deviceConfig.hashCode() : 0);
        result = 31 * result + (demographicsConfig != null ? demographicsConfig.hashCode() : 0);
        result = 31 * result + (settingsConfig != null ? settingsConfig.hashCode() : 0);
        result = 31 * result + (headingConfig != null ? headingConfig.hashCode() : 0);
        result = 31 * result + (processesConfig != null ? processesConfig.hashCode() : 0);
        result = 31 * result + (suppDataConfig != null ? suppDataConfig.hashCode() : 0);
        result = 31 * result + (viewabilityConfig != null ? viewabilityConfig.hashCode() : 0);
        result = 31 * result + (refreshConfig != null ? refreshConfig.hashCode() : 0);
        result = 31 * result + (log != null ? log.hashCode() : 0);
        result = 31 * result + (proxyConfig != null ? proxyConfig.hashCode() : 0);
        result = 31 * result + (templateBaseUrlConfig != null ? templateBaseUrlConfig.hashCode() : 0);
        result = 31 * result + (applicationDetailsConfig != null ? applicationDetailsConfig.hashCode() : 0);
        result = 31 * result + (generalConfig != null ? generalConfig.hashCode() : 0);
        result = 31 * result + (integrationDetailsConfig != null ? integrationDetailsConfig.hashCode() : 0);
        result = 31 * result + (notificationsConfig != null ? notificationsConfig.hashCode() : 0);
        result = 31 * result + (videoPlayerConfig != null ? videoPlayerConfig.hashCode() : 0);
        result = 31 * result + (videoWifiConfig != null ? videoWifiConfig.hashCode() : 0);
        result = 31 * result + (videoCellularConfig != null ? videoCellularConfig.hashCode() : 0);
        result = 31 * result + (vastRequestConfig != null ? vastRequestConfig.hashCode() : 0);
        result = 31 * result + (vastParsingConfig != null ? vastParsingConfig.hashCode() : 0);
        result = 31 * result + (networkStatisticsConfig != null ? networkStatisticsConfig.hashCode() : 0);
        result = 31 * result + (cellularNetworkConfig != null ? cellularNetworkConfig.hashCode() : 0);
        result = 31 * result + (creativeErrorConfig != null ? creativeErrorConfig.hashCode() : 0);
        result = 31 * result + (suppDataErrorConfig != null ? suppDataErrorConfig.hashCode() : 0);
        result = 31 * result + (analyticsApplicationDetailsConfig != null ? analyticsApplicationDetailsConfig.hashCode() : 0);
        result = 31 * result + (featuresConfig != null ? featuresConfig.hashCode() : 0);
        return result;
    }
}
