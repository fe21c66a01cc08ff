/*
 * Hosts an ad inside a FrameLayout, loading it into an MraidWebView and following the host
 * activity's lifecycle. Each constructor looks up the partner keyword on a background task through
 * AsyncExecutor and picks or caches a VerveAdApi. initializeWithSdk then fetches the base URL,
 * sets up layout listeners and sets initialized, replaying any request or keyword that arrived
 * earlier. requestAd checks the SDK state, may auto-initialize the SDK, and calls
 * performAdRequest; results return through AdListenerForwarder to the notify methods, and
 * handleAdReceived renders them into a web view that getWebView builds lazily together with its
 * MraidController and AdJsBridge. The paused, resumed and attached flags gate requests and
 * rendering, a VisibilityHandler polls visibility, scroll trackers report the scrolling
 * container's metrics, and an MRAID resize moves the web view into a container on the root view
 * until restoreFromResize puts it back.
 */
package com.garrotor.advert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.advert.collect.CipherProvider;
import com.garrotor.advert.collect.ConfigStore;
import com.garrotor.advert.location.LocationProvider;
import com.garrotor.advert.internal.AdClickHandler;
import com.garrotor.advert.internal.AdClickNotifier;
import com.garrotor.advert.internal.AdJsBridge;
import com.garrotor.advert.internal.ClassNames;
import com.garrotor.advert.internal.CloseButton;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.EnvironmentChecks;
import com.garrotor.advert.internal.Expansion;
import com.garrotor.advert.internal.GlobalLayoutListener;
import com.garrotor.advert.internal.JsonResults;
import com.garrotor.advert.internal.LayoutListener;
import com.garrotor.advert.internal.MraidController;
import com.garrotor.advert.internal.MraidWebView;
import com.garrotor.advert.internal.MraidWebViewClient;
import com.garrotor.advert.internal.ScrollChangeListener;
import com.garrotor.advert.internal.TouchIgnoreZone;
import com.garrotor.advert.internal.ViewRemover;
import com.garrotor.advert.internal.intent.BrowserUrlHandler;
import com.garrotor.advert.internal.intent.ExternalIntent;
import com.garrotor.advert.internal.intent.GeoUrlHandler;
import com.garrotor.advert.internal.intent.MailtoUrlHandler;
import com.garrotor.advert.internal.intent.SmsUrlHandler;
import com.garrotor.advert.internal.intent.UrlHandler;
import com.garrotor.advert.internal.intent.UrlHandlerChain;
import com.garrotor.advert.internal.properties.Dimensions;
import com.garrotor.advert.internal.properties.Position;
import com.garrotor.advert.internal.properties.ResizeProperties;
import com.garrotor.advert.internal.webview.AdWebView;
import com.garrotor.advert.internal.webview.RendererCrashListener;
import com.garrotor.advert.internal.webview.VideoWebChromeClient;
import com.garrotor.advert.vrvtypes.ResizeBounds;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AdView allows to display ads to users. Creating this view is as simple as adding the
 * following to the layout XML for your Activity:
 *
 * <DL>
 * <DT><CODE><com.garrotor.advert.AdView android:id="@+id/adview" android:layout_width="fill_parent" android:layout_height="wrap_content" base_url="&lt;your base url here&gt;" /&gt;</CODE></DT>
 * </DL>
 * <p>Alternatively, it can be created by doing this in code:
 * <DL>
 * <DT><CODE>AdView adView = new AdView(this, &lt;your base url here&gt;);</CODE></DT>
 * </DL>
 */
public class AdView extends FrameLayout implements CloseExpandedListener, CustomOptions, AdWebView.FriendlyViewsProvider, RendererCrashListener {
    /**
     * Shared by every AdView: maps a full ad URL, keyword parameter included, to a weakly held
     * VerveAdApi, so views built for the same URL reuse one API object. It is read and written
     * only in getOrCreateApi, which also drops entries whose API has been collected.
     */
    private static final HashMap<String, WeakReference<VerveAdApi>> apiCache = new HashMap<String, WeakReference<VerveAdApi>>();

    /**
     * Static switch set by enableCrashLyticsReporting; setRegistrationAttributes and
     * updateCrashlyticsCreativeIds do nothing with creative ids while it is false.
     */
    private static boolean crashlyticsReportingEnabled;
    /**
     * Creative ids of all live views, pushed to Crashlytics as one string. add does not check for
     * duplicates, and releaseResources removes one occurrence per released view, so two views
     * showing the same creative leave one entry after the first is released.
     */
    private static final List<String> activeCreativeIds = new ArrayList<String>();

    /** Base URL used when loading the ad content into the web view */
    String baseUrl;
    /**
     * Sends the ad requests. initWithApi sets it at once; the other constructors set it only after
     * the background keyword lookup, so setBaseUrl and setAdKeywordInternal need it non-null.
     * getOrCreateApi returns it unchanged whenever it is already set.
     */
    private VerveAdApi adApi;
    /**
     * Created together with mraidBridge in getWebView. releaseResources sets webView to null but
     * keeps mraidBridge, so canLoadAd and isMraidExpanded keep seeing the last controller's state
     * until getWebView builds a new pair.
     */
    protected MraidWebView webView;
    protected MraidController mraidBridge;
    /**
     * Weak references, so a notifier held nowhere else can be collected. updateClickListeners
     * drops cleared entries and addClickListener skips a notifier that is already in the list.
     */
    private final List<WeakReference<AdClickNotifier>> adClickNotifiers = new ArrayList<WeakReference<AdClickNotifier>>();
    private AdClickedListener adClickedListener;
    /**
     * Views reported as friendly obstructions. onRequireFriendlyViews hands out this list itself,
     * not a copy, and removeStaleFriendlyViews prunes it before each use.
     */
    private final List<WeakReference<View>> friendlyViews = new ArrayList<WeakReference<View>>();

    /**
     * The request in flight: set by performAdRequest and cleared by cancelAdRequest or by any of
     * the three notify callbacks. lastAdRequest keeps the same object after completion.
     */
    private AdRequest currentAdRequest;

    /** Flag to allow using either manual lifecycle calls (pause/resume) or auto handling through the SDK */
    private boolean autoLifecycleHandling = true;

    /** Flag to make sure that lifecycle is started only once in listing mode */
    private boolean lifecycleStarted;

    /** Flag indicating whether scroll tracking is enabled or not. */
    private boolean scrollTrackingEnabled = false;
    /** Initial scale-up percentage. */
    private int initialScalePercent = 100;
    /** The AdSize enumeration via which programmatic changes to the size of the AdView are made */
    protected AdSize adSize = AdSize.BANNER;
    /**
     * Sent with each request and used by loadRawResponse to pick the fullscreen template: TABLET
     * gets the no-margin variant, any other value the default one.
     */
    protected FullscreenAdSize fullscreenSize = FullscreenAdSize.PHONE;
    /** Determines whether to automatically hide the AdView if no ad is returned. */
    protected boolean autoHide = false;
    /**
     * Written from subclasses and read on background callbacks, hence volatile. isFullscreen is
     * true when either flag is set, and that choice changes the placement type, the web view size
     * and whether a paused view may request ads.
     */
    protected volatile boolean fullscreenMode = false;
    protected volatile boolean interstitial = false;
    /** Enables this view to handle multiple window creation in its embedded browser. */
    protected boolean multipleWindowsSupported = true;
    /**
     * Package-private so subclasses in this package can reach it. Every callback checks it for
     * null first.
     */
    AdListener adListener;
    /**
     * The callback for creative resize requests.
     */
    private AdRequestNewBoundsCallback resizeCallback;
    /**
     * Receives close and state events relayed by MraidListenerForwarder, which reads this field at
     * call time, so a listener set after the web view exists still gets them.
     */
    private MRAIDListener mraidListener;

    /**
     * Last keyword written into the URL by setAdKeywordInternal. Non-mediated requests store it in
     * ConfigStore, and requestAd falls back to it for auto-initialization when no partner keyword
     * is stored.
     */
    String adKeyword;
    /**
     * Value returned by ServiceUtils.getPartnerKeyword during construction. While it is empty,
     * setAdKeyword also pushes its keyword to the SDK through applyPartnerKeyword.
     */
    private String partnerKeyword;
    /**
     * Holds only the most recent value given before initialization; loadPendingRequest applies it,
     * but only when a request is pending as well.
     */
    private String pendingKeyword;
    /**
     * Only the last request made before initialization is kept, with pendingAdRequestFlag as its
     * admin flag; requestAd clears it once the view is initialized.
     */
    private AdRequest pendingAdRequest;
    private boolean pendingAdRequestFlag;
    private String scheme;
    /**
     * Admin flag of the last performAdRequest call, written into the environment script's admin
     * field.
     */
    private boolean adminMode = false;
    private String customQuery;
    /**
     * Unlike currentAdRequest, this is kept after the request ends. getWebView reads its location
     * for AdJsBridge, and buildEnvironmentScript reads its location and position.
     */
    private AdRequest lastAdRequest;
    /**
     * Last received ad, stored even when it was not rendered, so startLifecycle can render it once
     * the view is attached.
     */
    private Ad currentAd;
    /**
     * True only for the literal keyword "adsdkexample"; handed to each new web view through
     * setIsSampleKeyword.
     */
    private boolean sampleKeyword = false;
    /** If true, this ad view is in the listing mode */
    private boolean listingMode;
    private StylingMetadataParser stylingMetadataParser;
    /**
     * Source of the creative id (getValue) that is tracked in activeCreativeIds.
     */
    private ValueHolder registrationAttributes;
    /**
     * Set by each setViewInteraction overload. When true, getAdViewSize reports this view's layout
     * size with scroll updates; otherwise it sends null.
     */
    boolean viewInsideAd = false;

    private boolean backgroundTransparent = false;
    /**
     * Class name of the context, recorded by registerWithSdk and used by unregisterFromSdk. It
     * stays null if registration never succeeded, and then unregistering is skipped.
     */
    private String activityName;
    /**
     * Starts true, so a non-fullscreen view refuses requests and skips visibility checks until
     * registerWithSdk finds its activity current or resumeAd runs.
     */
    volatile boolean paused = true;
    private volatile boolean resumed = false;
    /**
     * Set at the end of initializeWithSdk. Before that, resumeAd returns at once, and requestAd
     * and setAdKeyword only store their arguments.
     */
    private boolean initialized;
    /**
     * True between startLifecycle and stopLifecycle. When false, handleAdReceived stores a
     * non-fullscreen ad without rendering it, and canLoadAd uses it to refuse new loads for an
     * attached interstitial.
     */
    private boolean attached;

    /**
     * Created in initializeLayout, so onResizeResult relies on initialization having finished.
     */
    private AdResizer resizeHandler;
    private ScrollChangedListener viewScrollListener;
    private ListScrollTracker listScrollTracker;
    private ScrollListenerChain scrollListenerChain;
    //strong reference may cause leaks if clients fail to clear
    private WeakReference<AbsListView.OnScrollListener> externalScrollListener;
    private RecyclerScrollTracker recyclerScrollListener;
    private MraidController.Host mraidResizeListener;
    //web view layout params kept while resized
    private ViewGroup.LayoutParams webViewLayoutParams;
    /**
     * Non-null exactly while the web view sits in the resize container on the root view;
     * cleanupExpansion and restoreFromResize check it to undo a resize.
     */
    private FrameLayout expandContainer;
    //background saved prior to resize
    private Drawable savedBackground;
    private boolean scrollListenerAdded = false;
    private VisibilityHandler visibilityHandler;
    /**
     * Last state sent to viewportTracker. setVisibleState compares against it, so only changes are
     * notified.
     */
    private boolean defaultVisibilityState;

    private WeakReference<View> interactionView;
    private boolean hardwareAccelerationEnabled = false;
    /**
     * Set by expand while the expansion activity is shown. pauseAd then skips sending GONE to the
     * creative; resumeAd clears it.
     */
    private boolean expandActive = false;
    /**
     * Added once, on the first global layout after initialization (registerScrollChangedListener),
     * and removed with the other layout listeners.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ScrollChangeListener(this);

    /**
     * The only global layout listener added to the tree observer; it fans each layout out to the
     * two entries of layoutListeners, in array order.
     */
    private final GlobalLayoutForwarder globalLayoutListener = new GlobalLayoutForwarder();
    private final ViewTreeObserver.OnGlobalLayoutListener[] layoutListeners = {new LayoutListener(this), new GlobalLayoutListener(this), };

    /**
     * A fresh drawable built from the XML background's constant state;
     * setBackgroundTransparency(false) puts it back.
     */
    private Drawable originalBackground = null;
    private AdPosition adPosition = AdPosition.UNKNOWN;
    /**
     * AdJsBridge created by getWebView; stays null until then, so visibility, fit and resize
     * notifications are dropped before the first web view exists.
     */
    private AdJsBridge viewportTracker;
    private OnLeaveApplicationListener leaveAppListener;

    /**
     * Falls back to the default ad URL from getBaseUrl, whose scheme follows the cleartext traffic
     * policy.
     */
    public AdView(Context context) {
        super(context);
        initWithBaseUrl(context, getBaseUrl());
    }

    /**
     * @deprecated Use {@link #AdView(Context, VerveAdApi)} instead.
     *
     * Constructor that creates the AdView and initializes it as part of code.
     * 
     * @param context Activity that is creating the view.
     * @param baseUrl The base URL for ad requests.
     */
    @Deprecated
    public AdView(Context context, String baseUrl) {
        super(context);
        initWithBaseUrl(context, baseUrl);
    }

    /**
     * Constructor that creates the AdView and initializes it as part of code.
     *
     * @param context   Activity that is creating this view.
     * @param adApi     An instance of {@link VerveAdApi}
     */
    public AdView(Context context, VerveAdApi adApi) {
        super(context);
        initWithApi(context, adApi);
    }

