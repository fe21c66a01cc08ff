package com.garrotor.advert.config;

import androidx.annotation.NonNull;

/**
 * 設定の各セクションを保持するモデルです。<br />
 *
 */
public final class AdConfig {
    public CacheKey status;
    /**
     * 各セクションの元データです。<br />
     * initializeメソッドで各設定の構築に使われます。
     */
    ConfigSections values;
    private transient TimeoutConfig timeout;
    private transient BatteryThresholdConfig connection;
    private transient StorageConfig storage;
    private transient CacheConfig cache;
    private transient DayLimitSecondaryConfig report;
    private transient DisplayConfig display;
    private transient NoExpiryConfig banner;
    private transient AdServerConfig interstitial;
    private transient MoatConfig analytics;
    private transient DayLimitLegacyConfig errorReport;
    private transient LogConfig log;
    private transient FeatureFlagsConfig update;
    private transient AppUrlConfig location;
    private transient DailyConfig network;
    private transient PlaybackConfig playback;
    private transient RefreshConfig refresh;
    private transient DeveloperModeConfig throttle;
    private transient VideoPlayerConfig retry;
    private transient VideoMediaConfig prefetch;
    private transient VideoBitrateConfig cookie;
    private transient DurationsConfig consent;
    private transient VastWrapperConfig mediation;
    private transient DayLimitConfig privacy;
    private transient NetworkTypeConfig schedule;
    private transient TrackingConfig tracking;
    private transient DefaultValueConfig session;
    private transient SdkConfig sdk;
    private transient VideoConfig video;

    public DefaultValueConfig getSession() {
        return session;
    }

    public SdkConfig getSdk() {
        return sdk;
    }

    public VideoConfig getVideo() {
        return video;
    }

    /**
     * {@link ConfigLoader2}から取得した文字列を返します。
     *
     * @return 文字列
     */
    public String getDefaultConfigJson() {
        return new ConfigLoader2().getDefaultConfigJson();
    }

    /**
     * 元データから各セクションの設定オブジェクトを構築します。
     */
    void initialize() {
        if (values == null) values = new ConfigSections();
        timeout = new TimeoutConfig(values.locationConfig);
        connection = new BatteryThresholdConfig(values.batteryConfig);
        storage = new StorageConfig(values.deviceConfig);
        cache = new CacheConfig(values.demographicsConfig);
        report = new DayLimitSecondaryConfig(values.settingsConfig);
        display = new DisplayConfig(values.headingConfig);
        banner = new NoExpiryConfig(values.processesConfig);
        interstitial = new AdServerConfig(values.suppDataConfig);
        analytics = new MoatConfig(values.viewabilityConfig);
        errorReport = new DayLimitLegacyConfig(values.refreshConfig);
        log = new LogConfig(values.logConfig);
        update = new FeatureFlagsConfig(values.proxyConfig);
        location = new AppUrlConfig(values.templateBaseUrlConfig);
        network = new DailyConfig(values.applicationDetailsConfig);
        playback = new PlaybackConfig(values.generalConfig);
        refresh = new RefreshConfig(values.integrationDetailsConfig);
        throttle = new DeveloperModeConfig(values.notificationsConfig);
        retry = new VideoPlayerConfig(values.videoPlayerConfig);
        prefetch = new VideoMediaConfig(values.videoWifiConfig);
        cookie = new VideoBitrateConfig(values.videoCellularConfig);
        consent = new DurationsConfig(values.vastRequestConfig);
        mediation = new VastWrapperConfig(values.vastParsingConfig);
        privacy = new DayLimitConfig(values.networkStatisticsConfig);
        schedule = new NetworkTypeConfig(values.cellularNetworkConfig);
        tracking = new TrackingConfig(values.creativeErrorConfig);
        session = new DefaultValueConfig(values.suppDataErrorConfig);
        sdk = new SdkConfig(values.analyticsApplicationDetailsConfig);
        video = new VideoConfig(values.featuresConfig);
    }

