package com.garrotor.droid.foxwogx.ads;

import com.garrotor.advert.AdPosition;
import com.garrotor.advert.AdSize;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

/**
 * One ad network in the banner mediation chain. Results go to the MediationAdListener passed to
 * loadAd.
 */
public interface MediationAdapter {

    /**
     * Called to load an ad from the appropriate ad network.
     */
    void loadAd(MediationAdListener listener, MediationAdView mediationAdView, AdSize size, DisplayBlock block, ContentItem contentItem, boolean replaceAds, AdPosition adPosition, boolean visible);

    /**
     * Called to set the ad listener to null.
     */
    void clearListener();

    /**
     * Called to destroy mediation ad adapter.
     */
    void destroy();

}
