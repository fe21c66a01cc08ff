/*
 * Hosts one banner ad in a web view inside a FrameLayout and drives its life cycle. Ads are
 * requested from the AdManager singleton by loadAd or loadAdWithMarkup, and onAdReady then pops
 * the ad so that showAd can size the container and load the creative's HTML on the main thread.
 * Sizing state is set by initWebView, showAd, the expand methods and collapse, and it also feeds
 * sendDeviceData and the touch filter in dispatchTouchEvent. Visibility, scroll subscription,
 * volume and size changes reach the creative as javascript: URLs that call MBRIX functions. A
 * Timer can repeat loadAd, and attaching or detaching the view starts and stops that timer and the
 * volume observer.
 */
package com.belrivia.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrivia.activities.measurement.MeasurementManager;
import com.belrivia.activities.measurement.VolumeObserver;
import com.belrivia.activities.scroll.ListScrollTracker;
import com.belrivia.activities.scroll.RecyclerScrollReporter;
import com.belrivia.activities.scroll.ScrollListenerDispatcher;
import com.belrivia.activities.scroll.ViewScrollReporter;
import com.belrivia.activities.webview.AdWebView;
import com.belrivia.ad.AdManager;
import com.belrivia.ad.AdSize;
import com.belrivia.ad.AdType;
import com.belrivia.ad.pojos.Ad;
import com.belrivia.ad.pojos.AdMarkup;
import com.belrivia.callback.AdEventListener;
import com.belrivia.callback.AdStateCallback;
import com.belrivia.config.SdkConfig;
import com.belrivia.config.TrackerDispatcher;
import com.belrivia.config.TrackerEvents;
import com.belrivia.config2.AndroidUtils;
import com.belrivia.macro.MacroRegistry;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements AdStateCallback so that AdManager can report a zone's readiness, closing or failure
 * back into this view; both configuring constructors register it through setBannerListener.
 */
public class BannerAdView extends FrameLayout implements AdStateCallback {
    private String appId;
    private AdSize adSize;
    private AdEventListener adListener;
    private String adKeyword;
    private boolean rewarded;
    private MeasurementManager visibilityTracker;
    private VolumeObserver visibilityObserver;
    /**
     * True only while the volume observer was unregistered by onDetachedFromWindow; it keeps
     * register and unregister paired across repeated attach and detach calls.
     */
    private boolean observerPaused;
    /**
     * Refresh bounds in milliseconds. setAutoFetchInterval rejects 15000 itself because its check
     * is strict, so that value survives only as the initial refreshInterval.
     */
    public static final int MIN_REFRESH_INTERVAL = 15000;
    public static final int MAX_REFRESH_INTERVAL = 30 * 1000;
    private int refreshInterval = MIN_REFRESH_INTERVAL;
    private boolean autoFetch;
    private boolean interactionEnabled;
    private WeakReference<View> interactedView;
    private ViewScrollReporter viewScrollListener;
    private WeakReference<AbsListView.OnScrollListener> scrollListenerRef;
    private ListScrollTracker listScrollListener;
    private ScrollListenerDispatcher compositeScrollListener;
    private RecyclerScrollReporter recyclerScrollListener;

    /**
     * The timer is dropped on detach but refreshTask is kept, and a non-null task is what tells
     * onAttachedToWindow to schedule refreshing again.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * Zero means collapsed: sendDeviceData then reports collapsedHeight, and collapse and every
     * reload reset it to zero.
     */
    private int expandedHeight;
    private int collapsedHeight;
    /**
     * Copied from expandedWidth when expanding and read only by sendDeviceData.
     */
    private int expandedWebWidth;
    /**
     * Despite the name, this is the ad width in every state: the shorter screen side from
     * initWebView, or 300 dp for a hosted medium rectangle.
     */
    private int expandedWidth;
    private FrameLayout rootLayout;
    private AdWebView adWebView;
    /**
     * Set by the expand methods and cleared by collapse and initWebView; dispatchTouchEvent reads
     * it.
     */
    private boolean touchBlocked;
    private boolean viewAttached;
    private String logTag = "BannerAdView";

