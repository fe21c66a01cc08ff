/*
 * Shows a banner ad by walking an ordered chain of network adapters built from the
 * ad_mediation_chain user preference, moving to the next adapter when one fails. setup reads the
 * tracking URL, chooses an AdSize from XML attributes or the device type, and creates the adapters
 * together with a parallel list of their names. loadBannerAd applies placement rules, then starts
 * at the first network enabled for QA preview. Its listener walks the rest of the chain, sends
 * tracking beacons and adds the winning view in place of earlier children. The pause, resume,
 * clear and stop methods manage child ad views and adapter listeners across the view's lifecycle.
 */
package com.garrotor.droid.foxwogx.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.advert.AdPosition;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.CloseExpandedListener;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.JsObject;
import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.flexibleui.listingads.AdUnitConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This can show ads from different networks in fallback order defined by the configured mediation chain.
 *
 */
public class MediationAdView extends RelativeLayout {
    /**
     * Ad type passed to VerveUtils.isManagerKeyEnabled when deciding which networks may be
     * requested.
     */
    private final static String BANNER_TYPE = "banner";
    /**
     * Extras from the latest onAdLoadedWithExtras; they go out with the next banner beacon and are
     * then cleared, and prepareAdapter also clears them before a verve adapter starts.
     */
    protected Map<String, String> adExtras;
    /**
     * Filled in step with adapterNames, so index i names the same network in both lists; the
     * listener uses adapterNames for the chain length and adapters for loading.
     */
    protected List<MediationAdapter> adapters;
    protected List<String> adapterNames;
    protected String adTrackUrl;
    protected AdSize adSize;
    protected AppLogger logger;
    /**
     * Held weakly so this view does not keep the anchor alive; addAdView uses it to connect a
     * Verve AdView to scrolling.
     */
    protected WeakReference<View> anchorView;
    /**
     * Set true when an adapter's loadAd starts, and false when a view is added, the chain runs out
     * or stopLoading runs.
     */
    private boolean loadingAdapter;
    private WeakReference<CloseExpandedListener> closeListener;
    private WeakReference<AdUnitConfig> listingAdConfigRef;

    public MediationAdView(Context context) {
        super(context);
        setup(null, null);
    }

