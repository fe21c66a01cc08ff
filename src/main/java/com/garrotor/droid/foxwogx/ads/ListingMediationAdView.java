/*
 * Listing variant of the mediation ad view. It reads its ad size, and whether the full mediation
 * chain runs, from an optional listing ad config. It adds each loaded view filling the container
 * and reports success or failure to an optional ListAdListener. The adapter it supplies runs in
 * listing mode and starts not visible.
 */
package com.garrotor.droid.foxwogx.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;
import com.garrotor.advert.AdSize;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.foxwogx.v2.flexibleui.listingads.AdUnitConfig;

/**
 * Mediation ad view shown inside listings.
 */
public class ListingMediationAdView extends MediationAdView {
    /**
     * Only its accessors set and read this value, and nothing in this class acts on it.
     */
    private boolean visibleOnScreen;
    /**
     * Turns true once any view has been added and is never reset here.
     */
    private boolean viewAdded;
    /**
     * Optional, and cleared in stopAdapters so a stopped view reports to no one.
     */
    private ListAdListener listAdListener;


    public interface ListAdListener {
        void onAdLoaded();

        void onAdFailed();
    }

    public ListingMediationAdView(Context context) {
        super(context);
    }

    public ListingMediationAdView(Context context, @Nullable AdUnitConfig config) {
        super(context, config);
    }

    @Override
    protected void readAdSize(AttributeSet attrs) {
        AdUnitConfig config = getListingAdConfig();
        // The config's size wins. Without a config or a size, the view uses a medium rectangle.
        adSize = (config != null && config.adSize != null) ? config.adSize : AdSize.MEDIUM_RECTANGLE;
    }

    @Override
    protected String[] getMediationChain(UserPreferences userPrefs) {
        AdUnitConfig config = getListingAdConfig();
        // Unless a config exists and is enabled, the chain shrinks to the single "verve" entry.
        return (config != null && config.enabled) ? super.getMediationChain(userPrefs) : new String[] {"verve"};
    }

    @Override
    public void stopAdapters() {
        // The listener is dropped before the base class stops the adapters.
        listAdListener = null;
        super.stopAdapters();
    }

    @Override
    protected void addAdView(View view) {
        // The listener hears of success before old ads are cleared and the view is added. clearAds
        // gets true only when the view is not a Google AdView.
        viewAdded = true;
        if (listAdListener != null){
            listAdListener.onAdLoaded();
        }
        clearAds(!(view instanceof AdView));
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void loadBannerAd(DisplayBlock block, ContentItem item, View anchorView) {
        super.loadBannerAd(block, item, anchorView);
    }

    @Override
    public void loadBannerAd(DisplayBlock block, ContentItem item, boolean replaceAds, boolean noAnimation, View anchorView) {
        super.loadBannerAd(block, item, replaceAds, noAnimation, anchorView);
    }

    @Override
    protected void reloadIfNeeded(boolean inline) {
        // Failure is reported before the base reload handling runs.
        if (listAdListener != null){
           listAdListener.onAdFailed();
        }
        super.reloadIfNeeded(inline);
    }

    @Override
    protected BannerMediationAdapter newVerveAdapter() {
        BannerMediationAdapter adapter = new BannerMediationAdapter();
        adapter.setListingMode(true);
        adapter.setVisible(false);
        return adapter;
    }

    public boolean isViewAdded() {
        return viewAdded;
    }

    public boolean isVisibleOnScreen() {
        return visibleOnScreen;
    }

    public void setListAdListener(ListAdListener listAdListener) {
        this.listAdListener = listAdListener;
    }

    public void setVisibleOnScreen(boolean visibleOnScreen) {
        this.visibleOnScreen = visibleOnScreen;
    }
}