    /**
     * Only the first pointer's y is tested. With a height of 1920 px and collapsedHeight 168, a
     * touch at y 1000 returns false while touchBlocked is set, and one at y 1800 is dispatched
     * normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While expanded, touches above the collapsed ad area are not consumed
        if (ev.getY(0) < (getHeight() - collapsedHeight) && touchBlocked) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public AdEventListener getiVerveAPIListener() {
        return adListener;
    }

    /**
     * With no listener set nothing happens, not even the AD_CLOSED tracker event. The reward
     * callback follows the close only after setRewarded(true).
     */
    @Override
    public void onAdClosed(String zone) {
        if (adListener != null) {
            TrackerDispatcher.getInstance().dispatch(TrackerEvents.AD_CLOSED);
            adListener.onAdClosed(zone);
            if (rewarded) {
                adListener.onAdRewarded(zone);
            }
        }
    }

    /**
     * A null zone is ignored entirely. A blank zone is shown from the default zone "_b", the same
     * default loadAd uses, while the listener still receives the zone as given.
     */
    @Override
    public void onAdReady(String zone) {
        if (zone != null) {
            if (adListener != null) {
                adListener.onAdReady(zone);
            }
            SdkConfig.getInstance().log(logTag, "AdReady");
            showAd(zone == null || zone.trim().length() == 0 ? "_b" : zone);
        }
    }

    /**
     * showAd calls this when popAd returned no ad for the zone, and the listener is told through
     * onAdFailed.
     */
    @Override
    public void onAdShown(String zone) {
        if (adListener != null) {
            adListener.onAdFailed(zone);
        }
    }

