package com.garrotor.advert;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * The Class VerveWebView.
 */
public class VerveWebView extends ScrollView implements InlineWebView.VerveWebViewLoadedListener {

    /**
     * This ScrollView wraps an InlineWebView inside a RelativeLayout. The inner view is replaced
     * whenever content is loaded a second time.
     */
    private InlineWebView webView;

    /**
     * This holds the last size seen while no scroll listener was set, and is 0 until the first
     * onSizeChanged. It is not updated once a listener exists.
     */
    private int lastWidth, lastHeight;
    private OnVerveWebViewScrollListener scrollListener;


    /**
     * Instantiates a new verve WebView.
     *
     * @param context the context
     */
    public VerveWebView(Context context) {
        super(context);
        webView = new InlineWebView(context);
        setupLayout();
    }

    public VerveWebView(Context context, AttributeSet set) {
        super(context, set);
        webView = new InlineWebView(context);
        setupLayout();
    }

    public VerveWebView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        webView = new InlineWebView(context);
        setupLayout();
    }

    /**
     * Setup layout.
     */
    private void setupLayout() {
        final LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(webView, params);
        addView(layout, params);

        // This gives the inner view a back reference. It must be repeated for every replacement
        // view.
        webView.setVerveWebView(this);
    }

    /**
     * Replace webView with a local copy.
     */
    private void replaceWebView() {
        // Only keyword, expanded, category, ad height and scrollable are copied to the new view.
        InlineWebView copy = new InlineWebView(getContext());
        copy.setKeyword(webView.getKeyword());
        copy.setExpanded(webView.isExpanded());
        copy.setCategory(webView.getCategory());
        copy.setAdHeight(webView.getAdHeight());
        copy.setScrollable(webView.isScrollable());
        // This detaches the old view. The caller must run setupLayout afterwards, or the new view
        // never enters the hierarchy.
        removeAllViews();
        this.webView = copy;
    }

    /**
     * Gets the web view.
     *
     * @return the web view
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Sets the data with base url.
     *
     * @param baseUrl  the base url
     * @param data     the data
     * @param mimeType the mime type
     * @param encoding the encoding
     * @param historyUrl the history url
     */
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // A view that has already loaded content is swapped for a fresh copy before the next load.
        if (webView.isLoaded()) {
            replaceWebView();
            setupLayout();
        }
        // The listener is set on every load, because the view may have just been replaced.
        webView.setLoadedListener(this);
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null)
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        /*  This call is called by the android view system. Hence, we don't have much control of when it's called.
            If the scrollListener is not ready at this point, the onSizeChanged event is essentially lost. We need
            to cache the width and height and make sure that the onVerveWebViewSizeChanged is called as soon as the
            scrollListener is added.
        */
        if (scrollListener != null)
            scrollListener.onVerveWebViewSizeChanged(this, w, h, oldw, oldh);
        else {
            lastWidth = w;
            lastHeight = h;
        }
    }

    @Override
    public void onVerveWebViewInternalLoaded() {
        // The scroll listener is attached only after the inner view reports it has loaded.
        webView.attachScrollListener(this);
    }


    /**
     * Sets the ad category.
     *
     * @param category the category
     */
    public void setAdCategory(Category category) {
        webView.setCategory(category);
    }

    /**
     * Sets the ad clicked listener.
     *
     * @param listener the new ad clicked listener
     */
    public void setAdClickedListener(AdClickedListener listener) {
        webView.setClickListener(listener);
    }

    /**
     * Sets the ad keyword.
     *
     * @param keyword the new ad keyword
     */
    public void setAdKeyword(String keyword) {
        webView.setKeyword(keyword);
    }

    /**
     * Sets the ad listener.
     *
     * @param listener the new ad listener
     */
    public void setAdListener(AdListener listener) {
        webView.setAdListener(listener);
    }

    /**
     * Sets the ad view location percentage. Values outside 0 to 100 are ignored.
     *
     * @param percentage the new ad view location percentage
     */
    public void setAdViewLocationPercentage(int percentage) {
        // Values outside 0..100 keep the previous ad height.
        if (percentage >= 0 && percentage <= 100)
            webView.setAdHeight(percentage);
    }

    /**
     * Sets whether the ad should be animated.
     *
     * @param doAnimate the new doAnimate
     */
    public void setDoAnimate(boolean doAnimate) {
        // This sets the inner view's expanded flag.
        webView.setExpanded(doAnimate);
    }

    /**
     * Set the scroll listener which allows the parent View to get notified when scroll events happen at the WebView level
     *
     * @param scrollListener the scrollListener
     */
    public void setScrollListener(OnVerveWebViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        // Replays the cached size with old size 0x0. If no layout has happened yet, this reports
        // 0x0. A null argument throws here.
        scrollListener.onVerveWebViewSizeChanged(this, lastWidth, lastHeight, 0, 0);
    }

    /**
     * Sets whether the web view should wait for the user's view port.
     *
     * @param scrollable the new scrollable
     */
    public void setWaitForUserViewPort(boolean scrollable) {
        webView.setScrollable(scrollable);
    }

    public interface OnVerveWebViewScrollListener {

        /**
         * Called when the VerveWebView scroll position changes.
         *
         * @param webView    the VerveWebView
         * @param l          Current horizontal scroll origin.
         * @param t          Current vertical scroll origin.
         * @param oldl       Previous horizontal scroll origin.
         * @param oldt       Previous vertical scroll origin.
         */
        void onScrollChanged(VerveWebView webView, int l, int t, int oldl, int oldt);

        /**
         * Called when the VerveWebView size changes, and once with the last known size when the listener is set.
         *
         * @param webView          the VerveWebView
         * @param webViewWidth  Current width of this view.
         * @param webViewHeight Current height of this view.
         * @param oldw     Old width of this view.
         * @param oldh     Old height of this view.
         */
        void onVerveWebViewSizeChanged(VerveWebView webView, int webViewWidth, int webViewHeight, int oldw, int oldh);
    }
}