    public TimeoutConfig getTimeout() {
        return timeout;
    }

    public BatteryThresholdConfig getConnection() {
        return connection;
    }

    public StorageConfig getStorage() {
        return storage;
    }

    public CacheConfig getCache() {
        return cache;
    }

    public DayLimitSecondaryConfig getReport() {
        return report;
    }

    public DisplayConfig getDisplay() {
        return display;
    }

    public NoExpiryConfig getBanner() {
        return banner;
    }

    public AdServerConfig getInterstitial() {
        return interstitial;
    }

    public MoatConfig getAnalytics() {
        return analytics;
    }

    public DayLimitLegacyConfig getLocationJob() {
        return errorReport;
    }

    public LogConfig getLog() {
        return log;
    }

    public FeatureFlagsConfig getUpdate() {
        return update;
    }

    public AppUrlConfig getLocation() {
        return location;
    }

    public DailyConfig getNetwork() {
        return network;
    }

    public PlaybackConfig getPlayback() {
        return playback;
    }

    public RefreshConfig getRefresh() {
        return refresh;
    }

    public DeveloperModeConfig getThrottle() {
        return throttle;
    }

    public VideoPlayerConfig getRetry() {
        return retry;
    }

    public VideoMediaConfig getPrefetch() {
        return prefetch;
    }

    public VideoBitrateConfig getCookie() {
        return cookie;
    }

    public VastWrapperConfig getMediation() {
        return mediation;
    }

    public DurationsConfig getConsent() {
        return consent;
    }

    public DayLimitConfig getPrivacy() {
        return privacy;
    }

    public NetworkTypeConfig getSchedule() {
        return schedule;
    }

    public TrackingConfig getTracking() {
        return tracking;
    }

    /**
     * 指定されたクラスのインスタンスである設定セクションを返します。
     *
     * @param type 対象のクラス
     * @return 該当する設定セクション。該当しない場合は{@code null}
     */
    public BaseConfig getSection(@NonNull Class<?> type) {
        if (type.isInstance(timeout)) {
            return timeout;
        }
        if (type.isInstance(storage)) {
            return storage;
        }
        if (type.isInstance(report)) {
            return report;
        }
        if (type.isInstance(connection)) {
            return connection;
        }
        if (type.isInstance(display)) {
            return display;
        }
        if (type.isInstance(cache)) {
            return cache;
        }
        if (type.isInstance(banner)) {
            return banner;
        }
        if (type.isInstance(network)) {
            return network;
        }
        if (type.isInstance(refresh)) {
            return refresh;
        }
        if (type.isInstance(throttle)) {
            return throttle;
        }
        if (type.isInstance(privacy)) {
            return privacy;
        }
        return null;
    }

    @SuppressWarnings({"SimplifiableIfStatement", "ConstantConditions"})
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        AdConfig adConfig = (AdConfig)obj;