    @Override
    public void onAdFailed(String zone) {
        if (adListener != null) {
            adListener.onAdFailed(zone);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Re-registers the observer only if a detach had paused it, so a first attach does not
     * register it twice after initWebView.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (observerPaused && visibilityObserver != null) {
            visibilityObserver.register();
        }
        observerPaused = false;
        // A non-null task means setAutoFetchInterval once accepted an interval, so refreshInterval
        // already holds a valid value. The call still does nothing if autoFetch has since been
        // turned off.
        if (refreshTimer == null && refreshTask != null) {
            setAutoFetchInterval(refreshInterval);
        }
    }

    /**
     * Stops the repeating reload while the view is off screen; the timer thread would otherwise
     * keep posting loads for a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (visibilityObserver != null && !observerPaused) {
            visibilityObserver.unregister();
            observerPaused = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Before any page has loaded (getUrl null) nothing is sent. Otherwise INVISIBLE and GONE both
     * report false to the creative.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (adWebView == null || adWebView.getUrl() == null) {
            return;
        }
        switch (visibility) {
            case VISIBLE:
                setAdVisible(true);
                break;
            case INVISIBLE:
                setAdVisible(false);
                break;
            case GONE:
                setAdVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * Must be true before setAutoFetchInterval is called, because that method ignores the interval
     * otherwise.
     */
    public void setAutoFetch(boolean state) {
        autoFetch = state;
    }

    /**
     * Accepts 15001 to 30000 ms. For example, 20000 with autoFetch set schedules the first reload
     * after 30000 ms and then one every 20000 ms, and calling it again cancels the previous timer
     * first.
     */
    public void setAutoFetchInterval(int interval) {
        if ((interval > MIN_REFRESH_INTERVAL && interval <= MAX_REFRESH_INTERVAL) && autoFetch) {
            refreshInterval = interval;
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer();
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // The views and the web view belong to the main thread
                    new Handler(getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // adKeyword is filled only from XML attributes, so a banner built with
                            // the four-argument constructor never reloads from this task.
                            if (adKeyword != null) {
                                clearViews();
                                loadAd(adKeyword);
                            }
                        }
                    });
                }
            };
            refreshTimer.scheduleAtFixedRate(refreshTask, MAX_REFRESH_INTERVAL, refreshInterval);
        }
    }

    public void setRewarded(boolean isRewarded) {
        rewarded = isRewarded;
    }

    /**
     * viewAttached is computed before the null check, so view must not be null.
     */
    public void setViewInteraction(ScrollView view) {
        viewAttached = isAncestorView(view);
        if (view != null) {
            // The listener is detached from the previous view before interactedView is replaced,
            // because afterwards the old view is no longer reachable.
            removeViewScrollListener();
            interactedView = new WeakReference<View>(view);
            interactionEnabled = true;
            viewScrollListener = new ViewScrollReporter(view, false, this);
            view.getViewTreeObserver().addOnScrollChangedListener(viewScrollListener);
        }
    }

    public void setViewInteraction(WebView view) {
        viewAttached = isAncestorView(view);
        if (view != null) {
            removeViewScrollListener();
            interactedView = new WeakReference<View>(view);
            interactionEnabled = true;
            viewScrollListener = new ViewScrollReporter(view, false, this);
            view.getViewTreeObserver().addOnScrollChangedListener(viewScrollListener);
        }
    }

    public void setViewInteraction(HorizontalScrollView view) {
        viewAttached = isAncestorView(view);
        if (view != null) {
            removeViewScrollListener();
            interactedView = new WeakReference<View>(view);
            interactionEnabled = true;
            viewScrollListener = new ViewScrollReporter(view, false, this);
            view.getViewTreeObserver().addOnScrollChangedListener(viewScrollListener);
        }
    }

    /**
     * If the earlier view has already been collected, there is nothing left to detach from.
     */
    private void removeViewScrollListener() {
        if (viewScrollListener != null && interactedView != null && interactedView.get() != null) {
            interactedView.get().getViewTreeObserver().removeOnScrollChangedListener(viewScrollListener);
        }
    }

    /**
     * Installs only the SDK tracker, replacing any scroll listener the list already had, because
     * AbsListView holds a single OnScrollListener.
     */
    public void setViewInteraction(ListView view) {
        setListScrollListener(view, null);
    }

    public void setViewInteraction(GridView view) {
        setGridScrollListener(view, null);
    }

    /**
     * interactedView is a weak reference, so tracking does not keep the host view from being
     * collected.
     */
    public void setViewInteraction(RecyclerView view) {
        viewAttached = isAncestorView(view);
        if (view != null) {
            interactedView = new WeakReference<View>(view);
            interactionEnabled = true;
            // The earlier reporter is removed from the view passed in here, not from a previously
            // tracked view.
            if (recyclerScrollListener != null) {
                view.removeOnScrollListener(recyclerScrollListener);
            }
            recyclerScrollListener = new RecyclerScrollReporter(view, this);
            // Older RecyclerView versions only offer setOnScrollListener
            if (hasMethod(view, "addOnScrollListener", RecyclerView.OnScrollListener.class)) {
                view.addOnScrollListener(recyclerScrollListener);
            } else if (hasMethod(view, "setOnScrollListener", RecyclerView.OnScrollListener.class)) {
                view.setOnScrollListener(recyclerScrollListener);
            }
        }
    }

    /**
     * Both scroll setters mark interaction as enabled and route scroll events to a new
     * ListScrollTracker.
     */
    public void setListScrollListener(ListView view, AbsListView.OnScrollListener listener) {
        viewAttached = isAncestorView(view);
        if (view != null) {
            interactedView = new WeakReference<View>(view);
            interactionEnabled = true;
            listScrollListener = new ListScrollTracker();
            // AbsListView keeps one OnScrollListener, so the caller's listener and the tracker are
            // wrapped in one dispatcher in order to both receive events.
            if (listener != null) {
                scrollListenerRef = new WeakReference<AbsListView.OnScrollListener>(listener);
                compositeScrollListener = new ScrollListenerDispatcher();
                compositeScrollListener.addListener(listener);
                compositeScrollListener.addListener(listScrollListener);
                view.setOnScrollListener(compositeScrollListener);
            } else {
                view.setOnScrollListener(listScrollListener);
            }
        }
    }

    /**
     * Same wiring as setListScrollListener, for a GridView.
     */
    public void setGridScrollListener(GridView view, AbsListView.OnScrollListener listener) {
        viewAttached = isAncestorView(view);
        if (view != null) {
            interactedView = new WeakReference<View>(view);
            interactionEnabled = true;
            listScrollListener = new ListScrollTracker();
            if (listener != null) {
                scrollListenerRef = new WeakReference<AbsListView.OnScrollListener>(listener);
                compositeScrollListener = new ScrollListenerDispatcher();
                compositeScrollListener.addListener(listener);
                compositeScrollListener.addListener(listScrollListener);
                view.setOnScrollListener(compositeScrollListener);
            } else {
                view.setOnScrollListener(listScrollListener);
            }
        }
    }

    /**
     * Reports true to the creative as soon as any scroll hookup or tracked view exists; only a
     * banner that never had one reports false.
     */
    public void updateScrollSubscription() {
        if (viewScrollListener != null || listScrollListener != null || compositeScrollListener != null
                || recyclerScrollListener != null || interactedView != null) {
            setScrollSubscribed(true);
        } else {
            setScrollSubscribed(false);
        }
    }

    /**
     * getMethod finds public methods only, including inherited ones, with exactly these parameter
     * types.
     */
    private boolean hasMethod(Object target, String name, Class<?>... parameterTypes) {
        try {
            target.getClass().getMethod(name, parameterTypes);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Reports false when the web view is missing, not shown, or entirely off the screen rectangle.
     */
    public void updateVisibility() {
        boolean visible = isVisibleOnScreen(adWebView);
        setAdVisible(visible);
    }

    /**
     * Sets no configuration and never runs initWebView, so adWebView stays null on this path.
     */
    public BannerAdView(Context context) {
        super(context);
    }

    /**
     * Only appId and adSize are checked; a null keyword passes and later loads the "_b" zone.
     */
    private boolean isConfigValid() {
        if (appId == null || adSize == null) {
            Log.e("VerveSDK", "Please enter a valid appID, ad_keyword and adsize");
            return false;
        }
        return true;
    }

    /**
     * Any exception during setup is swallowed, leaving an empty view with no error reported.
     */
    public BannerAdView(Context context, AttributeSet attrs) {

        super(context, attrs);

        try {
            // Nothing is done in the layout editor's preview.
            if (!isInEditMode()) {
                if (attrs != null) {

                    setAttributesForKeys(attrs);
                    if (!isConfigValid()) {
                        return;
                    }

                    AdManager.getInstance().setBannerListener(this);
                    initWebView();
                    // loadAd turns a missing or blank keyword into "_b".
                    loadAd(adKeyword);
                    setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // Without attributes, a white placeholder 100 px tall fills the width instead
                    // of an ad.
                    View box = new View(context);
                    LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
                    setBackgroundColor(Color.WHITE);
                    this.addView(box, layoutParams);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Looks in the res-auto namespace first and falls back to the library namespace; a failure
     * yields null.
     */
    private String readAttribute(AttributeSet attrs, String name) {
        String value = null;
        try {
            value = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", name);
            if (value == null) {
                value = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.belrivia", name);
            }
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Returns null when the lookup throws, for example on an index outside values(), and
     * isConfigValid then rejects the setup.
     */
    private AdSize readAdSize(AttributeSet attrs) {
        AdSize adSize = null;
        try {
            int index = attrs.getAttributeListValue("http://schemas.android.com/apk/res-auto", "vrv_ad_size", AdSize.getSupportedNames(), 0);
            // Index 0 is both the default and the first listed name, so a value of the first size
            // still triggers the second lookup, which normally gives the same result.
            if (index == 0) {
                index = attrs.getAttributeListValue("http://schemas.android.com/apk/lib/com.belrivia", "vrv_ad_size", AdSize.getSupportedNames(), 0);
            }
            // Relies on getSupportedNames listing sizes in the same order as AdSize.values().
            adSize = AdSize.values()[index];
        } catch (Exception e) {

        }

        return adSize;
    }

    private void setAttributesForKeys(AttributeSet attrs) {

        adKeyword = readAttribute(attrs, "vrv_ad_keyword");
        appId = readAttribute(attrs, "app_id");
        adSize = readAdSize(attrs);

    }

    /**
     * Removes rootLayout with the web view inside it; adWebView keeps its reference, and
     * initWebView does not rebuild while that reference is non-null.
     */
    public void clearViews() {
        removeAllViews();
    }

    /**
     * Any failure, including a context that is not an Activity, is swallowed silently.
     */
    public void sendDeviceData() {
        try {

            int webviewHeight = 0;
            int webviewWidth = 0;
            // An expanded frame is reported when expandedHeight is non-zero; otherwise the
            // collapsed height with the ad width is used.
            if (expandedHeight != 0) {
                webviewHeight = expandedHeight;
                webviewWidth = expandedWebWidth;
            } else {
                webviewHeight = collapsedHeight;
                webviewWidth = expandedWidth;
            }
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            JSONObject mraidData = new JSONObject();
            mraidData.put("screenWidth", AndroidUtils.getScreenDimension(getContext(), false));
            mraidData.put("screenHeight", AndroidUtils.getScreenDimension(getContext(), true));
            mraidData.put("webviewWidth", webviewWidth);
            mraidData.put("webviewHeight", webviewHeight);
            // Screen size minus web view size: on a 1080 x 1920 screen with a 1080 x 168 frame
            // this gives offsets 0 and 1752.
            mraidData.put("webviewOffsetX", dm.widthPixels - webviewWidth);
            mraidData.put("webviewOffsetY", dm.heightPixels - webviewHeight);
            mraidData.put("orientation", getContext().getResources().getConfiguration().orientation);
            mraidData.put("devicePixelRatio", dm.density);

            // JSONObject's toString produces a JSON literal, so the object is passed inline as the
            // argument to the JavaScript call.
            adWebView.loadUrl("javascript:MBRIX.onDeviceData(" + mraidData + ")");

        } catch (Exception e) {

        }

    }

    /**
     * Builds the web view but requests no ad; the caller must call loadAd or loadAdWithMarkup
     * afterwards.
     */
    public BannerAdView(Context context, String key, AdSize size, AdEventListener listener) {

        super(context);
        // With a null key or size the view stays empty and unconfigured.
        if (key != null && size != null) {
            try {
                appId = key;
                adSize = size;
                if (!isConfigValid()) {
                    return;
                }

                AdManager.getInstance().setBannerListener(this);
                adListener = listener;
                initWebView();

                setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                SdkConfig.getInstance().log(logTag, "Exception in init" + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Rounds to the nearest pixel: 50 dp at density 2.75 gives 137.5, which rounds to 138.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * true starts a JavaScript measurement session; false starts a native one and records the
     * impression at once.
     */
    public void setTrackingActive(boolean flag) {
        if (visibilityTracker != null) {
            if (flag) {
                visibilityTracker.startJavascriptSession(adWebView);
            } else {
                visibilityTracker.startNativeSession(adWebView);
                visibilityTracker.recordImpression();
            }
        }
    }

    /**
     * Stops the current measurement session before the web view is torn down for a reload.
     */
    private void releaseVisibilityTracker() {
        if (visibilityTracker != null) {
            visibilityTracker.stopSession();
        }
    }

    /**
     * Public counterpart of releaseVisibilityTracker.
     */
    public void pauseVisibilityTracking() {
        if (visibilityTracker != null) {
            visibilityTracker.stopSession();
        }
    }

    /**
     * Runs only while adWebView is null, so repeated calls do nothing until a reload has destroyed
     * the old web view. The context must be an Activity because of the cast.
     */
    private void initWebView() {
        SdkConfig.getInstance().log(logTag, "INIT");
        if (adWebView == null) {
            touchBlocked = false;
            rewarded = false;
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The shorter screen side is used as the ad width, so orientation does not change it.
            int sideLength = dm.heightPixels < dm.widthPixels ? dm.heightPixels : dm.widthPixels;
            rootLayout = new FrameLayout(getContext());
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            // Height keeps the ad's aspect ratio at whole dp: 1080 px at density 3 is 360 dp, and
            // a size reporting 320 by 50 gives 360 x 50 / 320 = 56.25, truncated to 56 dp, or 168
            // px.
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(sideLength, dpToPx((int) (((float) sideLength / dm.density) * ((float) adSize.getHeight() / adSize.getWidth())))));
            expandedWidth = sideLength;
            collapsedHeight = dpToPx((int) (((float) sideLength / dm.density) * ((float) adSize.getHeight() / adSize.getWidth())));
            addView(rootLayout);
            adWebView = new AdWebView(getContext());

            adWebView.setLayoutParams(new LinearLayout.LayoutParams(sideLength, dpToPx((int) (((float) sideLength / dm.density) * ((float) adSize.getHeight() / adSize.getWidth())))));
            adWebView.setBackgroundColor(Color.TRANSPARENT);
            // Software rendering on API levels 11 to 15
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            rootLayout.addView(adWebView);

            adWebView.bringToFront();
            // A fresh tracker and observer are made for each web view; loadAd unregisters the old
            // observer before the rebuild.
            visibilityTracker = new MeasurementManager(MacroRegistry.getInstance().isOmEnabled());
            visibilityObserver = new VolumeObserver(new Handler(), this);
            visibilityObserver.register();
        }

    }

    /**
     * Requires initWebView to have run, since rootLayout and adWebView are used directly. The
     * width stays at expandedWidth.
     */
    public void expandByPercent(final int heightPercent, boolean shouldHandleTouchAction) {
        touchBlocked = shouldHandleTouchAction;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (heightPercent == 100) {
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(expandedWidth, dm.heightPixels));
            adWebView.setLayoutParams(new FrameLayout.LayoutParams(expandedWidth, dm.heightPixels));
            expandedHeight = dm.heightPixels;
            expandedWebWidth = expandedWidth;
        } else {
            // Integer arithmetic: 50 percent of 1920 px gives 960; 33 percent gives 633.
            expandedHeight = dm.heightPixels * heightPercent / 100;
            expandedWebWidth = expandedWidth;
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(expandedWebWidth, expandedHeight));
            adWebView.setLayoutParams(new FrameLayout.LayoutParams(expandedWidth, expandedHeight));
        }
        // The creative receives the full screen height, whatever percentage was applied.
        adWebView.loadUrl("javascript:MBRIX.onWebViewExpanded(" + dm.heightPixels + ")");
    }

    /**
     * height is in dp and truncated before conversion: 250.7 becomes 250 dp, or 750 px at density
     * 3, while the creative receives the raw 250.7.
     */
    public void expandToHeight(float height, boolean shouldHandleTouchAction) {
        touchBlocked = shouldHandleTouchAction;
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(expandedWidth, dpToPx((int) height)));
        adWebView.setLayoutParams(new FrameLayout.LayoutParams(expandedWidth, dpToPx((int) height)));
        expandedHeight = dpToPx((int) height);
        expandedWebWidth = expandedWidth;
        adWebView.loadUrl("javascript:MBRIX.onWebViewExpanded(" + height + ")");

    }

    /**
     * Restores the height computed in initWebView or showAd. expandedHeight is reset so
     * sendDeviceData reports the collapsed frame.
     */
    public void collapse() {
        // Clearing the flag lets touches above the collapsed strip reach the web view again.
        touchBlocked = false;
        expandedHeight = 0;
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(expandedWidth, collapsedHeight));
        adWebView.setLayoutParams(new FrameLayout.LayoutParams(expandedWidth, collapsedHeight));
        adWebView.loadUrl("javascript:MBRIX.onWebViewCollapsed()");

    }

    public void setiVerveAPIListener(AdEventListener listener) {
        adListener = listener;
    }

    /**
     * Passed unchanged to loadUrl, so it should be a full javascript: URL; this does nothing
     * before the web view exists.
     */
    public void injectJavascript(String url) {
        if (adWebView != null) {
            adWebView.loadUrl(url);
        }

    }

    /**
     * The float is formatted by string concatenation, so 0.5 becomes MBRIX.setVolume(0.5).
     */
    public void setVolumeForJS(float volume) {
        if (adWebView != null) {
            adWebView.loadUrl("javascript:MBRIX.setVolume(" + volume + ")");
        }

    }

    /**
     * adWebView must exist, so one of the configuring constructors must have succeeded. new
     * Handler() binds to the calling thread's Looper, which must exist.
     */
    public void loadAd(final String keyword) {
        // A null or blank keyword requests the default zone "_b".
        final String location = (keyword == null || keyword.trim().length() == 0) ? "_b" : keyword;

        // A loaded page means an ad is already shown, so the old web view is replaced rather than
        // reused.
        if (adWebView.getUrl() != null) {
            if (visibilityObserver != null) {
                visibilityObserver.unregister();
            }
            // Observer and tracker are stopped now, while the old web view is still intact; the
            // teardown itself waits one second.
            releaseVisibilityTracker();
            //clear previous refresh
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Views are removed before destroy, and the expanded state is reset so that
                    // sendDeviceData reports the collapsed frame. Setting adWebView to null is
                    // what lets initWebView build a new one.
                    clearViews();
                    adWebView.destroy();
                    adWebView = null;
                    expandedHeight = 0;
                    expandedWebWidth = 0;
                    initWebView();
                    //load second after 1 sec
                    AdManager.getInstance().loadAd(appId, getContext(), location, AdType.BANNER, adSize);
                }
            }, 1000);
        } else {
            // The first load requests an ad immediately, with no delay or teardown.
            AdManager.getInstance().loadAd(appId, getContext(), location, AdType.BANNER, adSize);
        }
    }

    /**
     * The markup is wrapped with inspectID in an AdMarkup and handed to loadAdInBackground instead
     * of a normal zone request.
     */
    public void loadAdWithMarkup(String adLocation, String markup, String inspectID) {
        final String location = (adLocation == null || adLocation.trim().length() == 0) ? "_b" : adLocation;
        final AdMarkup adMarkup = new AdMarkup(inspectID, markup);
        // Unlike loadAd, a missing web view returns early here; a web view with no page only logs
        // and takes the immediate branch.
        if (adWebView == null) {
            SdkConfig.getInstance().log(logTag, "adWebview null");
            return;
        } else if (adWebView.getUrl() == null) {
            SdkConfig.getInstance().log(logTag, "adWebview null");

        }
        if (adWebView.getUrl() != null) {
            if (visibilityObserver != null) {
                visibilityObserver.unregister();
            }
            releaseVisibilityTracker();
            //clear previous refresh
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearViews();
                    adWebView.destroy();
                    adWebView = null;
                    expandedHeight = 0;
                    expandedWebWidth = 0;
                    initWebView();
                    //load second after 1 sec
                    AdManager.getInstance().loadAdInBackground(appId, getContext(), location, adMarkup, AdType.BANNER, adSize);
                }
            }, 1000);
        } else {
            AdManager.getInstance().loadAdInBackground(appId, getContext(), location, adMarkup, AdType.BANNER, adSize);
        }
    }

    /**
     * isShown also requires every ancestor to be visible and attached.
     */
    private boolean isVisibleOnScreen(View view) {

        if (view == null)
            return false;
        if (!view.isShown())
            return false;
        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        final Rect screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        // Any overlap with the screen rectangle counts as visible, even a single pixel.
        return actualPosition.intersect(screen);
    }

    /**
     * Walks from this view up through parents that are Views and compares view IDs, so a match
     * anywhere in the chain counts. It stops at the first parent that is not a View.
     */
    private boolean isAncestorView(View view) {
        View v = this;
        while (v != null) {
            if (view.getId() == v.getId()) {
                return true;
            }
            if (v.getParent() instanceof View) {
                v = (View) v.getParent();
            } else {
                v = null;
            }
        }
        return false;
    }

    /**
     * The boolean concatenates to the literal true or false for the JavaScript call.
     */
    private void setAdVisible(boolean status) {
        if (adWebView != null) {
            String url = "javascript:MBRIX.isAdVisible(" + status + ")";
            adWebView.loadUrl(url);
        }
    }

    /**
     * Sent the same way as setAdVisible.
     */
    private void setScrollSubscribed(boolean status) {
        if (adWebView != null) {
            String url = "javascript:MBRIX.isScrollListenerSubscribed(" + status + ")";
            adWebView.loadUrl(url);
        }
    }

    /**
     * Does nothing before initWebView has created the web view.
     */
    public void showWebView() {
        if (adWebView != null) {
            adWebView.setVisibility(VISIBLE);
        }
    }

    /**
     * Posted to the main looper because it changes layout params and the web view. onAdReady can
     * arrive from AdManager on any thread. The ad leaves the zone's cache at once, so that a
     * banner asking for the same zone meanwhile is not answered with it.
     */
    private void showAd(final String loc) {
        // The ad is popped on the calling thread, and only the layout and web view work is posted.
        final Ad ad = AdManager.getInstance().popAd(loc);
        new Handler(getContext().getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                SdkConfig.getInstance().log(logTag, "showing " + loc);
                if (ad != null) {
                    try {
                        SdkConfig.getInstance().log(logTag, "ad != null " + ad.toString());
                        // A hosted banner gets a fixed 50 dp height and keeps the width from
                        // initWebView; collapse restores this height later.
                        if (ad.isHosted() && adSize == AdSize.BANNER) {
                            collapsedHeight = dpToPx(50);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(expandedWidth, collapsedHeight);
                            if (rootLayout == null) {
                                SdkConfig.getInstance().log(logTag, "rootLayout = null ");
                            }
                            if (adWebView == null) {
                                SdkConfig.getInstance().log(logTag, "adWebView = null ");
                            }
                            rootLayout.setLayoutParams(params);
                            adWebView.setLayoutParams(params);
                        } else if (ad.isHosted() && adSize == AdSize.MEDIUM_RECTANGLE) {
                            // A hosted medium rectangle also changes expandedWidth, so later
                            // expand and collapse calls keep the 300 dp width. Ads that are not
                            // hosted keep the sizes from initWebView.
                            expandedWidth = dpToPx(300);
                            collapsedHeight = dpToPx(250);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(expandedWidth, collapsedHeight);
                            if (rootLayout == null) {
                                SdkConfig.getInstance().log(logTag, "rootLayout = null ");
                            }
                            if (adWebView == null) {
                                SdkConfig.getInstance().log(logTag, "adWebView = null ");
                            }
                            rootLayout.setLayoutParams(params);
                            adWebView.setLayoutParams(params);
                        }
                        // The ad id must be a JSON object string; SDK variables are merged into it
                        // before the bridge is set up, and a parse error falls through to
                        // onAdFailed.
                        JSONObject adIdObject = new JSONObject(ad.getAdId());
                        adIdObject.put("sdkVars", AdWebView.getJSONObject());
                        ad.setAdId(adIdObject.toString());
                        adWebView.loadAdWithBridge(ad, BannerAdView.this);
                        adWebView.loadHtml(ad.getCreativeTag(), ad.getHtml());
                        bringChildToFront(adWebView);
                        TrackerDispatcher.getInstance().dispatch(TrackerEvents.AD_SHOWING);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while sizing or loading reports the zone as failed.
                        onAdFailed(loc);
                    }
                } else {
                    // No cached ad for this zone.
                    onAdShown(loc);
                }
            }
        });
    }

}
