/*
 * Banner adapter that uses its constructor value as the ad unit id and ignores the block and
 * content item.
 */
package com.garrotor.droid.foxwogx.ads;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

public class FixedBannerAdapter extends AbstractGoogleBannerAdapter {

    public FixedBannerAdapter(String adUnitId) {
        super(adUnitId);
    }

    @Override
    protected String generateAdUnitId(DisplayBlock block, ContentItem contentItem) {
        return adUnitId;
    }
}
