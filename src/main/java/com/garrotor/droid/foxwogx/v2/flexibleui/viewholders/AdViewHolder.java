/*
 * Sizes a list slot that hosts a mediation ad. bind reads the ad view from the AdUnitConfig and
 * sets the item's layout width and height. They come either from the screen width and the ad
 * size's dp height, or from the pattern cell. The holder applies no CSS styles and reports itself
 * as unstyled.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.droid.foxwogx.ads.ListingMediationAdView;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.foxwogx.v2.flexibleui.listingads.AdUnitConfig;

public class AdViewHolder extends CssViewHolder {

    /**
     * Static, so every instance shares the value read by the most recent constructor call; bind
     * uses it to choose the full-width branch.
     */
    private static boolean isTablet;

    public AdViewHolder(View itemView) {
        super(itemView);
        setIsRecyclable(true);
        isTablet = VerveUtils.isListingAdsEnabled();
    }

    @Override
    protected void applyCssStyles() {

    }

    @Override
    public boolean isStyled() {
        return false;
    }

    public void bind(@NonNull final AdUnitConfig config, @Nullable PatternAdapter.Cell cell) {
        // Both stay 0 when there is no ad view or isViewAdded() returns false, which collapses the
        // slot.
        int width = 0;
        int height = 0;

        ListingMediationAdView mediationAdView = config.getAdView();

        if (mediationAdView != null && mediationAdView.isViewAdded()) {
            if (isTablet) {
                // A screen-wide slot whose height is the ad size's height converted from dp to
                // pixels for this view's context.
                width = VerveUtils.getScreenWidth(itemView.getContext());
                height = VerveUtils.dpToPx(config.adSize.getHeight(), (itemView.getContext()));
            } else {
                // A null cell gives 0 for both sizes, which collapses the slot just as a missing
                // ad view does.
                width = cell == null ? 0 : cell.width;
                height = cell == null ? 0 : cell.height;
            }
        }

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.itemView.setLayoutParams(layoutParams);
    }
}
