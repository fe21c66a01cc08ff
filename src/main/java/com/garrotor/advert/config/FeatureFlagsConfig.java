/*
 * Reads nine on/off feature switches from the config JSON and exposes each through its own getter.
 * equals and hashCode both cover all nine, so two configs match only when every switch agrees.
 */
package com.garrotor.advert.config;

import androidx.annotation.VisibleForTesting;

public class FeatureFlagsConfig extends BaseConfig {

    /**
     * The only switch that defaults to false; it is on only when supplemental_data is present and
     * true.
     */
    private boolean supplementalData;

    private boolean configuration;

    private boolean adcel;

    private boolean jsError;

    private boolean expandAd;

    private boolean mraidDownload;

    private boolean githubVersionCheck;

    private boolean adTrack;

    private boolean appDetailsAnalytics;

    /**
     * The constructor is public for tests only; elsewhere it is treated as package-private.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public FeatureFlagsConfig(String value) {
        super(value);
    }

    @Override
    void parse(String value) {
        // A missing key gives each switch its default, so an empty config turns on all eight
        // switches other than supplemental_data.
        supplementalData = JsonHelper.getBoolean(value, "supplemental_data", false);
        configuration = JsonHelper.getBoolean(value, "configuration", true);
        adcel = JsonHelper.getBoolean(value, "adcel", true);
        jsError = JsonHelper.getBoolean(value, "js_error", true);
        expandAd = JsonHelper.getBoolean(value, "expand_ad", true);
        mraidDownload = JsonHelper.getBoolean(value, "mraid_download", true);
        githubVersionCheck = JsonHelper.getBoolean(value, "github_version_check", true);
        adTrack = JsonHelper.getBoolean(value, "ad_track", true);
        appDetailsAnalytics = JsonHelper.getBoolean(value, "app_details_analytics", true);
    }

    /**
     * Returns the configuration switch, which is true unless the key sets it false.
     */
    public boolean getConfiguration() {
        return configuration;
    }

    public boolean getAdcel() {
        return adcel;
    }

    public boolean getJsError() {
        return jsError;
    }

    public boolean getExpandAd() {
        return expandAd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so an instance of a subclass never equals a FeatureFlagsConfig.
        if (o == null || FeatureFlagsConfig.class != o.getClass()) {
            return false;
        }

        FeatureFlagsConfig that = (FeatureFlagsConfig)o;

        if (supplementalData != that.supplementalData) {
            return false;
        }
        if (configuration != that.configuration) {
            return false;
        }
        if (adcel != that.adcel) {
            return false;
        }
        if (jsError != that.jsError) {
            return false;
        }
        if (expandAd != that.expandAd) {
            return false;
        }
        if (mraidDownload != that.mraidDownload) {
            return false;
        }
        if (adTrack != that.adTrack) {
            return false;
        }
        if (appDetailsAnalytics != that.appDetailsAnalytics) {
            return false;
        }
        // githubVersionCheck is compared last here but hashed before appDetailsAnalytics. The
        // order differs, yet the same nine fields feed both methods, so equal configs still hash
        // alike.
        return githubVersionCheck == that.githubVersionCheck;
    }

    public boolean getMraidDownload() {
        return mraidDownload;
    }

    public boolean getGithubVersionCheck() {
        return githubVersionCheck;
    }

    public boolean getAdTrack() {
        return adTrack;
    }

    @Override
    public int hashCode() {
        // Seeds with supplementalData, then multiplies by 31 before adding each further switch.
        // The result depends both on which switches are on and on their position in this sequence.
        int result = supplementalData ? 1 : 0;
        result = 31 * result + (configuration ? 1 : 0);
        result = 31 * result + (adcel ? 1 : 0);
        result = 31 * result + (jsError ? 1 : 0);
        result = 31 * result + (expandAd ? 1 : 0);
        result = 31 * result + (mraidDownload ? 1 : 0);
        result = 31 * result + (adTrack ? 1 : 0);
        result = 31 * result + (githubVersionCheck ? 1 : 0);
        result = 31 * result + (appDetailsAnalytics ? 1 : 0);
        return result;
    }

    public boolean getAppDetailsAnalytics() {
        return appDetailsAnalytics;
    }

    public boolean getSupplementalData() {
        return supplementalData;
    }
}
