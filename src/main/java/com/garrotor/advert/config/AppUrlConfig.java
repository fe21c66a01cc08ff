/*
 * Turns the url key into a base URL with a scheme and a trailing slash, using a fixed default when
 * the key is missing or empty; equality and hash depend on that URL only.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

import com.garrotor.advert.internal.DeviceUtils;

public class AppUrlConfig extends BaseConfig {
    private String url;

    AppUrlConfig(String value) {
        super(value);
    }

    @Override
    void parse(String value) {
        url = JsonHelper.getString(value, "url", false, null);
        // The scheme of the default follows DeviceUtils.isCleartextTrafficAllowed.
        if (TextUtils.isEmpty(url)) {
            url = DeviceUtils.isCleartextTrafficAllowed() ? "http://app.sdk.example/" : "https://app.sdk.example/";
        } else {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            if (!DeviceUtils.isCleartextTrafficAllowed() && !url.startsWith("https://")) {
                url = url.replace("http://", "https://");
            }
        }
        url = !url.endsWith("/") ? url + "/" : url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AppUrlConfig.class != o.getClass()) return false;

        AppUrlConfig that = (AppUrlConfig) o;

        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }

    public String getUrl() {
        return url;
    }
}
