/*
 * Parses the sdk section on top of FilterConfig, reading enabled, endpoint, compression,
 * proxy_data and additional_sdks and building an AppInfoConfig from the include and exclude lists.
 * The final enabled flag is true only if the JSON flag is true (its default), the inherited
 * allowAll is false, the endpoint is accepted as a valid URL, and the AppInfoConfig reports itself
 * enabled.
 */
package com.garrotor.advert.config;

import androidx.annotation.IntRange;

import com.garrotor.advert.internal.DeviceUtils;

import java.util.List;

/**
 * sdkセクションの設定を保持するクラスです。
 *
 */
public class SdkConfig extends FilterConfig {
    /**
     * Replaced on every parse; when the section is already disabled it gets an AppInfoConfig built
     * with no arguments instead of one built from the lists.
     */
    public transient AppInfoConfig appInfoGroup;
    /**
     * 有効かどうか
     */
    private boolean enabled;
    /**
     * additional_sdksの一覧
     */
    private List<String> additionalSdks;
    /**
     * 圧縮モード 0:なし 1:あり
     */
    @IntRange(from = 0L, to = 1L)
    private int compressionMode;
    /**
     * proxy_dataの設定値
     */
    private boolean proxyData;
    /**
     * エンドポイント。未設定の場合は"N/A"
     */
    private String endpoint;

    /**
     * SdkConfigオブジェクトを構築します。
     *
     * @param jsonString JSON文字列
     */
    SdkConfig(String jsonString) {
        super(jsonString);
    }

    @Override
    void parse(String jsonString) {
        super.parse(jsonString);
        // The JSON flag defaults to true but is forced off whenever the inherited allowAll flag is
        // set.
        enabled = JsonHelper.getBoolean(jsonString, "enabled", true) && !allowAll;
        // A missing or rejected endpoint becomes N/A; an accepted one that does not end in a slash
        // gets one appended, and one that already does is left as it is.
        endpoint = DeviceUtils.getValidUrlOrDefault(JsonHelper.getString(jsonString, "endpoint", false, "N/A"), "N/A");
        if (!"N/A".equals(endpoint) && endpoint.charAt(endpoint.length() - 1) != '/') endpoint += "/";
        // The slashed endpoint is validated again; if it is rejected, or was N/A already, the
        // section is disabled while endpoint keeps its value.
        if ("N/A".equals(DeviceUtils.getValidUrlOrDefault(endpoint, "N/A"))) enabled = false;
        // Only the exact, case-sensitive value none selects 0; a missing key or any other text,
        // None included, selects 1.
        if ("none".equals(JsonHelper.getString(jsonString, "compression", false, null))) compressionMode = 0;
        else compressionMode = 1;
        proxyData = JsonHelper.getBoolean(jsonString, "proxy_data", false);
        additionalSdks = JsonHelper.getStringList(jsonString, "additional_sdks", false, new String[0]);
        // The filter group is built from the lists parseFilters stores in values and filterValues
        // only while the section is still enabled at this point.
        appInfoGroup = enabled ? new AppInfoConfig(values, filterValues) : new AppInfoConfig();
        // フィルタが有効でない場合は無効にする
        if (!appInfoGroup.isEnabled()) enabled = false;
    }

    @Override
    void parseFilters(String jsonString) {
        // Reads include into values and exclude into filterValues, each falling back to an empty
        // array when the key is absent.
        values = JsonHelper.getStringList(jsonString, "include", false, new String[0]);
        filterValues = JsonHelper.getStringList(jsonString, "exclude", false, new String[0]);
    }

    public List<String> getAdditionalSdks() {
        return additionalSdks;
    }

    public int getCompressionMode() {
        return compressionMode;
    }

    /**
     * Reports the proxy_data value read in parse, false when the key is missing.
     */
    public boolean isWhitelisted() {
        return proxyData;
    }

    /**
     * Compares the superclass state plus all six own fields, including the transient appInfoGroup.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SdkConfig sdkConfig = (SdkConfig)o;

        if (enabled != sdkConfig.enabled) return false;
        if (compressionMode != sdkConfig.compressionMode) return false;
        if (proxyData != sdkConfig.proxyData) return false;
        if (endpoint != null ? !endpoint.equals(sdkConfig.endpoint) : sdkConfig.endpoint != null) return false;
        if (additionalSdks != null ? !additionalSdks.equals(sdkConfig.additionalSdks) : sdkConfig.additionalSdks != null)
            return false;
        return appInfoGroup != null ? appInfoGroup.equals(sdkConfig.appInfoGroup) : sdkConfig.appInfoGroup == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields as equals in a different order, which still gives equal
        // objects equal hashes.
        int result = super.hashCode();
        result = 31 * result + (endpoint != null ? endpoint.hashCode() : 0);
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (additionalSdks != null ? additionalSdks.hashCode() : 0);
        result = 31 * result + compressionMode;
        result = 31 * result + (proxyData ? 1 : 0);
        result = 31 * result + (appInfoGroup != null ? appInfoGroup.hashCode() : 0);
        return result;
    }

    /**
     * この設定が有効かどうかを返します。
     *
     * @return 有効なら{@code true}、そうでなければ{@code false}
     */
    public boolean isEnabled() {
        return enabled;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
