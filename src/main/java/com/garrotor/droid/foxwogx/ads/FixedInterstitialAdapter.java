/*
 * Interstitial adapter that uses its constructor value as the ad unit id for every block.
 */
package com.garrotor.droid.foxwogx.ads;

import com.garrotor.capi.DisplayBlock;

public class FixedInterstitialAdapter extends AbstractGoogleInterstitialAdapter {

    public FixedInterstitialAdapter(String adUnitId) {
        super(adUnitId);
    }

    @Override
    protected String generateAdUnitId(DisplayBlock block) {
        return adUnitId;
    }
}
