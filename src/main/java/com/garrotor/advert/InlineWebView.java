package com.garrotor.advert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrotor.advert.internal.AdEventBridge;
import com.garrotor.advert.internal.DeviceUtils;

import java.lang.ref.WeakReference;

/**
 * A view that extends a regular webview by loading an inline ad with the HTML that is passed in by
 * {@link InlineWebView#loadDataWithBaseURL(String, String, String, String, String)}.
 */
class InlineWebView extends WebView {

    /**
     * Held weakly so this view does not keep the outer web view alive.
     */
    private WeakReference<VerveWebView> verveWebViewRef;
    private AdResizeHandler inlineController;
    private FrameLayout adContainer;
    private InlineAdView inlineAdView;
    private VerveWebViewLoadedListener loadedListener;
    private AdClickedListener clickListener;
    private AdListener adListener;
    private boolean loaded = false;
    /**
     * Used by injectInlineHtml to pick the split point, so it must be set before loading.
     */
    private int adHeight = 50;
    private String keyword = "adsdkexample";
    private Category category = Category.HOME_PAGE;
    private boolean expanded = false;
    private boolean scrollable = false;
    private SizeChangeListener sizeListener;

    public interface SizeChangeListener {
        void onWebViewSizeChanged(int parentWidth, int parentHeight, int oldParentWidth, int oldParentHeight);
    }


    public InlineWebView(Context context) {
        super(context);
        initSettings();
    }

    /**
     * Initializes the general webview settings.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings webSettings = getSettings();

        // Needed for the injected position script and the bridge calls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
    }

    /**
     * Creates the inline ad starting the request after setting the parameter previously set by
     * {@link #setKeyword(String)} and {@link #setAdHeight(int)}
     */
    private void createInlineAd() {
        // Inflated without a parent and then added to this view's parent, which must be a
        // RelativeLayout. Requires inlineController, which addBridge creates only when the inline
        // fragment asset was read.
        adContainer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.rectangle_adview_inline, null);
        inlineAdView = (InlineAdView) adContainer.findViewById(R.id.adview_rectangle);
        inlineAdView.setAdKeyword(keyword);
        // Starts invisible; once the ad loads, the resize handler enables it.
        inlineAdView.setVisibility(INVISIBLE);
        inlineAdView.setOnInlineAdLoadedListener(new InlineAdView.OnInlineAdLoadedListener() {
            @Override
            public void onInlineAdLoaded() {
                inlineController.enableAd();
            }
        });
        inlineAdView.setAdResizeCallback(inlineController);
        inlineAdView.setListeners(clickListener, adListener);
        if (verveWebViewRef != null && verveWebViewRef.get() != null) {
            inlineAdView.setViewInteraction(verveWebViewRef.get());
        }