        if (status != null ? !status.equals(adConfig.status) : adConfig.status != null) return false;
        if (timeout != null ? !timeout.equals(adConfig.timeout) : adConfig.timeout != null)
            return false;
        if (connection != null ? !connection.equals(adConfig.connection) : adConfig.connection != null)
            return false;
        if (storage != null ? !storage.equals(adConfig.storage) : adConfig.storage != null)
            return false;
        if (cache != null ? !cache.equals(adConfig.cache) : adConfig.cache != null) return false;
        if (report != null ? !report.equals(adConfig.report) : adConfig.report != null) return false;
        if (display != null ? !display.equals(adConfig.display) : adConfig.display != null)
            return false;
        if (banner != null ? !banner.equals(adConfig.banner) : adConfig.banner != null) return false;
        if (interstitial != null ? !interstitial.equals(adConfig.interstitial) : adConfig.interstitial != null)
            return false;
        if (analytics != null ? !analytics.equals(adConfig.analytics) : adConfig.analytics != null)
            return false;
        if (errorReport != null ? !errorReport.equals(adConfig.errorReport) : adConfig.errorReport != null)
            return false;
        if (log != null ? !log.equals(adConfig.log) : adConfig.log != null) return false;
        if (update != null ? !update.equals(adConfig.update) : adConfig.update != null) return false;
        if (location != null ? !location.equals(adConfig.location) : adConfig.location != null)
            return false;
        if (network != null ? !network.equals(adConfig.network) : adConfig.network != null)
            return false;
        if (playback != null ? !playback.equals(adConfig.playback) : adConfig.playback != null)
            return false;
        if (refresh != null ? !refresh.equals(adConfig.refresh) : adConfig.refresh != null)
            return false;
        if (throttle != null ? !throttle.equals(adConfig.throttle) : adConfig.throttle != null)
            return false;
        if (retry != null ? !retry.equals(adConfig.retry) : adConfig.retry != null) return false;
        if (prefetch != null ? !prefetch.equals(adConfig.prefetch) : adConfig.prefetch != null)
            return false;
        if (cookie != null ? !cookie.equals(adConfig.cookie) : adConfig.cookie != null) return false;
        if (consent != null ? !consent.equals(adConfig.consent) : adConfig.consent != null)
            return false;
        if (mediation != null ? !mediation.equals(adConfig.mediation) : adConfig.mediation != null)
            return false;
        if (privacy != null ? !privacy.equals(adConfig.privacy) : adConfig.privacy != null)
            return false;
        if (schedule != null ? !schedule.equals(adConfig.schedule) : adConfig.schedule != null)
            return false;
        if (tracking != null ? !tracking.equals(adConfig.tracking) : adConfig.tracking != null)
            return false;
        if (session != null ? !session.equals(adConfig.session) : adConfig.session != null)
            return false;
        if (sdk != null ? !sdk.equals(adConfig.sdk) : adConfig.sdk != null) return false;
        return video != null ? video.equals(adConfig.video) : adConfig.video == null;

    }

    @Override
    public int hashCode() {
        int result = (status != null ? status.hashCode() : 0);
        result = 31 * result + (timeout != null ? timeout.hashCode() : 0);
        result = 31 * result + (connection != null ? connection.hashCode() : 0);
        result = 31 * result + (storage != null ? storage.hashCode() : 0);
        result = 31 * result + (cache != null ? cache.hashCode() : 0);
        result = 31 * result + (report != null ? report.hashCode() : 0);
        result = 31 * result + (display != null ? display.hashCode() : 0);
        result = 31 * result + (banner != null ? banner.hashCode() : 0);
        result = 31 * result + (interstitial != null ? interstitial.hashCode() : 0);
        result = 31 * result + (analytics != null ? analytics.hashCode() : 0);
        result = 31 * result + (errorReport != null ? errorReport.hashCode() : 0);
        result = 31 * result + (log != null ? log.hashCode() : 0);
        result = 31 * result + (update != null ? update.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (network != null ? network.hashCode() : 0);
        result = 31 * result + (playback != null ? playback.hashCode() : 0);
        result = 31 * result + (refresh != null ? refresh.hashCode() : 0);
        result = 31 * result + (throttle != null ? throttle.hashCode() : 0);
        result = 31 * result + (retry != null ? retry.hashCode() : 0);
        result = 31 * result + (prefetch != null ? prefetch.hashCode() : 0);
        result = 31 * result + (cookie != null ? cookie.hashCode() : 0);
        result = 31 * result + (consent != null ? consent.hashCode() : 0);
        result = 31 * result + (mediation != null ? mediation.hashCode() : 0);
        result = 31 * result + (privacy != null ? privacy.hashCode() : 0);
        result = 31 * result + (schedule != null ? schedule.hashCode() : 0);
        result = 31 * result + (tracking != null ? tracking.hashCode() : 0);
        result = 31 * result + (session != null ? session.hashCode() : 0);
        result = 31 * result + (sdk != null ? sdk.hashCode() : 0);
        result = 31 * result + (video != null ? video.hashCode() : 0);
        return result;
    }
}
