/*
 * Interstitial adapter that builds its ad unit id from the slug template using only the block,
 * with the constructor value as account id.
 */
package com.garrotor.droid.foxwogx.ads;

import com.garrotor.capi.DisplayBlock;

public class SlugInterstitialAdapter extends AbstractGoogleInterstitialAdapter {
    public SlugInterstitialAdapter(String adUnitId) {
        super(adUnitId);
    }

    @Override
    protected String generateAdUnitId(DisplayBlock block) {
        return AdUnitIdUtils.generateAdUnitId(adUnitId, block, null);
    }
}
