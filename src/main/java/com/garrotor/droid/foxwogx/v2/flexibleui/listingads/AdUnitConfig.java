/*
 * Holds one ad unit's placement settings as read by Gson, plus transient runtime state: the
 * resolved AdSize and the ad view shown for that unit.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.listingads;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.garrotor.advert.AdSize;
import com.garrotor.droid.foxwogx.ads.ListingMediationAdView;

public class AdUnitConfig {

    /**
     * Serialized
     */

    @SerializedName("ad_unit")
    public String adUnit;

    /**
     * startPosition is one-based, so 1 means the first item. interval is a modulo divisor during
     * placement, so it must not be zero, and the default -1 puts an ad at every slot from the
     * start onward.
     */
    public int startPosition = 1;
    public int interval = -1;
    public boolean enabled;


    /**
     * Not serialized
     */

    public transient AdSize adSize;
    private transient ListingMediationAdView adView;

    /**
     * Matches case-insensitively against three sizes' request values. Empty or unmatched input
     * gives null.
     */
    @Nullable
    public static AdSize parseAdSize(String value) {
        if (!TextUtils.isEmpty(value)) {
            if (AdSize.MEDIUM_RECTANGLE.getAdRequestValue().equalsIgnoreCase(value)) {
                return AdSize.MEDIUM_RECTANGLE;
            } else if (AdSize.BANNER.getAdRequestValue().equalsIgnoreCase(value)) {
                return AdSize.BANNER;
            } else if (AdSize.TABLET_BANNER.getAdRequestValue().equalsIgnoreCase(value)) {
                return AdSize.TABLET_BANNER;
            }
        }
        return null;
    }

    public ListingMediationAdView getAdView() {
        return adView;
    }

    public void setAdView(ListingMediationAdView adView) {
        this.adView = adView;
    }

    /**
     * Copies the serialized fields and re-resolves the size, but not the ad view, so each copy
     * starts without a view.
     */
    public AdUnitConfig copy() {
        AdUnitConfig config = new AdUnitConfig();
        config.adUnit = adUnit;
        config.startPosition = startPosition;
        config.interval = interval;
        config.enabled = enabled;
        config.adSize = AdUnitConfig.parseAdSize(adSize.getAdRequestValue());
        return config;
    }
}