    public MediationAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs, null);
    }

    public MediationAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs, null);
    }

    public MediationAdView(Context ctx, @Nullable AdUnitConfig listingAdConfig) {
        super(ctx);
        setup(null, listingAdConfig);
    }

    /**
     * Runs from every constructor. The logger is assigned and the lists are created before
     * initAdapters, which logs and fills those lists.
     */
    protected void setup(AttributeSet attrs, @Nullable AdUnitConfig listingAdConfig) {
        setBackgroundColor(VerveUtils.isDarkMode(getContext()) ? Color.BLACK : Color.WHITE);
        // A null config is still wrapped, and getListingAdConfig then returns null.
        listingAdConfigRef = new WeakReference<>(listingAdConfig);
        logger = VerveApplication.getInstance().getLogger();
        adapters = new ArrayList<MediationAdapter>();
        adapterNames = new ArrayList<String>();
    
        // Read the ad track URL.
        UserPreferences config = VerveApplication.getInstance().getConfigManager().getUserPreferences();
        adTrackUrl = config.getString("ad_track_URL", null);
        logger.logInfo("MediationAdView-init", "ad_track_URL: " + adTrackUrl);

        readAdSize(attrs);
        initAdapters(config);
    }

    private void initAdapters(UserPreferences config) {
        String[] mediationChain = getMediationChain(config);
        logger.logInfo("MediationAdView-init", "ad_mediation_chain: " + Arrays.toString(mediationChain));

        createAdapters(mediationChain, config);
    }

    protected String[] getMediationChain(UserPreferences config) {
        // Splits on commas with surrounding whitespace, so "dfp , verve" gives ["dfp", "verve"]
        // and an empty preference gives [""]. AdUtils decides whether verve is present and, if
        // not, supplies the chain to use.
        String[] mediationChain = config.getString("ad_mediation_chain", "").split("\\s*,\\s*");
        if (!AdUtils.containsVerve(mediationChain)) {
            mediationChain = AdUtils.withVerveDefault(mediationChain);
        }
        return mediationChain;
    }

    protected void readAdSize(AttributeSet attrs) {
        // -1 marks that no adSize attribute was read, which selects the device default below.
        int sizeIdx = -1;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AdView);
            // The adSize attribute is an ordinal into AdSize.values(), so reordering that enum
            // changes which size a layout gets. Absent or out-of-range values fall back to the
            // device default.
            sizeIdx = typedArray.getInt(R.styleable.AdView_adSize, -1);
            typedArray.recycle();
        }
        if (sizeIdx >= 0 && sizeIdx < AdSize.values().length) {
            adSize = AdSize.values()[sizeIdx];
        } else { // use default: banner (or tablet banner if tablet)
            adSize = VerveUtils.isTablet() ? AdSize.TABLET_BANNER : AdSize.BANNER;
        }
    }

    /**
     * Names match case-insensitively, and unknown names are ignored. A repeated name adds another
     * adapter, e.g. "verve,dfp,foo" with no DFP id yields only the verve adapter.
     */
    void createAdapters(String[] mediationChain, UserPreferences config) {
        // Populate the adapter list in order.
        for (String adNetwork : mediationChain) {
            if ("verve".equalsIgnoreCase(adNetwork)) {
                adapters.add(newVerveAdapter());
                adapterNames.add("verve");
            } else if ("dfp".equalsIgnoreCase(adNetwork)) {
                String adUnitId = VerveUtils.getDfpConfig();
                // The DFP id comes from VerveUtils first and falls back to the gad_account
                // preference when that is empty; the network is skipped only when the result is
                // null.
                if (TextUtils.isEmpty(adUnitId)) {
                    // Fall back to the config value
                    adUnitId = config.getString("gad_account", null);
                }
                if (adUnitId != null) {
                    logger.logInfo("MediationAdView-init", "dfp account id: " + adUnitId);
                    adapters.add(new SlugBannerAdapter(adUnitId));
                    adapterNames.add("dfp");
                } else {
                    logger.logWarning("MediationAdView-init", "[Google DFP ads] Account ID not set.");
                }
            } else if ("adx".equalsIgnoreCase(adNetwork)) {
                // ADX has no preference fallback, so a null id from VerveUtils drops it from the
                // chain.
                String adUnitId = VerveUtils.getAdMediationAdxId();
                if (adUnitId != null) {
                    logger.logInfo("MediationAdView-init", "adx account id: " + adUnitId);
                    adapters.add(new FixedBannerAdapter(adUnitId));
                    adapterNames.add("adx");
                } else {
                    logger.logWarning("MediationAdView-init", "[Google ADX ads] Account ID not set.");
                }
            }
        }
    }

    /**
     * Protected so that a subclass can supply its own verve adapter.
     */
    protected BannerMediationAdapter newVerveAdapter() {
        return new BannerMediationAdapter();
    }

    /** @return true if an adapter is still in progress to fetch an ad */
    public boolean isLoading() {
        return loadingAdapter;
    }

    /** This stops the ad loading process. */
    public void stopLoading() {
        // Clears the flag, then clears listeners, removes child views and destroys every adapter.
        loadingAdapter = false;
        resetAds();
    }

    /** Pauses all ad views. */
    public void pauseAds() {
        // Only Verve AdView and Google AdView children are paused; other children are left alone.
        for (int i = 0; i < getChildCount() ; i ++) {
            View child = getChildAt(i);
            if (child instanceof AdView) {
                logger.logAds("MediationAdView-onPause", "[Verve ads] pause view. AdView@: " + child.hashCode());
                ((AdView)child).pause();
            } else if (child instanceof com.google.android.gms.ads.AdView) {
                logger.logAds("MediationAdView-onPause", "[Google ads] pause view. AdView@: " + child.hashCode());
                ((com.google.android.gms.ads.AdView)child).pause();
            }
        }
    }

    /** Resumes all ad views. */
    public void resumeAds() {
        for (int i = 0; i < getChildCount() ; i ++) {
            View child = getChildAt(i);
            if (child instanceof AdView) {
                logger.logAds("MediationAdView-onResume", "[Verve ads] resume view. AdView@: " + child.hashCode());
                ((AdView)child).resume();
            } else if (child instanceof com.google.android.gms.ads.AdView) {
                logger.logAds("MediationAdView-onResume", "[Google ads] resume view. AdView@: " + child.hashCode());
                ((com.google.android.gms.ads.AdView)child).resume();
            }
        }
    }

    @Nullable
    AdUnitConfig getListingAdConfig() {
        return (listingAdConfigRef != null && listingAdConfigRef.get() != null) ? listingAdConfigRef.get() : null;
    }

    /**
     * Returns the first chain position whose network is enabled for banners at this size, e.g. 1
     * when only "dfp" at index 1 is enabled; -1 means none is enabled, and loadBannerAd then
     * starts nothing.
     */
    protected int getQAPreviewRequestIndex() {
        // QA Preview: Show ad per ad network if manager key is true
        int totalAdapters = adapterNames.size();
        for (int i = 0; i < totalAdapters; ++i) {
            String adapterType = adapterNames.get(i);
            if (VerveUtils.isManagerKeyEnabled(BANNER_TYPE, adSize.getAdRequestValue(), adapterType)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof AdView) {
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * Derives the network name from the adapter's class rather than from adapterNames, and returns
     * "" when there are no adapters; it is used for the success beacon.
     */
    private String adapterNameAt(int index) {
        String networkName = "";
        if (adapters != null && !adapters.isEmpty()) {
            MediationAdapter adapter = adapters.get(index);
            if (adapter instanceof BannerMediationAdapter) {
                networkName = "verve";
            } else if (adapter instanceof FixedBannerAdapter) {
                networkName = "adx";
            } else if (adapter instanceof SlugBannerAdapter) {
                networkName = "dfp";
            }
        }
        return networkName;
    }

    /**
     * Walks children from last to first. Removal is posted to the UI thread, so each child is
     * captured in a final local first.
     */
    private void clearViews(boolean stopTracking) {
        // Remove view(s) of either Verve or Google ads.
        for (int i = getChildCount() - 1 ; i >= 0 ; i --) {
            final View child = this.getChildAt(i);
            // Remove view from this layout.
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediationAdView.this.removeView(child);
                }
            });

            // Only Google AdView children are destroyed, and only when stopTracking is set; Verve
            // AdViews are just removed.
            if (!(child instanceof AdView) && child instanceof com.google.android.gms.ads.AdView && stopTracking) {
                ((com.google.android.gms.ads.AdView)child).destroy();
                logger.logAds("MediationAdView-clear", "[Google ads] clearAdapter view. AdView@: " + child.hashCode());
            }
        }
    }

    /** Stops all adapters from Receiving callback messages */
    public void stopAdapters() {
        for (int i = 0; i < adapters.size(); i++) {
            adapters.get(i).clearListener();
        }
    }

    /**
     * Adapter callbacks are detached before the views are removed.
     */
    public void clearAds(boolean stopTracking) {
        stopAdapters();
        clearViews(stopTracking);
    }

    /**
     * Used by stopLoading: after clearing, every adapter is destroyed as well.
     */
    private void resetAds() {
        clearAds(true);
        for (int i = 0; i < adapters.size(); i++) {
            adapters.get(i).destroy();
        }
    }

    public void closeExpanded() {
        if (this.closeListener != null && this.closeListener.get() != null) {
            closeListener.get().closeExpandedAd();
        }
    }

    /**
     * Requests a non-inline ad without the reload flag.
     */
    public void loadBannerAd(DisplayBlock db, ContentItem ci, View anchor) {
        loadBannerAd(db, ci, false, false, anchor);
    }
    
    public void loadBannerAd(final DisplayBlock db, final ContentItem ci,
                             final boolean inlineAd, final boolean reload, final View anchor) {
        // A null anchor leaves any earlier anchor in place.
        if(anchor != null) {
            this.anchorView = new WeakReference<View>(anchor);
        }
        // no adapter set means ads are disabled for this placement
        if (adapters.size() == 0) {
            logger.logWarning("MediationAdView-loadBannerAd", "NO ADS - ad network adapters are not configured");
            return;
        }

        // get content item annotations if available
        final JsObject annotations = ci == null ? null : ci.getAnnotations();

        // no ads if the item is annotated with bannerdisplay-vervebannernone
        if (annotations != null && AdUtils.hasParamValue(annotations, "bannerdisplay", "vervebannernone")) {
            logger.logInfo("MediationAdView-loadBannerAd", "adCelAnnotate-bannerdisplay-vervebannernone-NO ADS!!!");
            return;
        }

        final boolean hasVrvAnnote = AdUtils.isVrvDisplayAd(annotations);

        // don't load a banner ad for a link item unless its annotations allow a display ad
        if (ci != null) {
            // A web-link item gets an ad only when its annotations mark it as a Verve display ad.
            if (ci.isWeb() && !hasVrvAnnote) {
                logger.logInfo("MediationAdView-loadBannerAd", "NO ADS - article is link item");
                return;
            }
        }

        int screenWidth = VerveUtils.getActivityScreenWidth((Activity)getContext());
        // A tablet banner is skipped when the activity is narrower than the banner's pixel width.
        if (adSize == AdSize.TABLET_BANNER && screenWidth < AdSize.TABLET_BANNER.getWidthInPixels(getContext())) {
            logger.logAds("MediationAdView-loadBannerAd", "NO ADS - tablet is not wide enough to show 728x90 ad");
            return;
         }

        final int index = getQAPreviewRequestIndex();
        final MediationAdListener adListener = new MediationAdListener() {

            // Each loadBannerAd call gets its own cursor, so concurrent loads do not share a chain
            // position.
            private int adapterIndex = index;

            @Override
            public void onViewReady(View view) {
                // The beacon carries the network that filled the slot and any stored extras, which
                // are then discarded.
                String adapterName = adapterNameAt(adapterIndex);
                AdUtils.sendBannerBeacon(adTrackUrl, db, ci, inlineAd, AdPosition.BOTTOM, adSize, adExtras, adapterName);
                adExtras = null;

                // An invisible container is made visible once an ad arrives.
                if (getVisibility() == INVISIBLE) {
                    setVisibility(VISIBLE);
                }

                addAdView(view);
                loadingAdapter = false;
            }

            @Override
            public void onAdFailed() {
                int numOfAdapters = adapterNames.size();

                // The "none" beacon is sent only when the failure comes from the last chain
                // position. For example, with [verve, dfp, adx] all enabled, a verve failure moves
                // on to dfp, and an adx failure sends "none".
                if (adapterIndex == (numOfAdapters - 1)) {
                    AdUtils.sendBannerBeacon(adTrackUrl, db, ci, inlineAd, AdPosition.BOTTOM, adSize, adExtras, "none");
                }

                // Try the next ad network in the mediation chain
                adapterIndex++;

                // QA Preview: Continue loading ad per ad network
                while (adapterIndex < numOfAdapters &&
                        !VerveUtils.isManagerKeyEnabled(BANNER_TYPE, adSize.getAdRequestValue(), adapterNames.get(adapterIndex))) {
                    adapterIndex++;
                }
                if (adapterIndex < adapters.size()) {
                    prepareAdapter(adapterIndex);
                    loadingAdapter = true;
                    adapters.get(adapterIndex).loadAd(this, MediationAdView.this, adSize, db, ci, inlineAd, AdPosition.BOTTOM, reload);
                } else {
                    // When the chain is exhausted and this is not a reload, existing ads are
                    // cleared; during a reload the current ad stays.
                    reloadIfNeeded(reload);
                    loadingAdapter = false;
                }
            }

            @Override
            public void onAdLoadedWithExtras(Map<String, String> extras) {
                if (extras != null && !extras.isEmpty()) {
                    adExtras = extras;
                }
                onAdFailed();
            }
        };

        // With no enabled network nothing starts, and loadingAdapter keeps its previous value.
        if (index != -1) {
            prepareAdapter(index);
            loadingAdapter = true;
            this.adapters.get(index).loadAd(adListener, MediationAdView.this, adSize, db, ci, inlineAd, AdPosition.BOTTOM, reload);
        }
    }

    protected void reloadIfNeeded(boolean reloading) {
        if (!reloading) {
            clearAds(true);
        }
    }

    /**
     * Starting the verve adapter discards extras gathered from earlier adapters.
     */
    protected void prepareAdapter(int index) {
        if ("verve".equals(adapterNames.get(index))) {
            adExtras = null;
        }
    }

    protected void addAdView(final View view) {
        // Remove the current ad views; Google ad tracking is only stopped
        // when the new view is not a Google ad.
        clearAds(!(view instanceof com.google.android.gms.ads.AdView));

        // Add view to this layout.
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediationAdView.this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        });
        // A Verve AdView becomes the close-expanded target and is linked to the anchor by its
        // concrete type. Anchors that are not a ScrollView, RecyclerView, ListView or WebView are
        // not passed.
        if (view instanceof AdView) {
            closeListener = new WeakReference<CloseExpandedListener>((CloseExpandedListener) view);

            if(anchorView != null && anchorView.get() != null) {

                if(anchorView.get() instanceof ScrollView) {
                    ((AdView)view).setViewInteraction((ScrollView) anchorView.get());
                } else if(anchorView.get() instanceof RecyclerView){
                    ((AdView)view).setViewInteraction((RecyclerView) anchorView.get());
                } else if(anchorView.get() instanceof ListView) {
                    ((AdView)view).setViewInteraction((ListView) anchorView.get());
                } else if(anchorView.get() instanceof WebView) {
                    ((AdView)view).setViewInteraction((WebView) anchorView.get());
                }
            }
        }
    }
}
