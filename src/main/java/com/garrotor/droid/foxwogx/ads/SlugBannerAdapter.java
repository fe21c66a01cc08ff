/*
 * Banner adapter that builds its ad unit id from the slug template, using the block, the content
 * item and the constructor value as account id.
 */
package com.garrotor.droid.foxwogx.ads;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

public class SlugBannerAdapter extends AbstractGoogleBannerAdapter {

    public SlugBannerAdapter(String adUnitId) {
        super(adUnitId);
    }

    @Override
    protected String generateAdUnitId(DisplayBlock block, ContentItem content) {
        return AdUnitIdUtils.generateAdUnitId(adUnitId, block, content);
    }
}