        // move the ad container whenever its offset changes
        inlineController.setOffsetListener(new AdResizeHandler.OffsetListener() {
            @Override
            public void onOffsetChanged(final int x, final int y, final boolean animate) {
                // Posted so the container moves on its UI thread, whatever thread reports the
                // offset.
                adContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (animate) {
                            adContainer.animate().x(x).y(y);
                        } else {
                            adContainer.setX(x);
                            adContainer.setY(y);
                        }
                    }
                });
            }
        });

        RelativeLayout.LayoutParams adContainerParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout) getParent()).addView(adContainer, adContainerParams);

        // A reset from the resize handler requests a fresh inline ad with the current category.
        inlineController.setResetCallback(new AdResizeHandler.ResetCallback() {
            @Override
            public void onReset() {
                requestInlineAd();
            }
        });

        requestInlineAd();
    }

    /**
     * Makes a request to the server for the inline ad.
     */
    private void requestInlineAd() {
        AdRequest request = new AdRequest();
        request.setCategory(category);
        request.setInline(true);
        inlineAdView.requestAd(request);
    }

    /**
     * When the webview is detached from the window and is not going to be used anymore the bridge
     * must be released.
     */
    private void releaseBridge() {
        // Repeated calls do nothing once inlineController is null.
        if (inlineController != null) {
            inlineController.clearCallbacks();
            // remove the javascript bridge so we make sure javascript can't call any methods on the object
            removeJavascriptInterface("MiddleAdAndroidBridge");
            //remove bridge events
            sizeListener = null;
            inlineController = null;
        }
    }

    @Override
    public void destroy() {
        releaseBridge();

        // adContainer is set together with inlineAdView in createInlineAd, so it is non-null here.
        if (inlineAdView != null) {
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            parent.removeView(adContainer);
        }

        // The bridge is released before the web view itself is destroyed.
        super.destroy();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * Initiates loading up the html inside a webview as well as adding the inline ad.
     * <p/>
     * NOTE: Please call this method in the order shown: first {@link #setAdHeight(int)}, then {@link
     * #setKeyword(String)}, then this method.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Injection runs before the load and also registers the JavaScript bridge, so the
        // interface exists when the page loads.
        String htmlWithUnit = injectInlineHtml(data);

        // this finds out when a page has finished loading
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);

                // Progress can reach 100 more than once. loaded is set each time, but the ad is
                // created only once.
                if (progress >= 100) {
                    loaded = true;

                    // return if we already have an inline ad created so we only do this once
                    if (inlineAdView != null) {
                        return;
                    }

                    createInlineAd();

                    // The listener is notified only on the load that created the ad.
                    if (loadedListener != null) {
                        loadedListener.onVerveWebViewInternalLoaded();
                    }
                }
            }
        });

        super.loadDataWithBaseURL(baseUrl, htmlWithUnit, mimeType, encoding, historyUrl);
    }

    @Override
    protected void onSizeChanged(int parentWidth, int parentHeight, int oldParentWidth, int oldParentHeight) {
        super.onSizeChanged(parentWidth, parentHeight, oldParentWidth, oldParentHeight);

        if (sizeListener != null) {
            sizeListener.onWebViewSizeChanged(parentWidth, parentHeight, oldParentWidth, oldParentHeight);
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public FrameLayout getAdContainer() {
        return adContainer;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public String getKeyword() {
        return keyword;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Adds the javascript bridge for interaction between the inline adview/webview/ad javascript.
     */
    @SuppressLint("AddJavascriptInterface")
    private void addBridge(boolean canExpand) {
        boolean scrollable = isScrollable();
        // Reuse the existing handler so the ad and its offset listener stay wired to it.
        if (inlineController == null) {
            inlineController = new AdResizeHandler(this, canExpand, scrollable);
        }

        AdEventBridge bridgeObject = new AdEventBridge(inlineController);
        addJavascriptInterface(bridgeObject, "MiddleAdAndroidBridge");
        sizeListener = inlineController;
    }

    void setVerveWebView(VerveWebView verveWebView) {
        verveWebViewRef = new WeakReference<VerveWebView>(verveWebView);
    }

    public InlineAdView getInlineAdView() {
        return inlineAdView;
    }

    /**
     * Inserts the inline ad html fragment at the location where the content of the fragment
     * will be displayed between 2 text blocks.
     */
    private String injectInlineHtml(String adHtml) {
        String inlineAdHtml = DeviceUtils.readAssetFile(getContext(), "v2_story_inline_fragment_internal.html");

        // Center the div on the page unless on a tablet or in landscape
        if (!TextUtils.isEmpty(inlineAdHtml) && !TextUtils.isEmpty(adHtml)) {
            if (!DeviceUtils.isTablet(getContext()) && !DeviceUtils.isLandscape(getContext())) {
                // Replaces the first style attribute of a div in the fragment with centering
                // margins. For example, <div id="a" style='x'> becomes <div id="a"
                // style="margin-left: auto; margin-right: auto;">.
                inlineAdHtml = inlineAdHtml.replaceFirst("(<div.*style\\s*=\\s*)['\"].*['\"]",
                        "$1" + "\"margin-left: auto; margin-right: auto;\"");
            }
        }

        // Find the index in the html to insert the ad
        HtmlSplitter adPositionFinder = new HtmlSplitter(adHtml);
        // -1 means no split point was found, and the html is left without the fragment.
        int indexToAddAd = adPositionFinder.findSplitOffset(adHeight);
        if (indexToAddAd != -1) {
            StringBuilder stringBuilder = new StringBuilder(adHtml);

            // A missing fragment inserts nothing.
            stringBuilder.insert(indexToAddAd, inlineAdHtml != null ? inlineAdHtml : "");
            adHtml = stringBuilder.toString();
        }

        // only modify page if we have ad html to insert
        if (!TextUtils.isEmpty(inlineAdHtml)) {

            // add in our javascript hooks and populate the body onload with the correct values
            String jsScript = "<script type=\"text/javascript\" src=\"file:///android_asset/v2_detect_ad_pos_script_internal.js\"></script>";
            // Only literal "<head>" and "<body>" tags without attributes are matched. The body tag
            // becomes <body onLoad="bodyOnLoad(true)">.
            adHtml = adHtml.replace("<head>", "<head>\n" + jsScript);

            String onLoadOptions = String.format("<body onLoad=\"bodyOnLoad(%s)\">",
                    true);
            adHtml = adHtml.replace("<body>", onLoadOptions);

            // Reads expanded at this moment, so setExpanded must be called before loading.
            addBridge(expanded);
        }

        return adHtml;
    }

    public void setLoadedListener(VerveWebViewLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    public void setClickListener(AdClickedListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    interface VerveWebViewLoadedListener {
        void onVerveWebViewInternalLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Sets the ad height used to find where the ad is inserted into the html.
     */
    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }


    /**
     * Sets the ad keyword for the inline ad request
     */
    public void setKeyword(String keyword) {

        // Read when the page finishes loading and the inline ad is created, so it must be set
        // before then.
        this.keyword = keyword;
    }

    /**
     * Sets whether the webview can be expanded as a result of a javascript call or not
     */
    public void setExpanded(boolean canExpanded) {
        this.expanded = canExpanded;
    }

    /**
     * Sets the content category used for the inline ad request.
     */
    public void setCategory(Category category) {
        // Read on every request, including the ones triggered by a reset.
        this.category = category;
    }

    public void attachScrollListener(VerveWebView verveWebView) {
        if (inlineAdView != null) {
            // Only attaches once the inline ad exists, so calling before the page has loaded does
            // nothing.
            verveWebView.setScrollListener(inlineController);
        }
    }
}
