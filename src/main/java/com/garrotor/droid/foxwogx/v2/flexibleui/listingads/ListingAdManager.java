/*
 * Decides where ad placeholders go in a content list, inserts them, maps list positions back to
 * data indices, and owns the ad views shown in those slots. Each manager works on copies of the
 * application's ad unit configs, so ad views attached to them belong to this instance. loadAds
 * must run first, because it rebuilds adPositionMap, which findConfigForPosition, getAdView and
 * prepareAd read. In simple layout, placeholders go into the list at once and adPositions drives
 * index conversion. Otherwise, positions are queued in pendingPositions and the adapter is
 * repopulated once a unit's view is added.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.listingads;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.AdSize;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.ListingMediationAdView;
import com.garrotor.droid.foxwogx.ads.MediationAdView;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListingAdManager {

    private DisplayBlock displayBlock;
    private ArrayList<AdUnitConfig> adConfigList;
    /**
     * Holds the list positions chosen for each unit's placeholders. It is null before loadAds and
     * after clearAdViews.
     */
    private HashMap<AdUnitConfig, ArrayDeque<Integer>> adPositionMap;
    private boolean useSimpleLayout;
    /**
     * Placeholder positions actually inserted. In simple layout these drive toDataIndex, isAdIndex
     * and adCount.
     */
    private ArrayDeque<Integer> adPositions;
    /**
     * Allocated only outside simple layout. Holds every computed position, whether or not a
     * placeholder was inserted there, for use by toAdjustedPosition.
     */
    private ArrayDeque<Integer> pendingPositions;
    private AdRefreshListener callback;

    /**
     * Placeholder items are recognised solely by this title prefix, so a real item titled this way
     * would be treated as an ad.
     */
    private static final String AD_ITEM_PREFIX = "ListingAdItem_";

    public interface AdRefreshListener {
        void onRefresh();
    }

    public ListingAdManager(DisplayBlock displayBlock, @NonNull AdRefreshListener callback) {
        this.displayBlock = displayBlock;
        // The layout mode is fixed at construction, and pendingPositions exists only when it is
        // false.
        useSimpleLayout = VerveUtils.isListingAdsEnabled();
        if (!useSimpleLayout) {
            pendingPositions = new ArrayDeque<>();
        }
        adPositions = new ArrayDeque<>();
        adConfigList = buildAdConfigs();
        this.callback = callback;
    }

    /**
     * Stops each unit's loading view and detaches it from its config before dropping the map.
     */
    private void clearAdViews() {
        if (adPositionMap != null) {
            for (Map.Entry<AdUnitConfig, ArrayDeque<Integer>> entry : adPositionMap.entrySet()) {
                AdUnitConfig config = entry.getKey();
                MediationAdView adView = config.getAdView();
                if (adView != null) {
                    adView.stopLoading();
                    config.setAdView(null);
                }
            }
            adPositionMap.clear();
            adPositionMap = null;
        }
    }

    /**
     * Copies the shared items so ad views set on them stay local to this manager. Returns null
     * when the application has no items, which loadAds treats as no ads.
     */
    private ArrayList<AdUnitConfig> buildAdConfigs() {
        ArrayList<AdUnitConfig> items = VerveApplication.getInstance().getFlexibleUiItems();
        if (items != null) {
            ArrayList<AdUnitConfig> clones = new ArrayList<>();
            for (AdUnitConfig item : items) {
                clones.add(item.copy());
            }
            return clones;
        }
        return null;
    }

    /**
     * In simple layout, subtracts the number of placeholders before pos: with ads at 1 and 5,
     * display position 6 maps to data index 4. Outside simple layout, pos is returned unchanged.
     */
    public int toDataIndex(int pos) {
        int displayOffset = 0;
        if (useSimpleLayout) {
            for (Integer idx : adPositions) {
                if (idx < pos) displayOffset++;
            }
        }
        return pos - displayOffset;
    }

    @Nullable
    public AdUnitConfig findConfigForPosition(int position) {
        // Valid only after loadAds, because adPositionMap is null before it and after release.
        for (Map.Entry<AdUnitConfig, ArrayDeque<Integer>> entry : adPositionMap.entrySet()) {
            ArrayDeque<Integer> positions = entry.getValue();
            if (positions != null && positions.contains(position)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public boolean isSimpleLayout() {
        return useSimpleLayout;
    }

    /**
     * Unlike isAdIndex, this ignores the layout mode.
     */
    public boolean hasAdSlot(int idx) {
        return adPositions.contains(idx);
    }

    /**
     * The title carries the prefix plus the size's request value, which is how isAdItem and the
     * strip methods find placeholders later.
     */
    private ContentItem createAdItem(@NonNull AdSize size) {
        ContentItem item = new ContentItem();
        item.setTitle(AD_ITEM_PREFIX + size.getAdRequestValue());
        return item;
    }

    public boolean isAdIndex(int idx) {
        return useSimpleLayout && adPositions.contains(idx);
    }

    public void pauseAds() {
        if (adPositionMap != null) {
            for (Map.Entry<AdUnitConfig, ArrayDeque<Integer>> entry : adPositionMap.entrySet()) {
                MediationAdView adView = entry.getKey().getAdView();
                if (adView != null) {
                    adView.pauseAds();
                }
            }
        }
    }

    private void setAdPositionMap(HashMap<AdUnitConfig, ArrayDeque<Integer>> map) {
        adPositionMap = map;
    }

    /**
     * Always zero outside simple layout, even when placeholders were inserted.
     */
    public int adCount() {
        return useSimpleLayout ? adPositions.size() : 0;
    }

    /**
     * Returns a new list without nulls and placeholder items, leaving the input list unchanged.
     */
    public static List<ContentItem> stripAdItems(List<ContentItem> blocks) {
        List<ContentItem> items = new ArrayList<>();
        for (ContentItem item : blocks) {
            if (item != null && (item.getTitle() == null || !item.getTitle().startsWith(AD_ITEM_PREFIX))) {
                items.add(item);
            }
        }
        return items;
    }

    public boolean isAdItem(ContentItem item) {
        return item != null && item.getTitle() != null && item.getTitle().startsWith(AD_ITEM_PREFIX);
    }

    public boolean hasLoadedAd() {
        boolean hasAd = false;
        if (adPositionMap != null) {
            // Stops at the first map entry whose ad is visible on screen.
            for (Map.Entry<AdUnitConfig, ArrayDeque<Integer>> entry : adPositionMap.entrySet()) {
                AdUnitConfig config = entry.getKey();
                hasAd = config.getAdView() != null && config.getAdView().isVisibleOnScreen();
                if (hasAd) {
                    break;
                }
            }
        }
        return hasAd;
    }

    /**
     * Does nothing while the application still holds flexible UI data. Otherwise it clears the
     * positions, stops every unit's ad view and drops the refresh listener.
     */
    public void release() {
        if (VerveApplication.getInstance().getFlexibleUiData() == null) {
            adPositions.clear();
            adPositions = null;
            if (pendingPositions != null) {
                pendingPositions.clear();
                pendingPositions = null;
            }
            clearAdViews();
            callback = null;
        }
    }

    /**
     * Inserts placeholders in ascending order of position. Because each earlier insert shifts the
     * list, the positions already include the placeholders before them. A position at or beyond
     * the current size is skipped.
     */
    private List<ContentItem> insertAds(AdUnitConfig config, List<ContentItem> items) {
        for (Map.Entry<AdUnitConfig, ArrayDeque<Integer>> entry : adPositionMap.entrySet()) {
            AdUnitConfig unitConfig = entry.getKey();
            if (config == unitConfig) {
                ArrayDeque<Integer> positions = entry.getValue();
                if (positions != null) {
                    for (Integer position : positions) {
                        if (position < items.size()) {
                            items.add(position, createAdItem(unitConfig.adSize));
                            if (!adPositions.contains(position)) {
                                adPositions.add(position);
                            }
                        }
                    }
                }
            }
        }

        return items;
    }

    /**
     * Outside simple layout, subtracts the pending positions before index: with pending 2 and 6,
     * index 7 gives 5. In simple layout only the toDataIndex offset applies.
     */
    public int toAdjustedPosition(int index) {
        int idx = toDataIndex(index);
        int adjustment = 0;
        if (!useSimpleLayout) {
            for (Integer pos : pendingPositions) {
                if (pos < index) adjustment--;
            }
        }
        return idx + adjustment;
    }

    /**
     * Applies the same filter as stripAdItems, but on an instance.
     */
    public List<ContentItem> stripAds(List<ContentItem> blocks) {
        List<ContentItem> items = new ArrayList<>();
        for (ContentItem item : blocks) {
            if (item != null && (item.getTitle() == null || !item.getTitle().startsWith(AD_ITEM_PREFIX))) {
                items.add(item);
            }
        }
        return items;
    }

    public PatternAdapter.Cell getCell(PatternAdapter adapter, int position) {
        if (!useSimpleLayout) {
            return adapter.getCell(position);
        }
        return null;
    }

    /**
     * Rebuilds the position map on every call. Old placeholders are stripped first so they are
     * not counted again. In simple layout, the caller's list is modified in place.
     */
    public List<ContentItem> loadAds(Activity activity, PatternAdapter<ContentItem> adapter, List<ContentItem> blocks) {
        HashMap<AdUnitConfig, ArrayDeque<Integer>> map = new HashMap<>();

        if (pendingPositions != null) {
            pendingPositions.clear();
        }
        if (adPositions != null) {
            adPositions.clear();
        }
        if (useSimpleLayout) {
            // Walks backwards so that removing an item does not shift the indices still to be
            // checked.
            for (int i = blocks.size() - 1; i >= 0; i--) {
                if (isAdItem(blocks.get(i))) {
                    blocks.remove(i);
                }
            }
        }

        List<ContentItem> result = useSimpleLayout ? blocks : stripAds(blocks);
        if (adConfigList == null) {
            setAdPositionMap(map);
            return result;
        }

        for (AdUnitConfig config : adConfigList) {
            ArrayDeque<Integer> positions = new ArrayDeque<>();
            // itemCount is read after earlier units have inserted their placeholders, so later
            // units count those too.
            int itemCount = result.size();
            int adInterval = config.interval;
            // Worked example with all spans 1, startPosition 2, interval 3 and seven items: slots
            // open from data item 1 onward and every third gets an ad, giving positions 1 and 5.
            // Each position is the count of items before it plus the ads already placed, so after
            // both inserts the list reads d0, ad, d1, d2, d3, ad, d4, d5, d6.
            int startIdx = config.startPosition - 1;
            if (useSimpleLayout) {
                int adjustedAddons = 0;
                int adGroup = 0, rowIndex = 0;
                // adjustedAddons adds each item's column span, so a wide item pushes later
                // positions further than one step.
                for (int position = 0; position < itemCount; position++) {
                    if (rowIndex >= startIdx) {
                        if ((adGroup % adInterval) == 0) {
                            int pos = positions.size() + adjustedAddons;
                            positions.add(pos);
                        }
                        adGroup++;
                    }
                    int columnSpan = adapter.getColumnSpan(position);
                    rowIndex++;
                    adjustedAddons += columnSpan;
                }
            } else {
                // Outside simple layout, rowIndex advances once per column, so an item spanning
                // two columns takes two slots in the count. Each chosen position is also queued in
                // pendingPositions.
                int adGroup = 0, rowIndex = 0;
                for (int position = 0; position < itemCount; position++) {
                    int columnSpan = adapter.getColumnSpan(position);
                    for (int column = 0; column < columnSpan; column++) {
                        if (rowIndex >= startIdx) {
                            if ((adGroup % adInterval) == 0) {
                                int targetPosition = rowIndex + positions.size();
                                positions.add(targetPosition);
                                pendingPositions.add(targetPosition);
                            }
                            adGroup++;
                        }
                        rowIndex++;
                    }
                }
            }

            // The map is published inside the loop, so each populate call below runs with the
            // units processed so far already mapped.
            map.put(config, positions);
            setAdPositionMap(map);

            // Outside simple layout, positions are recorded, but placeholders are inserted only
            // when the unit's view exists and isViewAdded() is true.
            if (!useSimpleLayout && (config.getAdView() == null || !config.getAdView().isViewAdded())) {
                continue;
            }

            result = insertAds(config, result);
            if (!useSimpleLayout) {
                // The adapter is rebuilt from the list with this unit's placeholders inserted.
                adapter.populate(result, displayBlock, false, VerveUtils.getActivityScreenWidth(activity), activity);
            }
        }
        return result;
    }

    /**
     * Returns the one view owned by the unit covering position, creating and storing it on first
     * use, or null when no unit covers it.
     */
    public ListingMediationAdView getAdView(ViewGroup container, int position) {
        Context context = container.getContext();

        ListingMediationAdView adView = null;
        AdUnitConfig config = findConfigForPosition(position);
        if (config != null) {
            if (config.getAdView() != null) {
                adView = config.getAdView();
            } else {
                adView = new ListingMediationAdView(context, config);
                adView.setId(R.id.listAdView);
                config.setAdView(adView);
            }
            if (useSimpleLayout) {
                // A load starts only when isViewAdded() is false and no load is in progress.
                if (adView != null && !adView.isViewAdded() && !adView.isLoading()) {
                    adView.setListAdListener(new ListingMediationAdView.ListAdListener() {
                        @Override
                        public void onAdLoaded() {
                            callback.onRefresh();
                        }

                        @Override
                        public void onAdFailed() {
                        }
                    });
                    adView.loadBannerAd(displayBlock, null, true, true, null);
                }
            }
            // A view can be in only one parent. When the container does not already hold this
            // unit's view, any other ad view in it and this view's current parent are both
            // detached before the view is attached full-size and centred.
            if (adView != null && adView.isViewAdded()) {
                ListingMediationAdView adViewToRemove = (ListingMediationAdView) container.findViewById(R.id.listAdView);
                if (adViewToRemove != adView) {
                    removeFromParent(adViewToRemove);
                    removeFromParent(adView);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    container.addView(adView, params);
                }
            }
        }
        return adView;
    }

    private void removeFromParent(View view) {
        if (view != null) {
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        }
    }

    /**
     * Creates the unit's view on first use, with a listener that calls back only while a callback
     * is set, and starts a load unless one is running. Unlike getAdView, it does not check
     * isViewAdded or attach the view.
     */
    public void prepareAd(Context context, int position) {
        AdUnitConfig config = findConfigForPosition(position);
        if (config != null) {
            ListingMediationAdView adView;
            if (config.getAdView() != null) {
                adView = config.getAdView();
            } else {
                adView = new ListingMediationAdView(context, config);
                adView.setId(R.id.listAdView);
                config.setAdView(adView);
                adView.setListAdListener(new ListingMediationAdView.ListAdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (callback != null) {
                            callback.onRefresh();
                        }
                    }

                    @Override
                    public void onAdFailed() {
                    }
                });
            }
            config.setAdView(adView);
            if (!adView.isLoading()) {
                adView.loadBannerAd(displayBlock, null, true, true, null);
            }
        }
    }

    /**
     * Resumes every view visible on screen and starts a load for a visible one that has no view
     * added and is not loading. The listener receives true when no ad was visible.
     */
    public void resumeAds(NavigationActivity.AdVisibilityListener listener) {
        boolean adVisible = false;
        if (adPositionMap != null) {
            for (Map.Entry<AdUnitConfig, ArrayDeque<Integer>> entry : adPositionMap.entrySet()) {
                ListingMediationAdView adView = entry.getKey().getAdView();
                if (adView != null) {
                    if (adView.isVisibleOnScreen()) {
                        adVisible = true;
                        adView.resumeAds();
                    }
                    if (adView.isVisibleOnScreen() && !adView.isViewAdded() && !adView.isLoading()) {
                        adView.loadBannerAd(displayBlock, null, true, true, null);
                    }
                }
            }
        }
        if (listener != null) {
            listener.onAdVisibilityChanged(!adVisible);
        }
    }
}