    /**
     * Constructor invoked when creating the View using XML. Settings are read from the
     * XML using the following keys:
     * <DL>
     *     <DT>{@code base_url}</DT>
     *     <DD>The base URL for loading the ad.</DD>
     *     <DT>{@code ad_keyword}</DT>
     *     <DD>Optional. A keyword to be set when requesting an advertisement. If not given, the partner keyword
     *     will be used instead.</DD>
     *     <DT>{@code ad_size}</DT>
     *     <DD>Optional. The size of the ad.</DD>
     * </DL>
     * 
     * @param context The context associated with the view.
     * @param attrs   The attributes from XML.
     */
    public AdView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        checkContext(context);
        // In the layout editor nothing is requested: a 50dp placeholder with a dark-mode-aware
        // background stands in, and draw adds the caption.
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        } else {
            View view = new View(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPixels(getContext(), 50.0F));
            setBackgroundColor(DeviceUtils.isDarkModeEnabled(context) ? Color.BLACK : Color.WHITE);
            addView(view, layoutParams);
            registerFriendlyView(view);
        }
    }

    /**
     * Pauses this ad view. This method should be called from your Activity's onPause() method when
     * {@link #setAutoLifecycleHandling(boolean)} is off.
     */
    public void pause() {
        // With automatic lifecycle the SDK drives pauseAd itself, so a manual call only logs a
        // warning.
        if(autoLifecycleHandling) {
            AdLog.logWarning(getContext().getString(R.string.warning_adView_autoLifecyclePause));
            return;
        }
        pauseAd();
    }

    /**
     * Stops visibility polling and tells the creative it is hidden. The handler reference is set
     * to null so that resumeAd creates a new one. The context is cast to Activity, which
     * checkContext requires at construction.
     */
    private void pauseAd(){
        if (paused) {
            AdLog.logWarning(getContext().getString(R.string.warning_adView_alreadyInPause));
            return;
        }
        // Sent while viewportTracker still exists and before paused is set; updateVisibility would
        // ignore a paused view.
        setVisibleState(false);
        if (visibilityHandler != null) {
            visibilityHandler.stopRepeat();
            visibilityHandler=null;
        }
        this.paused = true;
        this.resumed = false;
        if(webView != null) {
            webView.handleActivityStop();
        }
        // Only when the activity is finishing is the request in flight cancelled; an ordinary
        // pause lets it complete.
        if(((Activity)getContext()).isFinishing()) {
            cancelAdRequest();
        }
        // While expand has opened the expansion activity the host activity pauses, but the
        // creative is still on screen, so GONE is not dispatched.
        if (!expandActive) {
            dispatchVisibility(GONE);
        }
    }

    /**
     * Resumes this ad view. This method should be called from your Activity's onResume() method when {@link #setAutoLifecycleHandling(boolean)} is off.
     */
    public void resume() {
        if(autoLifecycleHandling) {
            AdLog.logWarning(getContext().getString(R.string.warning_adView_autoLifecycleResume));
            return;
        }
        resumeAd();
    }

    /**
     * Ignored until initializeWithSdk has finished. A second resume without a pause between them
     * only warns. Otherwise it notifies visibility, refreshes the inline-video capability from the
     * activity's hardware acceleration, resumes the web view, restarts polling (only when the
     * creative has visibility subscribers) and sends the view's current visibility to the
     * controller.
     */
    private void resumeAd(){
        if (!initialized) {
            return;
        }
        if(!paused && resumed) {
            AdLog.logWarning(getContext().getString(R.string.warning_adView_notPausedBeforeResume));
            return;
        }
        setVisibleState(true);
        //make sure it clears hanging expand state
        paused = false;
        resumed = true;
        expandActive = false;
        updateHardwareAcceleration(getContext());
        if (this.webView != null) {
            webView.resumeIfPaused();
        }
        startVisibilityLooper();
        syncVisibilityState();
    }

    /**
     * Set the callback for ad clicks.
     * 
     * @param adClickedListener A callback for ad clicks. Set to null for no callback.
     */
    public void setAdClickedListener(AdClickedListener adClickedListener) {
        this.adClickedListener = adClickedListener;
        updateClickListeners();
    }

    /**
     * Pushes the current listener to every live notifier. After a cleared entry is removed, index
     * is stepped back so the element that moved into its slot is not skipped: with [A, cleared,
     * B], removal at 1 resets index to 0 and the loop's increment then visits B at 1.
     */
    private void updateClickListeners() {
        for(int index = 0; index < adClickNotifiers.size(); index++) {
            final AdClickNotifier notifier = adClickNotifiers.get(index).get();
            if(null != notifier) {
                notifier.setAdClickedListener(adClickedListener);
            } else {
                adClickNotifiers.remove(index);
                index--;
            }
        }
    }

    /**
     * Set a keyword to be set in the ad request that is sent out.
     *
     * @param keyword The keyword to apply.
     */
    public void setAdKeyword(String keyword) {
        // Before initialization the keyword is only stored; loadPendingRequest applies it when the
        // pending request is replayed.
        if (!initialized) {
            pendingKeyword = keyword;
            return;
        }
        applyPartnerKeyword(keyword);
        setAdKeywordInternal(keyword);
    }

    /**
     * Set a keyword to be set in the ad request that is sent out.
     *
     * @param keyword The keyword to apply.
     */
    @VisibleForTesting
    void setAdKeywordInternal(String keyword) {
        // Rewrites the b parameter of the API's current base URL (see buildAdUrlWithKeyword), so
        // the keyword applies to every view sharing this VerveAdApi.
        adKeyword = keyword;
        String baseUrl = adApi.getBaseAdUrl();
        adApi.setBaseAdUrl(buildAdUrlWithKeyword(baseUrl, keyword));
        sampleKeyword = "adsdkexample".equals(keyword);
    }

    /**
     * If no partner keyword is known, warns and passes the given keyword to the SDK as partner keyword.
     * @param keyword the keyword to apply
     */
    private void applyPartnerKeyword(String keyword) {
        // Reaches a non-public SDK setter by reflection. Any failure, including
        // VerveAdSDK.instance() throwing while the SDK is not initialized, is swallowed, leaving
        // only the warning.
        if (TextUtils.isEmpty(partnerKeyword)) {
            AdLog.logWarning(getContext().getString(R.string.warning_adView_partnerKeywordEmpty, keyword));
            try {
                final VerveAdSDK sdkInstance = VerveAdSDK.instance();
                if (sdkInstance != null) {
                    final Method method = sdkInstance.getClass().getDeclaredMethod("setPartnerKeywordInternal", String.class);
                    method.setAccessible(true);
                    method.invoke(sdkInstance, keyword);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Sets new base url for ad server communication
     *
     * @note this will replace values set either using supplied xml parameter or base url passed in constructor
     *
     * @param baseUrl base url
     *
     */
    public void setBaseUrl(String baseUrl){
        // Replaces the whole URL, including any b parameter added by a keyword; call setAdKeyword
        // afterwards to put one back.
        adApi.setBaseAdUrl(baseUrl);
    }

    /**
     * Sets the {@link VerveAdApi} instance used for ad requests.
     */
    public void setVerveAdApi(VerveAdApi adApi) {
        this.adApi = adApi;
    }

    /**
     * Gets the value of {@link AdSize} enumeration of this AdView
     * 
     * @return An instance of {@link AdSize} enumeration which contains one of the available sizes
     */
    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Sets the size of the ads requested by this AdView.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Gets the position of the last ad request
     * 
     * @return The position of this AdView
     */
    public AdPosition getAdPosition() {
        return adPosition;
    }

    /**
     * Requests a new ad and loads it into this view. When the ad is retrieved, it will automatically
     * be shown. You may call this method multiple times if you want to have the view refresh
     * the ad.
     *
     * @param request      An object carrying parameters that customize the ad request.
     */
    public void requestAd(AdRequest request) {
        this.requestAd(request, false);
    }

    /**
     * Before initialization only the latest request and its admin flag are kept. Afterwards the
     * SDK state is read on a background task, and the callback rejects the request if the SDK is
     * switched off or if a non-fullscreen view is paused, each time reporting INVALID_REQUEST.
     * Otherwise it sends the request, first auto-initializing the SDK with the stored partner
     * keyword or adKeyword when instance() throws.
     */
    private void requestAd(final AdRequest request, final boolean admin) {
        if (!initialized) {
            pendingAdRequest = request;
            pendingAdRequestFlag = admin;
            return;
        }
        // Cleared here so loadPendingRequest, which runs after initialized is set, cannot replay
        // the same request a second time.
        pendingAdRequest = null;
        final Context context = getContext();
        new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<Boolean>() {
            @Override
            public Boolean compute() {
                // An SDK that is not initialized counts as not switched off, so the request goes
                // on and may trigger auto-initialization below.
                final boolean initialized = VerveAdSDK.isInitialized(context);
                final boolean on = VerveAdSDK.isOn(context);
                return initialized && !on;
            }

            @Override
            public void onResult(@Nullable Boolean result) {
                // A null result, for example from a failed computation, is treated as switched on.
                boolean off = result != null && result;
                if (off) {
                    // the SDK is initialized but switched off
                    AdLog.logError(context.getString(R.string.error_functionality_not_available_sdk_off));
                    if (adListener != null) {
                        adListener.onAdError(new AdError(AdError.Error.INVALID_REQUEST, null));
                    }
                    return;
                }

                if (!request.isMediated()) {
                    String adType = "banner";
                    if (interstitial) {
                        adType = "interstitial";
                    }
                    // Interstitials store "N/A" in place of a banner size value in the keyword
                    // configuration.
                    final String adSize = interstitial ? "N/A" : AdView.this.adSize.getAdRequestValue();
                    ConfigStore.getInstance().saveKeywordConfiguration(AdView.this.getContext(), adType, adKeyword, adSize);
                }

                // Only interstitial and fullscreen views may request while paused; a banner in a
                // background activity gets an INVALID_REQUEST error.
                if (paused && !interstitial && !fullscreenMode) {
                    if (adListener != null) {
                        adListener.onAdError(new AdError(AdError.Error.INVALID_REQUEST, null));
                    }
                    return;
                }

                // instance() throwing is the only signal used here that the SDK still needs
                // initializing.
                boolean initializeSDKNeeded = false;
                try {
                    VerveAdSDK.instance();
                } catch (Exception e) {
                    initializeSDKNeeded = true;
                }

                if (initializeSDKNeeded) {
                    new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<String>() {
                        @Override
                        public String compute() {
                            return ServiceUtils.getPartnerKeyword(context);
                        }

                        @Override
                        public void onResult(@Nullable String result) {
                            // A stored partner keyword wins; when it is empty, the keyword set on
                            // this view is used for initialization instead.
                            String keyword = result;
                            boolean initializedPerformed = false;
                            if (TextUtils.isEmpty(keyword)) {
                                keyword = adKeyword;
                            }
                            if (!TextUtils.isEmpty(keyword)) {
                                Log.w("VerveAdSDK", "AdView - performing auto initialization...");
                                VerveAdSDK.initialize(((Activity)AdView.this.getContext()).getApplication(), keyword, VerveAdSDK.MODE_ON, new VerveAdSDK.InitializationListener() {
                                    @Override
                                    public void onInitialized(VerveAdSDK sdk) {
                                        performAdRequest(request, admin);
                                    }
                                });
                                initializedPerformed = true;
                            } else {
                                Log.w("VerveAdSDK", "AdView - cannot perform auto initialization, no partner keyword is provided!");
                            }
                            // With no keyword at all, initialization is skipped and the request is
                            // sent anyway.
                            if (!initializedPerformed) {
                                performAdRequest(request, admin);
                            }
                        }
                    });
                } else {
                    performAdRequest(request, admin);
                }
            }
        });
    }

    /**
     * Cancels the ad request that is currently in progress.
     */
    public void cancelAdRequest() {
        // Only the tracked request is cancelled; the field is cleared so the notify callbacks and
        // a later performAdRequest see no request in flight.
        if (currentAdRequest != null) {
            adApi.cancelRequest(currentAdRequest);

            this.currentAdRequest = null;
        }
    }

    /**
     * This method is used to set AdViewListener.
     * 
     * @param l The object to receive callbacks when events occur.
     */
    public void setAdListener(AdListener l) {
        adListener = l;
    }

    /**
     * Indicate whether the ad view has to be hidden when the ad does not load.
     * 
     * @param s Flag indicating whether the ad view needs be hidden.
     */
    public void setAutoHide(boolean s) {
        autoHide = s;
    }

    /**
     * Returns {@code true} if the view should be hidden when no ad is returned.
     */
    public boolean isAutoHide() {
        return autoHide;
    }

    /**
     * Sets the callback for creative's resize requests.
     *
     * @param l The object to receive callbacks on creative's resize requests.
     */
    public void setAdResizeCallback(AdRequestNewBoundsCallback l) {
        resizeCallback = l;
    }

    /**
     * Checks if a resize callback has been set or not.
     *
     * @return {@code true} if a resize callback is already set, {@code false} otherwise.
     */
    public boolean isAdResizeCallbackSet() {
        return resizeCallback != null;
    }

    /**
     * Passes a resize request of the creative to the resize callback, if one is set.
     */
    public void invokeAdResizeCallback(ResizeBounds bounds, boolean animated, String callbackId) {
        if (resizeCallback != null) {
            CompletionHandler handler = new CompletionHandler(callbackId, this, bounds, animated);
            resizeCallback.onAdRequestNewBounds(bounds, animated, handler);
        }
    }

    /**
     * Sets the scale up percentage for this AdView instance. By default this is set to 100%.
     *
     * @param percent The percentage by which the natural size is scaled up.
     */
    public void setInitialScaleUp(int percent) {
        this.initialScalePercent = percent;
    }

    /**
     * Sets the scroll metrics of the containing scrollable view. Values are used to check, if the ad is visible to the user or not.
     * Has no effect while the scrolling of a view set by one of the {@code setViewInteraction} methods is tracked.
     *
     * @note The coordinates have to be passed in density independent pixels, not actual physical pixels!
     *
     * @param scrollPosition The position of the containing scrollable view, in density independent pixels.
     * @param viewSize       the size of the containing scrollable view (element). Actual values shall be passed in density independent pixels.
     * @param contentSize    The total size of the container (can be largely bigger that the visible size of it).
     * @param scrollOffset   The scroll position of the container, in density independent pixels.
     */
    public void setScrollableSize(Point scrollPosition, Size viewSize, Size contentSize, Point scrollOffset) {
        // While a container is tracked via setViewInteraction, its trackers report the scroll
        // state themselves, so manual values are ignored.
        if(!scrollTrackingEnabled) {
            reportScrollableState(scrollPosition, viewSize, contentSize, scrollOffset, getAdViewOrigin(), getAdViewSize());
        }
    }

    /**
     * Specifies whether the "listing mode" is enabled.
     * <br><br><strong>Note:</strong> this mode can be used only for non-fullscreen AdView instances. An attempt to enable listing mode for fullscreen AdView will be ignored!
     *
     * @param listingMode        {@code true} to use listing mode, {@code false} if the ad would be displayed normally
     *
     */
    public void setListingMode(boolean listingMode) {
        // Reads isFullscreen at call time, so interstitial or fullscreenMode must already be set
        // for a fullscreen view to refuse listing mode.
        this.listingMode = listingMode && !isFullscreen();
    }

    /**
     * Returns whether this AdView is in listing mode or not
     *
     * @return {@code true} for listing mode, {@code false} otherwise
     */
    public boolean isListingMode() {
        return listingMode;
    }

    /**
     * Returns whether media playback in the ad requires a user gesture.
     */
    public boolean getMediaPlaybackRequiresUserAction() {
        // On API 17 and later the web view's setting is read; earlier versions always report true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return webView.getSettings().getMediaPlaybackRequiresUserGesture();
        }
        return true;
    }

    /**
     * Returns the web view used for rendering the ad, creating and configuring it if needed.
     *
     * @return the web view instance
     */
    MraidWebView getWebView() {
        // An existing web view is reused, with its environment script rebuilt from the latest
        // request each time. Otherwise a new one is built: placement type 1 for interstitials
        // (tracking resumed), 2 for fullscreen (tracking suspended), 0 for inline. The controller
        // is injected before AdJsBridge attaches, and configureWebView adds the view to the layout
        // last. registerFriendlyView calls this too, so registering a view creates the web view as
        // a side effect.
        removeStaleFriendlyViews();
        if (webView != null) {
            webView.setEnvironmentInfo(buildEnvironmentScript());
            return webView;
        }
        webView = new MraidWebView((Activity)getContext());
        webView.setAvidListener(this);
        webView.setEnvironmentInfo(buildEnvironmentScript());
        webView.setWebChromeClient(new VideoWebChromeClient(webView));
        webView.setIsSampleKeyword(sampleKeyword);

        int placementType;
        if (interstitial) {
            webView.resumeTracking();
            placementType = 1;
        } else if (fullscreenMode) {
            webView.suspendTracking();
            placementType = 2;
        } else {
            placementType = 0;
        }

        mraidBridge = new MraidController(placementType, this, webView);
        webView.setMraidBridge(mraidBridge);
        mraidBridge.setListener(new MraidListenerForwarder());
        mraidBridge.injectBridge(webView);
        // Location JSON and the override flag come from lastAdRequest; before any request the
        // override flag is false.
        viewportTracker = new AdJsBridge(this, webView, JsonResults.buildLocationJson(getContext(), lastAdRequest), lastAdRequest != null && lastAdRequest.isLocationOverridden());
        viewportTracker.attachJavascriptInterface(webView);
        configureWebView();

        return webView;
    }

    /**
     * Makes the background of this view and of its web view transparent.
     */
    public void setBackgroundTransparent() {
        // Does nothing before a web view exists or when the background is already transparent;
        // renderAd turns transparency off again for the next ad.
        if (webView != null && !backgroundTransparent) {
            webView.initialize();
            setBackgroundTransparency(true);
            backgroundTransparent = true;
        }
    }

    /**
     * Sets the callback for when the user goes into the offsite web browser.
     *
     * @param l The object to receive callbacks.
     */
    public void setOnLeaveAppListener(OnLeaveApplicationListener l) {
        leaveAppListener = l;
    }

    /**
     * Sets the listener for MRAID state changes.
     */
    public void setMraidListener(MRAIDListener mraidListener) {
        this.mraidListener = mraidListener;
    }

    /**
     * Asks the ad to fit the given size.
     */
    public void fitToBounds(@Nullable Size size) {
        // No effect until getWebView has created the bridge.
        if(viewportTracker != null) {
            viewportTracker.fitToBounds(size);
        }
    }

    /**
     * Enable/disable auto lifecycle handling
     *
     * @param enable {@code true} if lifecycle is to be handled automatically. When set to {@code false} it is up to user to call {@link #pause()}/{@link #resume()} when appropriate.
     */
    public void setAutoLifecycleHandling(boolean enable) {
        // Only the change from on to off acts here: it removes this view from the SDK's activity
        // tracking.
        if (autoLifecycleHandling && !enable) {
            unregisterFromSdk();
        }else if (!autoLifecycleHandling && enable) {
            registerWithSdk(getContext());
        }
        autoLifecycleHandling = enable;
    }

    /**
     * Returns true if this view has auto lifecycle management assigned, false otherwise.
     *
     * @return {@code true} when auto lifecycle handling is configured (Default), {@code false} when lifecycle handling is manual.
     *
     * @see #setAutoLifecycleHandling(boolean)
     */
    public boolean isAutoLifecycleHandling() {
        return autoLifecycleHandling;
    }

    /**
     * Tracks the scrolling of the given {@link WebView} containing this AdView.
     */
    public void setViewInteraction(WebView view) {
        // The ScrollView, HorizontalScrollView and WebView overloads work the same way: weak
        // reference to the container, then a ScrollChangedListener in absolute mode on its tree
        // observer. A null view clears nothing and only recomputes viewInsideAd.
        resetInteraction();
        viewInsideAd = isViewInsideAd(view);
        if (view != null) {
            interactionView = new WeakReference<View>(view);
            scrollTrackingEnabled = true;
            viewScrollListener = new ScrollChangedListener(view, false);
            view.getViewTreeObserver().addOnScrollChangedListener(viewScrollListener);
        }
    }

    /**
     * Tracks the scrolling of the given {@link ScrollView} containing this AdView.
     */
    public void setViewInteraction(ScrollView view) {
        resetInteraction();
        viewInsideAd = isViewInsideAd(view);
        if (view != null) {
            interactionView = new WeakReference<View>(view);
            scrollTrackingEnabled = true;
            viewScrollListener = new ScrollChangedListener(view, false);
            view.getViewTreeObserver().addOnScrollChangedListener(viewScrollListener);
        }
    }

    /**
     * Tracks the scrolling of the given {@link HorizontalScrollView} containing this AdView.
     */
    public void setViewInteraction(HorizontalScrollView view) {
        resetInteraction();
        viewInsideAd = isViewInsideAd(view);
        if (view != null) {
            interactionView = new WeakReference<View>(view);
            scrollTrackingEnabled = true;
            viewScrollListener = new ScrollChangedListener(view, false);
            view.getViewTreeObserver().addOnScrollChangedListener(viewScrollListener);
        }
    }

    /**
     * Tracks the scrolling of the given {@link ListView} containing this AdView.
     */
    public void setViewInteraction(ListView view) {
        setViewInteraction(view, null);
    }

    /**
     * Tracks the scrolling of the given {@link ListView} containing this AdView.
     *
     * @param scrollListener An optional scroll listener which receives the scroll events as well.
     */
    public void setViewInteraction(ListView view, AbsListView.OnScrollListener scrollListener) {
        // The external listener is held weakly so attachScrollTracker can rebuild the chain after
        // each render. In the chain the external listener runs before the tracker.
        // ScrollListenerChain forwards only onScroll, so the tracker's anchor is then set from
        // onScroll alone.
        viewInsideAd = isViewInsideAd(view);
        resetInteraction();
        if (view != null) {
            interactionView = new WeakReference<View>(view);
            scrollTrackingEnabled = true;
            listScrollTracker = new ListScrollTracker();
            if (scrollListener != null) {
                externalScrollListener = new WeakReference<AbsListView.OnScrollListener>(scrollListener);
                scrollListenerChain = new ScrollListenerChain();
                scrollListenerChain.addListener(scrollListener);
                scrollListenerChain.addListener(listScrollTracker);
                view.setOnScrollListener(scrollListenerChain);
            } else {
                view.setOnScrollListener(listScrollTracker);
            }
        }
    }

    /**
     * Tracks the scrolling of the given {@link GridView} containing this AdView.
     */
    public void setViewInteraction(GridView view) {
        setViewInteraction(view, null);
    }

    /**
     * Tracks the scrolling of the given {@link GridView} containing this AdView.
     *
     * @param scrollListener An optional scroll listener which receives the scroll events as well.
     */
    public void setViewInteraction(GridView view, AbsListView.OnScrollListener scrollListener) {
        viewInsideAd = isViewInsideAd(view);
        resetInteraction();
        if (view != null) {
            interactionView = new WeakReference<View>(view);
            scrollTrackingEnabled = true;
            listScrollTracker = new ListScrollTracker();
            if (scrollListener != null) {
                externalScrollListener = new WeakReference<AbsListView.OnScrollListener>(scrollListener);
                scrollListenerChain = new ScrollListenerChain();
                scrollListenerChain.addListener(scrollListener);
                scrollListenerChain.addListener(listScrollTracker);
                view.setOnScrollListener(scrollListenerChain);
            } else {
                view.setOnScrollListener(listScrollTracker);
            }
        }
    }

    /**
     * Tracks the scrolling of the given {@link RecyclerView} containing this AdView.
     */
    public void setViewInteraction(RecyclerView view) {
        // The tracker from an earlier call is removed first so two trackers never add up the same
        // scrolls. hasMethod picks the add or set form at runtime, depending on which RecyclerView
        // API is present.
        viewInsideAd = isViewInsideAd(view);
        resetInteraction();
        if (view != null) {
            interactionView = new WeakReference<View>(view);
            scrollTrackingEnabled = true;
            if (recyclerScrollListener != null) {
                view.removeOnScrollListener(recyclerScrollListener);
            }
            recyclerScrollListener = new RecyclerScrollTracker();
            if (hasMethod(view, "addOnScrollListener", RecyclerView.OnScrollListener.class)) {
                view.addOnScrollListener(recyclerScrollListener);
            } else if (hasMethod(view, "setOnScrollListener", RecyclerView.OnScrollListener.class)) {
                view.setOnScrollListener(recyclerScrollListener);
            }
        }
    }

    /**
     * Implements an mraid style close of this AdView. If the current ad is neither expanded nor resized, then this call has no effect.
     */
    @Override
    public void closeExpandedAd() {
        if (this.isMraidExpanded()) {
            this.mraidBridge.close();
        }
    }

    /**
     * Opens the expanded ad in a separate activity.
     *
     * @param url the URL to load in the expanded view, or {@code null} to show the current web view
     * @return {@code false} if no ad has been set up yet
     */
    public boolean expand(String url) {
        // Returns false before any web view has been set up. With a URL, a click handler is
        // registered and passed on, and the inline web view is hidden after launch. With null, the
        // current web view itself is handed to the expansion activity. expandActive keeps pauseAd
        // from reporting GONE, and the background is saved for onMraidClose to restore.
        if (mraidBridge == null) {
            return false;
        }
        // A running resize is hidden, not torn down; the container is removed later by
        // cleanupExpansion.
        if (expandContainer != null) {
            expandContainer.setVisibility(View.GONE);
        }
        Context context = getContext();
        AdClickHandler clickHandler;
        if (url != null) {
            clickHandler = new AdClickHandler(adClickedListener);
            addClickListener(clickHandler);
        } else {
            clickHandler = null;
        }
        Expansion.Params params = new Expansion.Params(mraidBridge, viewportTracker, url, url == null ? getWebView() : null, clickHandler);
        Intent intent = AdActivity.createIntent(getContext(), ClassNames.expansionName, params, true);
        expandActive = true;
        context.startActivity(intent);
        makeBackgroundTransparent();
        if (url != null) {
            if (webView != null) {
                webView.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    /**
     * Releases the ad of this view and stops the lifecycle handling.
     */
    public void destroy() {
        // Setting paused makes updateVisibility return and rejects later non-fullscreen requests;
        // the stored ad and listeners stay in place.
        pendingAdRequest = null;
        unregisterFromSdk();
        paused = true;
        releaseResources();
    }

    /**
     * Releases the ad of this view, if it is in listing mode.
     */
    public void destroyOnListingMode() {
        // stopLifecycle skips listing-mode views so they survive detach and reattach while
        // scrolling, so this is their explicit teardown.
        if (listingMode) {
            if (mraidBridge != null) {
                mraidBridge.hide();
            }
            if (null != viewportTracker) {
                viewportTracker.dismissProgressDialog();
            }
            removeLayoutListeners();
            releaseResources();
        }
    }

    /**
     * Enable retrieving of styling metadata for adview style switching
     *
     * @return JSONObject with json representation of current styles
     */
    public JSONObject getStylingMetadata() {
        return getStylingMetadataViewParser().toJson();
    }

    /**
     * Calling method on style switching with single or two provided layouts for styling validation against layouts and standard values
     *
     * @param defaultLayout the layout to read the styles from
     */
    public boolean setStylingMetadata(@LayoutRes int defaultLayout) {
        // Inflated without a parent, so the root's layout params come from its own attributes
        // only.
        LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return setStylingMetadata(inflater.inflate(defaultLayout, null), null);
    }

    /**
     * Calling method on style switching with single or two provided layouts for styling validation against layouts and standard values
     *
     * @param defaultLayout the first layout to read the styles from
     * @param expandedLayout the second layout to read the styles from
     */
    public boolean setStylingMetadata(@LayoutRes int defaultLayout, @LayoutRes int expandedLayout) {
        LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View defaultView = inflater.inflate(defaultLayout, null);
        View expandedView = inflater.inflate(expandedLayout, null);
        return setStylingMetadata(defaultView, expandedView);
    }

    /**
     * Calling method on style switching with single or two provided views for styling validation against layouts and standard values
     *
     * @param defaultLayout the first view to read the styles from
     * @param expandedLayout the second view to read the styles from, may be null
     */
    public boolean setStylingMetadata(@NonNull View defaultLayout, @Nullable View expandedLayout) {
        // Uses this view's layout params, which must already be set; their width and height may be
        // the MATCH_PARENT or WRAP_CONTENT constants, not pixels.
        return getStylingMetadataViewParser().parseStyles(defaultLayout, expandedLayout, new Point(getLayoutParams().width, getLayoutParams().height));
    }

    /**
     * Checks if the styles are actually set.
     */
    public boolean isStylingMetadataSet() {
        return getStylingMetadataViewParser().hasUnexpandedStyle();
    }

    /**
     * Created on first use, so reading and writing styles share one parser per view.
     */
    @NonNull
    private StylingMetadataParser getStylingMetadataViewParser() {
        if (stylingMetadataParser == null) {
            stylingMetadataParser = new StylingMetadataParser();
        }
        return stylingMetadataParser;
    }

    public void setTouchIgnoreZones(List<TouchIgnoreZone> names) {
        if (webView != null) {
            webView.setTouchIgnoreZones(names);
        }
    }

    /** Registers a view as a friendly obstruction for viewability tracking */
    public void registerFriendlyView(View view) {
        // Registered at once with an active viewability session, and also recorded so a session
        // started later can fetch it through onRequireFriendlyViews.
        removeStaleFriendlyViews();
        if (getWebView().hasAvidSession()) {
            getWebView().registerFriendlyObstruction(view);
        }
        friendlyViews.add(new WeakReference<View>(view));
    }

    @Override
    public List<WeakReference<View>> onRequireFriendlyViews() {
        // The live list, not a copy.
        return friendlyViews;
    }

    @Override
    public void onRendererCrashed() {
        // Only a web view that still has a parent is removed; releaseResources then clears the
        // reference, so the next render builds a new web view.
        if (null != webView) {
            final ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(webView);
                releaseResources();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLifecycle();
    }

    /**
     * Registration runs first so paused reflects whether the activity is current before any
     * re-render. The global layout listener is removed before being added so a detach and reattach
     * does not register it twice; before initialization initializeLayout will add it instead.
     */
    @SuppressLint ("NewApi")
    private void startLifecycle() {
        registerWithSdk(getContext());
        if (initialized) {
            final ViewTreeObserver observer = getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(globalLayoutListener);
            observer.addOnGlobalLayoutListener(globalLayoutListener);
        }
        //in listing mode the lifecycle is started only once
        if (!listingMode || !lifecycleStarted) {
            // Renders the ad that arrived while detached; fullscreen ads were already rendered by
            // handleAdReceived.
            attached = true;
            if (currentAd != null && !isFullscreen()) {
                handleAdReceived(currentAd);
            }
            lifecycleStarted = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLifecycle();
        super.onDetachedFromWindow();
    }

    /**
     * Listing-mode views keep their creative and listeners across detach; others hide the
     * creative, close any resize and drop listeners. currentAd is kept so a reattach renders it
     * again.
     */
    private void stopLifecycle() {
        if (!listingMode) {
            if (mraidBridge != null) {
                mraidBridge.hide();
            }
            if (null != viewportTracker) {
                viewportTracker.dismissProgressDialog();
            }
            attached = false;
            // remove the resize container, if present.
            cleanupExpansion();
            removeLayoutListeners();
        }
    }

    /**
     * A new drawable is taken from the constant state because the live background is replaced when
     * transparency is switched on.
     */
    private void initializeLayout() {
        if (getBackground() != null && getBackground().getConstantState() != null) {
            originalBackground = getBackground().getConstantState().newDrawable();
        }
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        resizeHandler = new AdResizer();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A layout pass that changes nothing from zero to zero is not forwarded.
        if (w == 0 && h == 0 && oldw == 0 && oldh == 0) {
            return;
        }
        // The size is not forwarded in MRAID state EXPANDED, which canLoadAd also treats as blocking. It
        // is also skipped for the first layout from zero size of placement type 1, the type
        // getWebView assigns to interstitials.
        if (mraidBridge != null && mraidBridge.getState() != MraidController.STATE_EXPANDED && !(mraidBridge.getPlacementType() == 1 && oldw == 0 && oldh == 0)) {
            mraidBridge.onSizeChanged(w,h);
        }
    }

    /**
     * In edit mode a caption is centred: x = (width − textWidth) / 2, and the baseline is lowered
     * by half of |ascent + descent|. With height 100, ascent −30 and descent 8 that is 50 + 11 =
     * 61.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isInEditMode()) {
            String titleText = "Ad will appear here";
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setTextSize(40);
            float width = paint.measureText(titleText);
            canvas.drawText(titleText, (getMeasuredWidth() - width) / 2f, getMeasuredHeight() / 2f + (Math.abs(paint.descent() + paint.ascent())) / 2.0f, paint);
        }
    }

    /**
     * Needs a controller, resize properties, a default position, a screen rect and a max size, and
     * returns false if any is missing. Positions are computed in dp as default position plus
     * offset, clamped into maxSize unless offscreen placement is allowed. It fails with an MRAID
     * error when the close control would not fit. The first call reparents the web view into a
     * container on the root view; later calls only replace the close button. Margins are converted
     * to pixels and shifted by the screen rect.
     */
    public boolean resizeWebView() {
        if (mraidBridge == null) {
            return false;
        }
        final ResizeProperties resizeProperties = mraidBridge.getResizeProperties() != null ? mraidBridge.getResizeProperties().copy() : null;
        final Position defaultPosition = mraidBridge.getDefaultPosition();
        if (resizeProperties != null && defaultPosition != null) {
            final Rect screenRect = mraidBridge.getScreenRect();
            final Dimensions maxSize = mraidBridge.getMaxSize();
            if (screenRect != null && maxSize != null) {
                final MraidWebView webView = getWebView();
                final Context context = getContext();

                //create close control
                final CloseButton closeButton = new CloseButton(context, resizeProperties.getCustomClosePosition(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mraidBridge.close();
                    }
                }, false);
                closeButton.setTag("closeControl");
                //check bounds
                final int[] absolutePosition = new int[]{resizeProperties.getOffsetX() + defaultPosition.getX(), resizeProperties.getOffsetY() + defaultPosition.getY(), };
                final int width = resizeProperties.getWidth();
                final int height = resizeProperties.getHeight();
                if (!resizeProperties.isAllowOffscreen()) {
                    DeviceUtils.clampPositionWithin(absolutePosition, new Dimensions(width, height), maxSize);
                }
                //check close is within dimension
                final Point offset = closeButton.getControlPosition(width, height);
                // Both sizes must be at least the close control's size, and the control's
                // rectangle at the offset from getControlPosition must lie within maxSize.
                if ((width < closeButton.getControlWidthDP()) || (height < closeButton.getControlHeightDP()) || !DeviceUtils.isRectWithinBounds(maxSize.getWidth(), maxSize.getHeight(),
                    absolutePosition[0], absolutePosition[1],
                    offset.x, offset.y, closeButton.getControlWidthDP(), closeButton.getControlHeightDP())) {
                    mraidBridge.notifyError("entire close region is not visible", "resize");
                    return false;
                }
                // first resize call: move the web view into a new container on the root view
                if (expandContainer == null) {
                    final ViewGroup rootView = (ViewGroup)getRootView();
                    final ViewParent webViewParent = webView.getParent();
                    if (webViewParent instanceof ViewGroup) {
                        ((ViewGroup)webViewParent).removeView(webView);
                    }
                    //keep layout params for re-adding on close call
                    webViewLayoutParams = webView.getLayoutParams();
                    // Fills the container, whose own size and margins are set further down.
                    webView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    //create container
                    expandContainer = new FrameLayout(context);
                    expandContainer.addView(webView);
                    rootView.addView(expandContainer);
                    registerFriendlyView(expandContainer);
                    expandContainer.bringToFront();
                    expandContainer.addView(closeButton);
                    registerFriendlyView(closeButton);
                    makeBackgroundTransparent();
                } else {
                    // Only the close button changes on a repeated resize, because its position
                    // depends on the new size.
                    View oldCloseButton = expandContainer.findViewWithTag("closeControl");
                    expandContainer.removeView(oldCloseButton);
                    expandContainer.addView(closeButton);
                    registerFriendlyView(closeButton);
                }
                //position and exit
                final int x = DeviceUtils.dpToPixels(context, (float) absolutePosition[0]) + screenRect.left;
                final int y = DeviceUtils.dpToPixels(context, (float) absolutePosition[1]) + screenRect.top;
                final int widthPx = DeviceUtils.dpToPixels(context, (float) width);
                final int heightPx = DeviceUtils.dpToPixels(context, (float) height);
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPx, heightPx, Gravity.TOP);
                layoutParams.topMargin = y;
                layoutParams.leftMargin = x;
                expandContainer.setLayoutParams(layoutParams);
                expandContainer.requestLayout();
                registerFriendlyView(expandContainer);
                //add container close callbacks
                mraidResizeListener = new MraidController.Host() {
                    @Override
                    public void onHostClosed() {
                        restoreFromResize();
                    }

                    @Override
                    public void setCustomClose(boolean useCustom) {
                        closeButton.setShowDefaultIndicator(!useCustom);
                    }

                    @Override
                    public Context getHostContext() {
                        return null;
                    }
                };
                mraidBridge.setHost(mraidResizeListener);
                mraidBridge.notifySizeChanged(widthPx, heightPx);
                // Forced start: polling runs even without visibility subscribers, because
                // updateVisibility closes a resized creative that becomes less than 90% visible.
                startVisibilityHandler(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Requests focus when the ad view is touched.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested on the first touch, then the event is handled normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stops the visibility handler, unless the creative is expanded or resized.
     */
    public void stopVisibilityLooper() {
        // Expanded or resized creatives keep polling because updateVisibility must close them when
        // they are covered. With no viewportTracker the handler is stopped.
        if (isMraidExpanded()) {
            //never stop visibility handler in this case
            return;
        }
        //do not stop the handler when there are no visibility subscribers
        if ((null != viewportTracker) && (viewportTracker.getVisibilitySubscriberCount() < 1)) {
            return;
        }
        final VerveHandler handler = visibilityHandler;
        if (handler != null) {
            handler.stopRepeat();
        }
    }

    /**
     * Starts the visibility handler, if the ad has visibility subscribers.
     */
    public void startVisibilityLooper() {
        // Not forced, so nothing starts unless the creative has visibility subscribers.
        startVisibilityHandler(false);
    }

    private boolean isFullscreen() {
        return this.interstitial || this.fullscreenMode;
    }

    /**
     * The flag follows isActivityHardwareAccelerated and is pushed to the controller's capabilities when present.
     */
    private void updateHardwareAcceleration(Context context) {
        // The controller reports inline video as allowed only when the activity is hardware
        // accelerated.
        hardwareAccelerationEnabled = isActivityHardwareAccelerated(context);
        if (mraidBridge != null) {
            mraidBridge.getCapabilities().setInlineVideoAllowed(hardwareAccelerationEnabled);
        }
    }

    /**
     * Records the current visibility, then resumes only when this activity's class name matches
     * the SDK's current activity, compared without case. Any exception, such as the SDK not being
     * available, leaves the view paused.
     */
    private void startIfActive(Context context) {
        defaultVisibilityState = getLastVisibleState();
        try {
            boolean activityIsCurrent = false;
            final VerveAdSDK instance = VerveAdSDK.instance();
            if (((Activity)context).getClass().getName().equalsIgnoreCase(instance.getCurrentActivityName())) {
                activityIsCurrent = true;
            }
            if (activityIsCurrent) {
                resumeAd();
            }
            return;
        } catch (Exception e) {}
    }

    /**
     * Adds a hidden label to the view.
     */
    @SuppressLint ("SetTextI18n")
    private void addDebugLabel(Context context) {
        // The label is added GONE, so it takes no space until something makes it visible.
        TextView label = new TextView(context);
        label.setVisibility(View.GONE);
        label.setTextSize(14f);
        label.setText("v." + "child-view");
        label.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        label.setBackgroundColor(0x60000000);
        label.setGravity(Gravity.CENTER);
        label.setPadding(8, 8, 8, 8);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPixels(getContext(), 30.0F), Gravity.CENTER);
        addView(label, layoutParams);
    }

    void onPrepare() {}

    void onDispose() {}

    protected void onDismissed() {}

    void onRotationChange() {}

    /**
     * releaseResources resets defaultVisibilityState to this value, so subclasses can start
     * released views as not visible.
     */
    boolean getDefaultVisibility() {
        return true;
    }

    /**
     * On success the resize runs through AdResizer on the main looper. The bridge always gets an
     * answer, with the error text only on failure, echoing the existing bounds and the callback
     * id.
     */
    void onResizeResult(String callbackId, boolean state, @Nullable ResizeBounds existingSize, final ResizeBounds newSize, final boolean animated) {
        if (state) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    resizeHandler.resize(getContext(), AdView.this, newSize, animated);
                }
            });
        }
        if (viewportTracker != null) {
            viewportTracker.sendNewBoundsCallback(state, state ? null : "Not enough space.", existingSize, callbackId);
        }
    }

    /**
     * A new handler on the main looper for each call; the runnable runs on a later pass of that
     * loop.
     */
    private void postToMainThread(Runnable runnable) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(runnable);
    }

    /**
     * Always runs on the main thread and does not check crashlyticsReportingEnabled; when the
     * Crashlytics class is absent the reflective call throws and is ignored.
     */
    private void reportWebViewVersion() {
        DeviceUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String key = "DEVICE_WEBVIEW_VERSION";
                    String value = getWebViewVersion();
                    Class.forName("com.crashlytics.android.Crashlytics").getMethod("setString", String.class, String.class).invoke(null, key, value);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * In multi-window mode activity pause and resume events are ignored, and only automatic
     * handling reacts.
     */
    void resumeOnActivityResume() {
        if (!DeviceUtils.isInMultiWindow((Activity)getContext())) {
            if(autoLifecycleHandling) {
                resumeAd();
            }
        }
    }

    void pauseOnActivityPause() {
        if (!DeviceUtils.isInMultiWindow((Activity)getContext())) {
            if (autoLifecycleHandling) {
                pauseAd();
            }
        }
    }

    /**
     * Returns {@code true} if this {@link AdView} instance uses HW acceleration ability.
     *
     * @return {@code true} if the {@link AdView} instance should use HW acceleration ability, {@code false} otherwise
     */
    public boolean isHardwareAccelerationEnabled() {
        return hardwareAccelerationEnabled;
    }

    /**
     * Method returns an object, which can be used to control some features of the creative.
     *
     * @return The {@link MraidController} object, if the web view has been created
     */
    public MraidController getMraidBridge() {
        return mraidBridge;
    }

    /**
     * Initializes the ad view with the given base URL.
     */
    private void initWithBaseUrl(final Context context, final String baseUrl) {
        // checkContext throws for a non-Activity context before anything runs in the background.
        // The stored partner keyword then picks the API URL, and initialization continues in
        // initializeWithSdk.
        checkContext(context);
        reportWebViewVersion();
        new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<String>() {
            @Override
            public String compute() {
                return ServiceUtils.getPartnerKeyword(context);
            }

            @Override
            public void onResult(@Nullable String keyword) {
                partnerKeyword = keyword;
                adApi = selectApiForKeyword(baseUrl, keyword);
                initializeWithSdk(context);
            }
        });
    }

    /**
     * Also registers with the SDK, which sets paused from whether this activity is current.
     */
    private void checkContext(Context context) {
        if (!(context instanceof Activity) && !isInEditMode()) {
            throw new IllegalArgumentException("Context must be Activity!");
        }
        registerWithSdk(context);
    }

    protected boolean isActivityHardwareAccelerated(Context context) {
        return DeviceUtils.isHardwareAccelerated((Activity)context);
    }

    /**
     * The supplied API is kept as is, and only its base URL gains a b parameter when a partner
     * keyword is stored.
     */
    private void initWithApi(final Context context, VerveAdApi adApi) {
        checkContext(context);
        reportWebViewVersion();
        this.adApi = adApi;
        new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<String>() {
            @Override
            public String compute() {
                return ServiceUtils.getPartnerKeyword(context);
            }

            @Override
            public void onResult(@Nullable String keyword) {
                partnerKeyword = keyword;
                if (!TextUtils.isEmpty(keyword)) {
                    setAdKeywordInternal(keyword);
                }
                initializeWithSdk(context);
            }
        });
    }

    /** Sets up the AdView from the XML attributes. */
    private void readAttributes(final Context context, AttributeSet attrs) {
        // Read the tag values from XML
        final String attributeBaseUrl = readAttribute(attrs, "base_url");
        // Each attribute is looked up in three namespaces: res-auto, the library's URL namespace,
        // then the package name. For ad_size, index 0 also means not found, so a value mapping to
        // the first enum entry gives the same result as leaving it out. The background step also
        // prefetches the location and seeds the cipher before reading the keyword. The ad_keyword
        // attribute beats the stored partner keyword.
        final String attributeAdKeyword = readAttribute(attrs, "ad_keyword");
        int sizeIndex = attrs.getAttributeListValue("http://schemas.android.com/apk/res-auto", "ad_size", AdSize.getEnumNames(), 0);
        if (sizeIndex == 0) {
            sizeIndex = attrs.getAttributeListValue("http://schemas.android.com/apk/lib/com.garrotor.advert", "ad_size", AdSize.getEnumNames(), 0);
            if (sizeIndex == 0) {
                sizeIndex = attrs.getAttributeListValue("com.garrotor.advert", "ad_size", AdSize.getEnumNames(), 0);
            }
        }
        reportWebViewVersion();
        final int index = sizeIndex;
        new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<String>() {
            @Override
            public String compute() {
                LocationProvider.prefetchLocation(context);
                CipherProvider.initSeed(context);
                return ServiceUtils.getPartnerKeyword(context);
            }

            @Override
            public void onResult(@Nullable String storedKeyword) {
                partnerKeyword = storedKeyword;
                final String partnerKeyword = TextUtils.isEmpty(storedKeyword) ? null : storedKeyword;
                String keyword = null;
                if (!TextUtils.isEmpty(partnerKeyword)) {
                    // This keyword will be in use if there is no explicit attributes keyword set
                    keyword = partnerKeyword;
                }
                if (!TextUtils.isEmpty(attributeAdKeyword)) {
                    // Let the explicit attribute keyword win
                    keyword = attributeAdKeyword;
                }
                adApi = getOrCreateApi(buildAdUrlWithKeyword(attributeBaseUrl, keyword));
                adSize = AdSize.values()[index];
                sampleKeyword = "adsdkexample".equals(keyword);
                initializeWithSdk(context);
            }
        });
    }

    /**
     * Returns null when no namespace has the attribute; buildAdUrlWithKeyword then uses the
     * default URL.
     */
    private String readAttribute(AttributeSet attrs, String name) {
        String value = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", name);
        if (value == null) {
            value = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.garrotor.advert", name);
            if (value == null) {
                value = attrs.getAttributeValue("com.garrotor.advert", name);
            }
        }
        return value;
    }

    /**
     * sampleKeyword is updated only when a keyword is present; without one the plain base URL is
     * cached.
     */
    private VerveAdApi selectApiForKeyword(String baseUrl, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            sampleKeyword = "adsdkexample".equals(keyword);
            return getOrCreateApi(buildAdUrlWithKeyword(baseUrl, keyword));
        }
        return getOrCreateApi(baseUrl);
    }

    /**
     * Chooses the scheme by whether the app allows cleartext traffic.
     */
    private String getBaseUrl() {
        return DeviceUtils.isCleartextTrafficAllowed() ? "http://ads.example/banner" : "https://ads.example/banner";
    }

    /**
     * A null base becomes the default URL, and an empty keyword leaves it unchanged. If a b
     * parameter exists, every b value is replaced: "base?b=old&y=2" with "abc" becomes
     * "base?b=abc&y=2". Otherwise it is appended with ? or &: "base?x=1" becomes "base?x=1&b=abc".
     * The keyword is inserted as given, without URL encoding.
     */
    private String buildAdUrlWithKeyword(String baseUrl, String keyword) {
        if (null == baseUrl) {
            baseUrl = getBaseUrl();
        }
        if (!TextUtils.isEmpty(keyword)) {
            String keywordSearch = "?b=";
            String ampKeywordSearch = "&b=";
            String separator = ((baseUrl.contains(keywordSearch))||(baseUrl.contains(ampKeywordSearch)))?"":(baseUrl.contains("?")?"&":"?");
            if (baseUrl.contains(keywordSearch)||(baseUrl.contains(ampKeywordSearch))) {
                baseUrl = baseUrl.replaceAll("([?&]b=)[^?&]*", "$1" + keyword);
            } else {
                baseUrl = baseUrl + separator + "b" + "=" + keyword;
            }
        }
        return baseUrl;
    }

    /**
     * A set adApi is returned untouched, its URL unchanged. Otherwise the cache is looked up by
     * URL and a new API on the application context is stored when the entry is missing or
     * collected. Cleared entries are then purged and the base URL is set on the result.
     */
    private synchronized VerveAdApi getOrCreateApi(String baseUrl) {
        Iterator<Map.Entry<String, WeakReference<VerveAdApi>>> iterator;
        if (adApi != null) {
            return adApi;
        }
        WeakReference<VerveAdApi> reference = apiCache.get(baseUrl);
        VerveAdApi api;
        if (reference == null || reference.get() == null) {
            api = new VerveAdApi(getContext().getApplicationContext());
            apiCache.put(baseUrl, new WeakReference<VerveAdApi>(api));
        } else {
            api = reference.get();
        }
        // Clean up the cache
        iterator = apiCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, WeakReference<VerveAdApi>> next = iterator.next();
            if (next.getValue().get() == null) {
                iterator.remove();
            }
        }
        // Set the base url
        if (api != null) {
            api.setBaseAdUrl(baseUrl);
        }
        return api;
    }

    /**
     * Configures the size, scale, settings and client of the web view and adds it to this view.
     */
    @SuppressLint ("SetJavaScriptEnabled")
    private void configureWebView() {
        // Fullscreen and listing views fill their parent; banners take adSize's pixel size,
        // enlarged only when the scale is 100% or more. 320 px at 150% becomes 480 px. The initial
        // scale is density × percent, or density × 100 below 100%: density 2.0 at 150% gives 300.
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;
        if (!isFullscreen() && !listingMode) {
            width = adSize.getWidthInPixels(getContext());
            height = adSize.getHeightInPixels(getContext());
            if (initialScalePercent >= 100) {
                if (width != LayoutParams.MATCH_PARENT) {
                    width = (width * initialScalePercent) / 100;
                }
                if (height != LayoutParams.MATCH_PARENT) {
                    height = (height * initialScalePercent) / 100;
                }
            }
        }

        // Scale the web view by the pixel density
        float density = getContext().getResources().getDisplayMetrics().density;
        webView.setInitialScale(initialScalePercent < 100 ? (int)(density * 100) : (int)(density * initialScalePercent));
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Configure the web view
        View view = new View(getContext());
        view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        // A transparent spacer goes to index 0 and the web view to index 1; restoreFromResize puts
        // the web view back at index 1, above the spacer.
        addView(view, 0, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        registerFriendlyView(view);
        addView(webView, 1, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));

        WebSettings ws = webView.getSettings();
        ws.setUseWideViewPort(false);
        ws.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ws.setPluginState(WebSettings.PluginState.ON);
        }
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setSupportMultipleWindows(supportsMultipleWindows());
        // Both shouldOverrideUrlLoading forms go through handleNavigation: first the handler chain
        // in shouldHandleUrl, then the check for an external-browser link.
        webView.setWebViewClient(new MraidWebViewClient(mraidBridge, this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AdView.this.handlePageFinished();
            }

            @Override
            public int getPlacementType() {
                return 1;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (handleNavigation(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request != null && request.getUrl() != null ? request.getUrl().toString() : null;
                if (handleNavigation(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            private boolean handleNavigation(WebView view, String url) {
                if (shouldHandleUrl(view, url)) {
                    return true;
                }
                return openExternalBrowserLink(url);
            }

            // Without multiple-window support the navigated URL goes through SMS, intent, mailto
            // and geo handlers. With it, the ad's click-through URL replaces it unless the ad is a
            // raw response. No ad or no click-through URL consumes the navigation without opening
            // anything. If the URL is not an external-browser link, the app's click listener gets
            // first refusal, before the SMS, intent and browser handlers.
            @Override
            public boolean shouldHandleUrl(WebView view, String url) {
                final UrlHandlerChain handlerChain = new UrlHandlerChain();
                final UrlHandler.Listener listener = new UrlHandler.Listener() {
                    @Override
                    public void onFinished() {
                        onLeaveApplication();
                    }
                };
                if (!supportsMultipleWindows()) {
                    handlerChain.addHandler(new SmsUrlHandler(AdView.this.getContext(), listener));
                    handlerChain.addHandler(new ExternalIntent(AdView.this.getContext(), listener));
                    handlerChain.addHandler(new MailtoUrlHandler(AdView.this.getContext(), listener));
                    handlerChain.addHandler(new GeoUrlHandler(AdView.this.getContext(), listener));
                } else {
                    String clickthroughUrl = url;
                    if (currentAd != null) {
                        if (!currentAd.useRawResponse()) {
                            clickthroughUrl = currentAd.getClickthroughUrl() != null ? currentAd.getClickthroughUrl().toString() : null;
                        }
                    } else {
                        clickthroughUrl = null;
                    }
                    if (clickthroughUrl == null) {
                        return true;
                    }
                    if (!openExternalBrowserLink(clickthroughUrl)) {
                        handlerChain.addHandler(new ClickthroughHandler());
                        handlerChain.addHandler(new SmsUrlHandler(AdView.this.getContext(), listener));
                        handlerChain.addHandler(new ExternalIntent(AdView.this.getContext(), listener));
                        handlerChain.addHandler(new BrowserUrlHandler(AdView.this.getContext(), listener));
                    }
                    url = clickthroughUrl;
                }
                return handlerChain.handleUrl(url);
            }

            // Consumes the URL only when the app's listener exists and returns true; otherwise the
            // chain goes on.
            class ClickthroughHandler extends UrlHandler {
                public ClickthroughHandler() {
                    super(null);
                }

                @Override
                public boolean handleUrl(String url) {
                    return adClickedListener != null && url != null && adClickedListener.onAdClicked(currentAd, Uri.parse(url));
                }
            }
        });
    }

    /**
     * The ad is stored before the attach check so startLifecycle can render it later.
     */
    private void handleAdReceived(Ad ad) {
        this.currentAd = ad;
        if (!attached) {
            // Do not render while the view is not attached, unless it is fullscreen
            if (!isFullscreen()) {
                return;
            }
        }
        // may be left hanging if it didn't cancel expand
        cleanupExpansion();
        renderAd(ad);
    }

    /**
     * Any previous web view is released first, so getWebView builds a new one for each ad. Scroll
     * tracking and SDK registration are renewed even for a null ad, which leaves the view empty.
     * Raw responses go first, then tracking banners, then plain image banners.
     */
    protected void renderAd(Ad ad) {
        if (backgroundTransparent) {
            this.setBackgroundTransparency(false);
        }
        releaseResources();
        attachScrollTracker();
        registerWithSdk(getContext());
        if (ad == null) {
            return;
        }
        currentAd = ad;
        if (ad.useRawResponse()) {
            loadRawResponse(ad);
        } else if (ad.getTrackingUrl() != null) {
            loadTrackingBanner(ad);
        } else {
            loadImageBanner(ad);
        }
    }

    /**
     * Rebuilds the tracker for the remembered container after releaseResources detached it. A
     * container that has been collected, or that was never set, leaves tracking off.
     */
    private void attachScrollTracker() {
        resetInteraction();

        if(interactionView == null || (interactionView.get()) == null) {
            return;
        }
        View containerView = interactionView.get();
        if ((containerView instanceof ScrollView) || (containerView instanceof WebView) || (containerView instanceof HorizontalScrollView) ) {
            scrollTrackingEnabled = true;
            viewScrollListener = new ScrollChangedListener(interactionView.get(), false);
            containerView.getViewTreeObserver().addOnScrollChangedListener(viewScrollListener);
        }
        else if(containerView instanceof ListView) {
            scrollTrackingEnabled = true;
            listScrollTracker = new ListScrollTracker();
            if (null != externalScrollListener && null != externalScrollListener.get()) {
                scrollListenerChain = new ScrollListenerChain();
                scrollListenerChain.addListener(externalScrollListener.get());
                scrollListenerChain.addListener(listScrollTracker);
                ((ListView)containerView).setOnScrollListener(scrollListenerChain);
            }
            else {
                ((ListView)containerView).setOnScrollListener(listScrollTracker);
            }
        } else if(containerView instanceof GridView) {
            scrollTrackingEnabled = true;
            listScrollTracker = new ListScrollTracker();
            if (null != externalScrollListener && null != externalScrollListener.get()) {
                scrollListenerChain = new ScrollListenerChain();
                scrollListenerChain.addListener(externalScrollListener.get());
                scrollListenerChain.addListener(listScrollTracker);
                ((GridView)containerView).setOnScrollListener(scrollListenerChain);
            }
            else {
                ((GridView)containerView).setOnScrollListener(listScrollTracker);
            }
        } else if(containerView instanceof RecyclerView) {
            scrollTrackingEnabled = true;
            recyclerScrollListener = new RecyclerScrollTracker();
            if (hasMethod(containerView, "addOnScrollListener", RecyclerView.OnScrollListener.class)) {
                ((RecyclerView)containerView).addOnScrollListener(recyclerScrollListener);
            } else if (hasMethod(containerView, "setOnScrollListener", RecyclerView.OnScrollListener.class)) {
                ((RecyclerView)containerView).setOnScrollListener(recyclerScrollListener);
            }
        }
    }

    /**
     * getMethod finds only public methods, including inherited ones, which is how both
     * RecyclerView listener forms are probed.
     */
    private boolean hasMethod(Object container, String methodName, Class<?>... parameterTypes) {
        try {
            container.getClass().getMethod(methodName, parameterTypes);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Undoes attachScrollTracker per container type, then turns tracking off in any case, so
     * getAdViewOrigin reports (0, 0) until a tracker is attached again.
     */
    private void detachScrollTracker() {
        if (interactionView != null) {
            View containerView = interactionView.get();
            if (containerView != null) {
                if ((containerView instanceof WebView) || (containerView instanceof HorizontalScrollView) || (containerView instanceof ScrollView)) {
                    containerView.getViewTreeObserver().removeOnScrollChangedListener(viewScrollListener);
                    viewScrollListener = null;
                } else if (containerView instanceof ListView) {
                    if (scrollListenerChain != null) {
                        scrollListenerChain.removeListener(listScrollTracker);
                        listScrollTracker = null;
                    }
                } else if (containerView instanceof GridView) {
                    if (scrollListenerChain != null) {
                        scrollListenerChain.removeListener(listScrollTracker);
                        listScrollTracker = null;
                    }
                } else if (containerView instanceof RecyclerView) {
                    if (hasMethod(containerView, "removeOnScrollListener", RecyclerView.OnScrollListener.class)) {
                        ((RecyclerView)containerView).removeOnScrollListener(recyclerScrollListener);
                    } else if (hasMethod(containerView, "setOnScrollListener", RecyclerView.OnScrollListener.class)) {
                        ((RecyclerView)containerView).setOnScrollListener(null);
                    }

                    recyclerScrollListener = null;
                }
            }
        }
        scrollTrackingEnabled = false;
    }

    /**
     * Adds the x and y offsets of this view and each ancestor up to, but not including, the
     * tracked container, then converts to dp. An ad at y=40 inside a layout at y=300 within a
     * ScrollView gives 340 px. If the container is not an ancestor, the sum runs up to the root.
     */
    private Point getAdViewOrigin() {
        float x = 0, y = 0;

        if (scrollTrackingEnabled && interactionView != null) {
            View containerView = interactionView.get();
            if (containerView != null) {
                x = y = 0;
                View currentView = this;
                do {
                    if (currentView == containerView) {
                        break;
                    }
                    x += currentView.getX();
                    y += currentView.getY();
                    if(currentView.getParent() instanceof View) {
                        currentView = (View)currentView.getParent();
                    }
                    else {
                        break;
                    }
                } while(currentView != null);
            }
        }
        return new Point(DeviceUtils.pixelsToDp(getContext(), (int)x), DeviceUtils.pixelsToDp(getContext(), (int)y));
    }

    /**
     * Layout params may hold MATCH_PARENT or WRAP_CONTENT, which are converted as they are.
     */
    private Size getAdViewSize() {
        if (viewInsideAd) {
            return new Size(DeviceUtils.pixelsToDp(getContext(), getLayoutParams().width), DeviceUtils.pixelsToDp(getContext(), getLayoutParams().height));
        }
        return null;
    }

    /**
     * Content size in dp. Scroll views use their first child, a WebView uses its width and
     * getContentHeight, and lists, grids and recycler views add up only the children currently
     * laid out. Anything else, or a scroll view without children, gives (0, 0).
     */
    private Size measureContent(ViewGroup container) {
        if(container == null) {
            return new Size(0, 0);
        }
        if (container instanceof ScrollView) {
            ScrollView scrollView = (ScrollView)container;
            if(scrollView.getChildCount() > 0) {
                View mostInnerChild = scrollView.getChildAt(0);
                return new Size(DeviceUtils.pixelsToDp(getContext(), mostInnerChild.getWidth()), DeviceUtils.pixelsToDp(getContext(), mostInnerChild.getHeight()));
            }
        }else if (container instanceof WebView) {
            WebView webView = (WebView)container;
            return new Size(DeviceUtils.pixelsToDp(getContext(), webView.getWidth()), DeviceUtils.pixelsToDp(getContext(), webView.getContentHeight()));
        }else if (container instanceof HorizontalScrollView) {
            HorizontalScrollView horScrollView = (HorizontalScrollView)container;
            if(horScrollView.getChildCount() > 0) {
                View mostInnerChild = horScrollView.getChildAt(0);
                return new Size(DeviceUtils.pixelsToDp(getContext(), mostInnerChild.getWidth()), DeviceUtils.pixelsToDp(getContext(), mostInnerChild.getHeight()));
            }
        }else if(container instanceof ListView) {
            ListView listView = (ListView)container;
            return new Size(DeviceUtils.pixelsToDp(getContext(), listView.getWidth()), DeviceUtils.pixelsToDp(getContext(), sumChildHeights(listView)));
        }
        else if(container instanceof GridView) {
            GridView gridView = (GridView)container;
            return new Size(DeviceUtils.pixelsToDp(getContext(), gridView.getWidth()), DeviceUtils.pixelsToDp(getContext(), sumChildHeights(gridView)));
        }
        else if(container instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView)container;
            return new Size(DeviceUtils.pixelsToDp(getContext(), recyclerView.getWidth()), DeviceUtils.pixelsToDp(getContext(), sumChildHeights(recyclerView)));
        }
        return new Size(0, 0);
    }

    /**
     * Only attached children count: three rows of 100, 120 and 80 px give 300, however many items
     * the adapter holds.
     */
    private int sumChildHeights(ViewGroup group){
        int totalHeight = 0;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i ++) {
            View child = group.getChildAt(i);
            if(child != null) {
                totalHeight += child.getHeight();
            }
        }
        return totalHeight;
    }

    /**
     * When loading is refused the listener gets a CANCELED error in place of the result it was
     * waiting for.
     */
    private boolean checkAdAllowed(AdListener l) {
        boolean loadable = canLoadAd();
        if (null != l) {
            if (!loadable) {
                l.onAdError(new AdError(AdError.Error.CANCELED, new IllegalStateException("Cannot load new ads during the expand state (so that user can complete any desired interactions with the ad without interruption).")));
            }
        }
        return loadable;
    }

    /**
     * Loading is refused when the environment blocks it, in MRAID state EXPANDED, or for an interstitial
     * already attached. With no controller yet, loading is always allowed.
     */
    private boolean canLoadAd() {
        // EnvironmentChecks is consulted before the controller, so a blocked environment refuses
        // even before the first web view exists.
        if (EnvironmentChecks.isAdLoadingBlocked()) {
            return false;
        }
        if (mraidBridge == null) {
            return true;
        }
        if (mraidBridge.getState() == MraidController.STATE_EXPANDED) {
            return false;
        }
        if (attached && interstitial) {
            return false;
        }
        return true;
    }

    /**
     * Drops both null entries and collected views, editing through the iterator to avoid a
     * concurrent modification.
     */
    private void removeStaleFriendlyViews() {
        Iterator<WeakReference<View>> iterator = friendlyViews.iterator();
        while (iterator.hasNext()) {
            WeakReference<View> current = iterator.next();
            if (current == null || current.get() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns true if the mraid creative is in either 'expanded' or 'resized' state.
     */
    private boolean isMraidExpanded() {
        // Both states count, so stopVisibilityLooper and updateVisibility treat a resized creative
        // like an expanded one.
        return ((mraidBridge != null) && ((mraidBridge.getState() == MraidController.STATE_RESIZED) || (mraidBridge.getState() == MraidController.STATE_EXPANDED)));
    }

    /**
     * Called when the MRAID creative is closed.
     */
    public void onMraidClose() {
        // Undoes whichever presentation was active: a resize container, a background saved by
        // expand or resize, or the web view hidden by expand(url).
        cleanupExpansion();
        restoreBackground();
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * removeAllViews frees the web view from the container before it is re-added here with the
     * layout params saved at the first resize. The empty container itself is removed later through
     * a ViewRemover posted on its parent.
     */
    @SuppressLint ("NewApi")
    void restoreFromResize() {
        if (expandContainer != null) {
            expandContainer.removeAllViews();
            final ViewParent parent = expandContainer.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).post(new ViewRemover(expandContainer));
            }
            if (webView != null) {
                addView(webView, 1, webViewLayoutParams);
            }
        }
        webViewLayoutParams = null;
        expandContainer = null;
        mraidResizeListener = null;
        restoreBackground();
    }

    /**
     * Does nothing unless makeBackgroundTransparent saved a background; clearing it allows the
     * next resize or expand to save again.
     */
    @SuppressLint ("NewApi")
    private void restoreBackground() {
        if (savedBackground == null) {
            return;
        }
        setBackground(savedBackground);
        savedBackground = null;
    }

    /**
     * Stops polling, closes any resize, and marks the controller loaded. The web view is detached
     * from the activity only while this view is its parent, then dropped. The visibility default
     * is reset, scroll tracking removed, and the creative id taken out of the shared list.
     */
    void releaseResources() {
        if (visibilityHandler != null) {
            visibilityHandler.stopRepeat();
        }
        //close any possible resized state
        cleanupExpansion();
        if (mraidBridge != null) {
            mraidBridge.setLoaded();
        }
        if (null != viewportTracker) {
            viewportTracker.releaseDeviceAttributes();
            viewportTracker.dismissProgressDialog();
        }
        if (webView != null) {
            if (webView.getParent() == this) {
                webView.detachFromActivity();
            }
            webView = null;
        }
        defaultVisibilityState = getDefaultVisibility();

        detachScrollTracker();
        if (null != registrationAttributes) {
            final String creativeId = getCreativeId();
            if (!TextUtils.isEmpty(creativeId)) {
                activeCreativeIds.remove(creativeId);
                updateCrashlyticsCreativeIds();
            }
        }
        registrationAttributes = null;
    }

    public boolean getDefaultVisibilityState() {
        return defaultVisibilityState;
    }

    /**
     * True only while the default state is on, the view is VISIBLE, part of it is on screen
     * (getLocalVisibleRect returns false when fully clipped) and the view is not paused.
     */
    public boolean getLastVisibleState() {
        Rect r = new Rect();
        return defaultVisibilityState && getVisibility() == View.VISIBLE && getLocalVisibleRect(r) && !paused;
    }

    /**
     * Checks if this ad view is the given view or is nested within it
     */
    private boolean isViewInsideAd(View interactionView) {
        // InlineAdView always counts as inside. Otherwise ids are compared, not view identity,
        // walking from this view up through its ancestors. A container without an id therefore
        // matches any ancestor that also has none.
        if  ((this instanceof InlineAdView)) {
            return true;
        }
        if (interactionView == null) {
            return false;
        }
        final int interactionViewId = interactionView.getId();
        View currentView = this;
        while (currentView != null) {
            if (interactionViewId == currentView.getId()) {
                return true;
            }
            final ViewParent parent = currentView.getParent();
            currentView = null;
            if (parent instanceof View) {
                currentView = (View)parent;
            }
        }
        return false;
    }

    private void resetInteraction() {}

    @Override
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public void setCustomQuery(String customQuery) {
        this.customQuery = customQuery;
    }

    /**
     * Asks the package manager for the system WebView package's version; any failure gives
     * "unknown".
     */
    @NonNull
    private String getSystemWebViewVersion() {
        try {
            return getContext().getPackageManager().getPackageInfo("com.google.android.webview", 0).versionName;
        } catch (Throwable e) {
            return "unknown";
        }
    }

    /**
     * Android O and later use the public API, Lollipop to Nougat reflect on WebViewFactory, and
     * older systems get a fixed marker. An empty result or any throwable falls back to
     * getSystemWebViewVersion.
     */
    @NonNull
    private String getWebViewVersion() {
        String webViewVersion = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webViewVersion = WebView.getCurrentWebViewPackage().versionName;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Class<?> factory = Class.forName("android.webkit.WebViewFactory");
                final Method getLoadedPackageInfo = factory.getMethod("getLoadedPackageInfo");
                final PackageInfo packageInfo = (PackageInfo)getLoadedPackageInfo.invoke(null);
                webViewVersion = packageInfo.versionName;
            } else {
                webViewVersion = "fixed_os_version";
            }
        } catch (Throwable ignored) {}
        return !TextUtils.isEmpty(webViewVersion)
            ? webViewVersion
            : getSystemWebViewVersion();
    }

    /**
     * Affects only later setRegistrationAttributes and update calls; ids registered earlier are
     * not added afterwards.
     */
    public static void enableCrashLyticsReporting(boolean enable) {
        crashlyticsReportingEnabled = enable;
    }

    @Nullable
    private String getCreativeId() {
        if (registrationAttributes != null) {
            return registrationAttributes.getValue();
        }
        return null;
    }

    /**
     * A creative id is added on each call while reporting is on, so calling twice with the same
     * attributes lists the id twice.
     */
    @MainThread
    public void setRegistrationAttributes(@Nullable ValueHolder registrationAttributes) {
        this.registrationAttributes = registrationAttributes;
        if (crashlyticsReportingEnabled) {
            final String creativeId = getCreativeId();
            if (!TextUtils.isEmpty(creativeId)) {
                activeCreativeIds.add(creativeId);
                updateCrashlyticsCreativeIds();
            }
        }
    }

    /**
     * Joins the ids with ", ": ["a", "b", "c"] becomes "a, b, c". An empty list sends an empty
     * string.
     */
    private void updateCrashlyticsCreativeIds() {
        if (crashlyticsReportingEnabled) {
            final StringBuilder ids = new StringBuilder();
            final String key = "ACTIVE_CREATIVE_IDS";
            final int length = activeCreativeIds.size();
            for (int i = 0; i < length; i++) {
                ids.append(activeCreativeIds.get(i));
                if (i < length - 1) {
                    ids.append(", ");
                }
            }
            try {
                final Class<?> crashlyticsClass = Class.forName("com.crashlytics.android.Crashlytics");
                final Method method = crashlyticsClass.getMethod("setString", String.class, String.class);
                method.invoke(null, key, ids.toString());
            } catch (Exception e) {}
        }
    }

    private boolean supportsMultipleWindows() {
        return multipleWindowsSupported;
    }

    /**
     * Only changes are sent. Without a viewportTracker the stored state is not updated either.
     */
    private void setVisibleState(boolean state) {
        if (viewportTracker != null) {
            if (defaultVisibilityState != state) {
                viewportTracker.notifyVisibilityChanged(state);
                defaultVisibilityState = state;
            }
        }
    }

    /**
     * The base URL comes from the SDK's supplemental configuration on a background task; the
     * loaders pass it to loadDataWithBaseURL. initialized is set only after the layout setup and
     * before the pending request is replayed.
     */
    private void initializeWithSdk(final Context context) {
        new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<String>() {
            @Override
            public String compute() {
                return VerveAdSDK.or8sd(context).getSuppDataConfig().getBaseUrl();
            }

            @Override
            public void onResult(@Nullable String result) {
                AdView.this.baseUrl = result;
                initializeLayout();
                addDebugLabel(context);
                startIfActive(context);
                initialized = true;
                loadPendingRequest();
            }
        });
    }

    /**
     * Notifiers are compared by identity, so adding the same one twice keeps one entry.
     */
    void addClickListener(AdClickNotifier clickListener) {
        for (WeakReference<AdClickNotifier> reference : adClickNotifiers) {
            if (reference.get() == clickListener) {
                return;
            }
        }
        adClickNotifiers.add(new WeakReference<AdClickNotifier>(clickListener));
    }

    /**
     * The pending keyword goes into the URL before the pending request is sent. A keyword set
     * without a request stays stored.
     */
    private void loadPendingRequest() {
        if (pendingAdRequest != null) {
            if (!TextUtils.isEmpty(pendingKeyword)) {
                setAdKeyword(pendingKeyword);
                pendingKeyword = null;
            }
            requestAd(pendingAdRequest, pendingAdRequestFlag);
        }
    }

    /**
     * Failures, such as the SDK not being available, are ignored.
     */
    protected void unregisterFromSdk() {
        String activityName = getActivityName();
        if (!TextUtils.isEmpty(activityName)) {
            try {
                VerveAdSDK.instance().unregisterAdView(activityName);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Splash and interstitial views, and views with manual lifecycle, are never registered. paused
     * becomes true when this activity is not the SDK's current one. Any exception leaves paused
     * and activityName unchanged.
     */
    private void registerWithSdk(Context context){
        if (this instanceof SplashAdView || this instanceof InterstitialAdView) {
            return;
        }

        if (!autoLifecycleHandling) {
            return;
        }

        try {
            final VerveAdSDK instance = VerveAdSDK.instance();
            paused = !((Activity)context).getClass().getName().equalsIgnoreCase(instance.getCurrentActivityName());

            activityName = context.getClass().getName();
            instance.registerAdView(this);
        } catch (Exception e) {
        }
    }

    /**
     * Resetting the flag lets the next global layout add the scroll listener again after a
     * reattach.
     */
    @SuppressLint ("NewApi")
    private void removeLayoutListeners() {
        ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(globalLayoutListener);
        observer.removeOnScrollChangedListener(scrollChangedListener);
        scrollListenerAdded = false;
    }

    /**
     * Starts the visibility handler, if it is not running yet.
     *
     * @param force if {@code false}, or for splash and interstitial views, the handler is started only if the ad has visibility subscribers
     */
    private void startVisibilityHandler(boolean force) {
        // Nothing starts without visibility subscribers unless forced, and interstitial and splash
        // views ignore force. An existing handler that is already running is left alone, so
        // repeated calls never stack timers.
        if(this instanceof InterstitialAdView || this instanceof SplashAdView || !force) {
            if (viewportTracker == null || viewportTracker.getVisibilitySubscriberCount() <= 0) {
                return;
            }
        }
        if (visibilityHandler == null) {
            visibilityHandler = new VisibilityHandler();
            visibilityHandler.repeatDelayed(1000);
        } else if (!visibilityHandler.isRunning()) {
            visibilityHandler.repeatDelayed(1000);
        }
    }

    /**
     * Checks how much of the view is visible: closes an expanded or resized creative when less than 90% is visible,
     * otherwise reports the view visible when more than 50% of it is shown.
     */
    private void updateVisibility() {
        // Visible percentage per axis is 100 − hidden / size × 100, where hidden height = height +
        // top − bottom. With height 200 and a visible rect from top 50 to bottom 200, 50 px are
        // hidden and 75% is visible. Expanded or resized creatives close below 90% on either axis.
        // Otherwise, with subscribers, more than 50% on both axes on a VISIBLE view reports
        // visible; below that, hidden.
        synchronized (this) {
            if (paused) {
                return;
            }
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            int top = rect.top;
            int bottom = rect.bottom;
            int right = rect.right;
            int left = rect.left;
            int width = getWidth();
            int height = getHeight();
            double hiddenHeight = height + top - bottom;
            int visibleHeightPercent = (int) (100.0 - hiddenHeight / height * 100.0);
            double hiddenWidth = width + left - right;
            int visibleWidthPercent = (int) (100.0 - hiddenWidth / width * 100.0);
            // An edge of the visible rect beyond the view's size counts that axis as not visible.
            if (top > height || bottom > height) {
                visibleHeightPercent = 0;
            }
            if (right > width || left > width) {
                visibleWidthPercent = 0;
            }
            if (isMraidExpanded()) {
                if (visibleWidthPercent < 90 || visibleHeightPercent < 90) {
                    mraidBridge.close();
                    stopVisibilityLooper();
                }
            } else if (viewportTracker != null && viewportTracker.getVisibilitySubscriberCount() > 0L) {
                boolean visible = getVisibility() == View.VISIBLE;
                if (visibleWidthPercent > 50 && visibleHeightPercent > 50) {
                    if (visible) {
                        setVisibleState(true);
                    }
                } else {
                    setVisibleState(false);
                }
            }
        }
    }

    /**
     * Sends the view's own visibility to the controller, since the last pause may have sent GONE.
     */
    private void syncVisibilityState() {
        dispatchVisibility(getVisibility());
    }

    /**
     * Closes any resize first, then stops polling, which stopVisibilityLooper still skips while
     * the creative is expanded.
     */
    void cleanupExpansion() {
        if (expandContainer != null) {
            restoreFromResize();
        }
        stopVisibilityLooper();
    }

    /**
     * The tracker gets the new scroll data before the controller is asked to update the creative.
     */
    private void reportScrollableState(Point scrollPosition, Size viewSize, Size contentSize, Point scrollOffset, Point adViewOrigin, Size adViewSize) {
        if (viewportTracker != null) {
            viewportTracker.updateScrollData(scrollPosition, viewSize, contentSize, scrollOffset, adViewOrigin, adViewSize, viewInsideAd);
        }
        if (mraidBridge != null) {
            mraidBridge.requestUpdate();
        }
    }

    /**
     * Undoes the auto-hide applied by notifyNoAdReturned or notifyAdError once a page loads.
     */
    @SuppressLint ("NewApi")
    protected void handlePageFinished() {
        if (isAutoHide()) {
            setVisibility(View.VISIBLE);
            dispatchVisibility(View.VISIBLE);
        }
        if (adListener != null) {
            adListener.onAdPageFinished();
        }
    }

    /**
     * The request is cleared before the state check, so even a refused result ends the request in
     * flight.
     */
    protected void notifyNoAdReturned(final AdResponse response) {
        clearCurrentRequest();
        if (!checkAdAllowed(adListener)) {
            return;
        }
        if (isAutoHide()) {
            setVisibility(GONE);
            dispatchVisibility(View.GONE);
        }
        if (adListener != null) {
            adListener.onNoAdReturned(response);
        }
    }

    protected void notifyAdError(final AdError error) {
        clearCurrentRequest();
        if (!checkAdAllowed(adListener)) {
            return;
        }
        if (isAutoHide()) {
            setVisibility(GONE);
            dispatchVisibility(View.GONE);
        }
        if (adListener != null) {
            adListener.onAdError(error);
        }
    }

    /**
     * Renders before notifying the listener, so onAdLoaded sees the new ad already in place, or
     * stored if the view is detached.
     */
    protected void notifyAdLoaded(final AdResponse response) {
        clearCurrentRequest();
        if (!checkAdAllowed(adListener)) {
            return;
        }
        final Ad ad = response.getAd();
        handleAdReceived(ad);
        if (adListener != null) {
            adListener.onAdLoaded(response);
        }
    }

    private void clearCurrentRequest() {
        this.currentAdRequest = null;
    }

    /**
     * Throws IllegalStateException when the API has no base URL. Any earlier request is cancelled,
     * so only the newest one delivers a result. The view's size, mode and listing settings are
     * written into the request, and admin mode is enabled only with a non-empty custom query.
     */
    private void performAdRequest(final AdRequest adRequest, final boolean admin) {
        if (!checkAdAllowed(adListener)) {
            return;
        }
        if (adApi.getBaseAdUrl() == null) {
            throw new IllegalStateException("The base URL needs to be set first");
        }
        cancelAdRequest();
        this.currentAdRequest = adRequest;
        this.lastAdRequest = adRequest;
        this.adPosition = lastAdRequest.getPosition();
        adminMode = admin;
        adRequest.setAdSize(adSize);
        adRequest.setFullscreenAdSize(fullscreenSize);
        adRequest.setSplash(fullscreenMode);
        adRequest.setInterstitial(interstitial);
        adRequest.setListing(listingMode);
        adRequest.setAdminModeEnabled(admin && !TextUtils.isEmpty(customQuery));
        adRequest.setCustomQuery(customQuery);
        adApi.requestAd(adRequest, new AdListenerForwarder());
    }

    private String nullToEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * The template depends on adSize and listing mode. Image URL, alternate text and tracking URL
     * are HTML-encoded into their placeholders, with null alt text replaced by an empty string.
     */
    private void loadTrackingBanner(Ad ad) {
        String data;
        switch (adSize) {
            case TABLET_BANNER:
                data = TemplateLoader.loadTrackingTemplateNoMargin(getContext(), listingMode);
                break;
            case MEDIUM_RECTANGLE:
                data = TemplateLoader.loadRectTrackingTemplate(getContext(), listingMode);
                break;
            default:
                data = TemplateLoader.loadTrackingTemplate(getContext(), listingMode);
                break;
        }
        data = data.replace("###PHOTO###", TextUtils.htmlEncode(ad.getBannerImageUrl().toString())).replace("###TEXT###", TextUtils.htmlEncode(nullToEmpty(ad.getAlternateText()))).replace("###TRACKING###", TextUtils.htmlEncode(ad.getTrackingUrl().toString()));
        final MraidWebView webView = getWebView();
        webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", baseUrl);
    }

    /**
     * Same templates and encoding as loadTrackingBanner, without the tracking placeholder.
     */
    private void loadImageBanner(Ad ad) {
        String data;
        switch (adSize) {
            case TABLET_BANNER:
                data = TemplateLoader.loadRegularTemplateNoMargin(getContext(), listingMode);
                break;
            case MEDIUM_RECTANGLE:
                data = TemplateLoader.loadRectRegularTemplate(getContext(), listingMode);
                break;
            default:
                data = TemplateLoader.loadRegularTemplate(getContext(), listingMode);
                break;
        }
        data = data.replace("###PHOTO###", TextUtils.htmlEncode(ad.getBannerImageUrl().toString())).replace("###TEXT###", TextUtils.htmlEncode(nullToEmpty(ad.getAlternateText())));
        final MraidWebView webView = getWebView();
        webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", baseUrl);
    }

    /**
     * A response containing "</html>" is loaded as a full document. Anything else is wrapped in a
     * template chosen by fullscreenSize for fullscreen views, or by adSize otherwise, and inserted
     * unencoded.
     */
    private void loadRawResponse(final Ad ad) {
        String data = ad.getRawResponse().contains("</html>")? ad.getRawResponse() : "";
        if (!ad.getRawResponse().contains("</html>")) {
            if (isFullscreen()) {
                switch (fullscreenSize) {
                    case TABLET:
                        data = TemplateLoader.loadFullscreenRawTemplateNoMargin(getContext());
                        break;
                    default:
                        data = TemplateLoader.loadFullscreenTemplate(getContext());
                        break;
                }
            } else {
                switch (adSize) {
                    case TABLET_BANNER:
                        data = TemplateLoader.loadRawTemplateNoMargin(getContext(), listingMode);
                        break;
                    case MEDIUM_RECTANGLE:
                        data = TemplateLoader.loadRectRawTemplate(getContext(), listingMode);
                        break;
                    default:
                        data = TemplateLoader.loadRawTemplate(getContext(), listingMode);
                        break;
                }
            }
            data = data.replace("###RAW###", ad.getRawResponse());
        }
        final MraidWebView webView = getWebView();
        webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", baseUrl);
    }

    /**
     * Builds the data for the environment script. This contains various information about the app
     * hosting an AdView.
     *
     * @return The script code to be injected into the AdView.
     */
    private String buildEnvironmentScript() {
        // Produces "var vrvenv={...};" with app name, admin flag, scheme, SDK version, optional
        // location and ad position. A missing app_name resource gives "unknown", accuracy is −1
        // when the location has none, and listing or inline requests override the position name. A
        // JSONException yields an empty script.
        JSONObject json = new JSONObject();
        try {
            String appName = "unknown";
            try {
                appName = getContext().getResources().getString(getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName()));
            } catch (Exception ignored) {
            }
            json.put("appname", appName);
            json.put("admin", adminMode);
            json.put("scheme", nullToEmpty(scheme));
            json.put("alv", VerveAdSDK.sdkVersion());
            Location location = null;
            if (lastAdRequest != null) {
                location = lastAdRequest.getLocation();
            }
            if (location != null) {
                JSONObject locationJson = new JSONObject();
                locationJson.put("timestamp", location.getTime());
                double accuracy = location.hasAccuracy() ? location.getAccuracy() : -1.0;
                locationJson.put("acc", accuracy);
                locationJson.put("lat", location.getLatitude());
                locationJson.put("lon", location.getLongitude());
                locationJson.put("overridden", lastAdRequest.isLocationOverridden() ? 1 : 0);
                json.put("loc", locationJson);
            }
            if (lastAdRequest != null) {
                JSONObject detail = new JSONObject();
                String position = lastAdRequest.getPosition().getName();
                if ( lastAdRequest.isListing() ) {
                    position = AdPosition.LISTING.getName();
                } else if ( lastAdRequest.isInline() ) {
                    position = AdPosition.INLINE.getName();
                }

                if (TextUtils.isEmpty(position)) {
                    position = "unknown";
                }

                detail.put("position", position);
                json.put("adview", detail);
            }
            return String.format(Locale.ENGLISH, "var vrvenv=%s;", json.toString());
        } catch (JSONException ignored) {
        }
        return "";
    }

    private boolean openExternalBrowserLink(String clickthroughUrl) {
        clickthroughUrl = clickthroughUrl.replace("http://app.sdk.example/", "")
            .replace("https://app.sdk.example/", "")
            .replace(baseUrl, "");
        boolean cleartextAllowed = DeviceUtils.isCleartextTrafficAllowed();
        if (!clickthroughUrl.startsWith("http://") && !clickthroughUrl.startsWith("https://")) {
            clickthroughUrl = (cleartextAllowed ? "http://" : "https://") + clickthroughUrl;
        }
        if (!cleartextAllowed && clickthroughUrl.startsWith("http://")) {
            clickthroughUrl = "https://" + clickthroughUrl.substring("http://".length());
        }
        String contract = "#vrvextbrowser=yes";
        boolean executeExternal = clickthroughUrl.toLowerCase(Locale.US).contains(contract);
        if (executeExternal) {
            clickthroughUrl = clickthroughUrl.replace(contract, "");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(clickthroughUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                Context context = getContext();
                context.startActivity(intent);
                onLeaveApplication();
                return true;
            } catch (ActivityNotFoundException ignored) {
                return false;
            }
        }
        return false;
    }

    public void onLeaveApplication() {
        if (leaveAppListener != null) {
            leaveAppListener.onLeaveApplication();
        }
    }

    /**
     * Turning transparency off restores the background saved at initialization, or keeps the
     * current one if there was none.
     */
    private void setBackgroundTransparency(boolean transparent) {
        if (transparent) {
            this.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (originalBackground != null) {
                setBackground(originalBackground);
            }
        }
        backgroundTransparent = transparent;
    }

    String getActivityName() {
        return activityName;
    }

    /**
     * Each layout first makes sure the scroll listener is registered, then runs LayoutListener and
     * GlobalLayoutListener in array order.
     */
    private class GlobalLayoutForwarder implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            registerScrollChangedListener();
            for (final ViewTreeObserver.OnGlobalLayoutListener l : layoutListeners) {
                l.onGlobalLayout();
            }
        }
    }

    /**
     * Before a controller exists, visibility changes are dropped.
     */
    private void dispatchVisibility(int visibility) {
        if (mraidBridge == null) {
            return;
        }
        mraidBridge.onWindowVisibility(visibility);
    }

    /**
     * Only the first save is kept, so a resize followed by expand still restores the original
     * background, not the transparent one.
     */
    @SuppressLint ("NewApi")
    private void makeBackgroundTransparent() {
        final Drawable background = getBackground();
        if ((background == null) || (background.getConstantState() == null)) {
            return;
        }
        if (savedBackground == null) {
            savedBackground = background.getConstantState().newDrawable();
            setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * The flag prevents a second registration on each layout pass; removeLayoutListeners clears
     * it.
     */
    private void registerScrollChangedListener() {
        if (scrollListenerAdded) {
            return;
        }
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        scrollListenerAdded = true;
    }

    private class MraidListenerForwarder implements MRAIDListener {
        @Override
        public void onClose(MRAIDState oldState) {
            if (AdView.this.mraidListener != null) {
                AdView.this.mraidListener.onClose(oldState);
            }
        }

        @Override
        public void onStateChange(MRAIDState newState) {
            if (AdView.this.mraidListener != null) {
                AdView.this.mraidListener.onStateChange(newState);
            }
        }
    }

    /**
     * Routes API results into the notify methods. Page-finished events come from the web view
     * client instead, so this one is left empty.
     */
    private class AdListenerForwarder implements AdListener {
        @Override
        public void onAdError(AdError error) {
            notifyAdError(error);
        }

        @Override
        public void onAdLoaded(AdResponse adResponse) {
            notifyAdLoaded(adResponse);
        }

        @Override
        public void onNoAdReturned(AdResponse adResponse) {
            notifyNoAdReturned(adResponse);
        }

        @Override
        public void onAdPageFinished() {
        }
    }

    /**
     * Forwards onScroll to each listener in insertion order; scroll-state changes are not
     * forwarded.
     */
    private static class ScrollListenerChain implements AbsListView.OnScrollListener {
        private final List<AbsListView.OnScrollListener> listeners = new ArrayList<AbsListView.OnScrollListener>();

        public void addListener(AbsListView.OnScrollListener listener) {
            listeners.add(listener);
        }

        public void removeListener(AbsListView.OnScrollListener listener) {
            if(listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            for (AbsListView.OnScrollListener l : listeners) {
                l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    /**
     * Tracks scrolling inside {@link ScrollView}, {@link HorizontalScrollView} or {@link WebView}
     */
    public class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

        /**
         * When relative is true the offset sent is the change since the previous callback;
         * otherwise it is the absolute scroll position.
         */
        boolean relative = false;

        private final WeakReference<View> targetRef;

        int lastScrollX = 0;
        int lastScrollY = 0;

        public ScrollChangedListener(View scrollContainer, boolean deltaMode) {
            relative = deltaMode;
            this.targetRef = new WeakReference<View>(scrollContainer);

            lastScrollX = scrollContainer.getScrollX();
            lastScrollY = scrollContainer.getScrollY();
        }

        @Override
        public void onScrollChanged() {
            // A collected container is ignored. The cast below holds because all containers
            // tracked here (ScrollView, HorizontalScrollView, WebView) are ViewGroups.
            if(targetRef == null || targetRef.get() == null) {
                return;
            }
            View view = targetRef.get();
            if(view == null) {
                return;
            }
            int scrollX = view.getScrollX();
            int scrollY = view.getScrollY();

            Size contentSize = measureContent((ViewGroup)view);
            Point scrollOffset;
            // With a previous scrollY of 100 and a current one of 160, a 60 px delta is converted
            // to dp and the baseline moves to 160.
            if(relative) {
                int offsetX = scrollX - lastScrollX;
                int offsetY = scrollY - lastScrollY;
                lastScrollX = scrollX;
                lastScrollY = scrollY;
                scrollOffset = new Point(DeviceUtils.pixelsToDp(getContext(), offsetX), DeviceUtils.pixelsToDp(getContext(), offsetY));
            } else {
                scrollOffset = new Point(DeviceUtils.pixelsToDp(getContext(), scrollX), DeviceUtils.pixelsToDp(getContext(), scrollY));
            }

            reportScrollableState(
                    new Point(DeviceUtils.pixelsToDp(getContext(), (int)view.getX()), DeviceUtils.pixelsToDp(getContext(), (int)view.getY())),
                    new Size(DeviceUtils.pixelsToDp(getContext(), view.getWidth()), DeviceUtils.pixelsToDp(getContext(), view.getHeight())),
                    contentSize,
                    scrollOffset,
                    getAdViewOrigin(),
                    getAdViewSize());
        }
    }

    /**
     * Scroll tracker for {@link ListView} and {@link GridView} instances
     */
    public class ListScrollTracker implements AbsListView.OnScrollListener {
        /**
         * List children are recycled, so there is no scroll position to read. Instead it keeps the
         * top of a child near the middle between callbacks and adds the opposite of its drift: a
         * top moving from 300 to 260 adds 40 px. If that child is recycled or changes position,
         * the anchor is dropped, the movement until the next anchor is not counted, and the offset
         * only accumulates, never resets.
         */
        private int scrollOffset = 0;
        private View anchorView;
        private int anchorTop;
        private int anchorPosition;

        private void updateAnchor(AbsListView view) {
            if(view.getChildCount() > 0) {
                anchorView = findCenterChild(view);
                anchorTop = anchorView.getTop();
                anchorPosition = view.getPositionForView(anchorView);
            }
        }

        private View findCenterChild(AbsListView view) {
            // Picks index childCount / 2: 5 children give index 2, 4 children also give index 2.
            return view.getChildAt(view.getChildCount() / 2);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                if(anchorView == null) {
                    updateAnchor(view);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(anchorView == null) {
                updateAnchor(view);
            }
            else {
                //check if the anchor is still in place
                boolean anchorInUse = anchorView.getParent() == view && view.getPositionForView(anchorView) == anchorPosition;

                if(anchorInUse) {
                    float offset = anchorView.getTop() - anchorTop;
                    float newOffset = offset * -1; //reverse the drift
                    scrollOffset += newOffset;
                    reportScrollableState(
                            new Point(DeviceUtils.pixelsToDp(getContext(), (int)view.getX()), DeviceUtils.pixelsToDp(getContext(), (int)view.getY())),
                            new Size(DeviceUtils.pixelsToDp(getContext(), view.getWidth()), DeviceUtils.pixelsToDp(getContext(), view.getHeight())),
                            measureContent((ViewGroup)view),
                            new Point(0, DeviceUtils.pixelsToDp(getContext(), scrollOffset)),
                            getAdViewOrigin(),
                            getAdViewSize());

                    updateAnchor(view);
                }
                else {
                    anchorView = null;
                }
            }
        }
    }

    /**
     * Scroll tracker for {@link RecyclerView} instances
     */
    private class RecyclerScrollTracker extends RecyclerView.OnScrollListener {

        /**
         * Adds up dx and dy, clamping each total at zero: +50 then −80 gives 0, not −30. Totals
         * start at zero when the tracker is created, so a list already scrolled at that moment is
         * measured from there.
         */
        private int totalScrollX = 0;
        private int totalScrollY = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            totalScrollX += dx;
            totalScrollY += dy;
            if(totalScrollX < 0) {
                totalScrollX = 0;
            }
            if(totalScrollY < 0) {
                totalScrollY = 0;
            }

            reportScrollableState(
                    new Point(DeviceUtils.pixelsToDp(getContext(), (int)recyclerView.getX()), DeviceUtils.pixelsToDp(getContext(), (int)recyclerView.getY())),
                    new Size(DeviceUtils.pixelsToDp(getContext(), recyclerView.getWidth()), DeviceUtils.pixelsToDp(getContext(), recyclerView.getHeight())),
                    measureContent(recyclerView),
                    new Point(DeviceUtils.pixelsToDp(getContext(), totalScrollX), DeviceUtils.pixelsToDp(getContext(), totalScrollY)),
                    getAdViewOrigin(),
                    getAdViewSize());
        }
    }

    /**
     * Each time the handler runs, it calls updateVisibility; startVisibilityHandler schedules it
     * with a delay of 1000.
     */
    private class VisibilityHandler extends VerveHandler {
        @Override
        public void execute() {
            AdView.this.updateVisibility();
        }
    }
}
