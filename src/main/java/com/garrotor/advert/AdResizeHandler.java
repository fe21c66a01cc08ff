/*
 * Drives an inline ad inside an InlineWebView. The page reports the ad fragment's position through
 * onImageSizeKnown, and the scroll and size callbacks supply the scroll position and visible
 * height. updateVisibility turns these into a state that decides when showAd reveals the ad
 * container. Commands to the page go out as javascript: URLs. showAd acts only after enableAd and
 * at most once. Size requests from the ad, given in dp, are checked against the screen and applied
 * to the container in pixels, either at once or on each animation frame.
 */
package com.garrotor.advert;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.garrotor.advert.internal.AdEventBridge;
import com.garrotor.advert.vrvtypes.ResizeBounds;

import org.json.JSONException;
import org.json.JSONObject;

class AdResizeHandler implements AdRequestNewBoundsCallback, VerveWebView.OnVerveWebViewScrollListener,
        InlineWebView.SizeChangeListener, AdEventBridge.AdEventListener {

    /**
     * Display density used for every dp to pixel conversion here.
     */
    private final float density;
    private final InlineWebView webView;
    private final boolean waitForInline;

    private ResizeBounds resizeBounds = null;

    private int offsetX = 0;
    private int scrollTop = 0;
    /**
     * Height in pixels of the web view's locally visible rect, updated on size changes.
     */
    private int visibleHeight;

    /**
     * Ad fragment bounds in pixels; null until the page reports them.
     */
    private Rect visibleRect;
    private boolean canShowAd = false;
    private boolean adShown = false;
    private boolean scrollable = false;
    private boolean expandOnLoad = false;
    /**
     * -1 matches no computed state, so the next updateVisibility always calls updateState.
     */
    private int lastState = -1;
    private OffsetListener offsetListener;
    private ResetCallback resetCallback;

    public AdResizeHandler(InlineWebView webView, boolean expandOnLoad, boolean waitForInline) {
        super();
        this.webView = webView;
        this.expandOnLoad = expandOnLoad;
        this.waitForInline = waitForInline;
        density = webView.getContext().getResources().getDisplayMetrics().density;
    }

    private void requestOffset() {
        if(null != webView) {
            webView.loadUrl("javascript: getInlineFragmentOffset();");
        }
    }

    private void updateVisibility() {
        if(null == visibleRect) { return; }

        notifyOffset();

        // State 1: the ad area is spanned and centered in view, 2: partly visible, 0: off screen
        boolean showCondition = (scrollTop < visibleRect.top && scrollTop + visibleHeight > visibleRect.bottom)
                && ((scrollTop + (visibleHeight / 2)) > (visibleRect.top + ((visibleRect.bottom - visibleRect.top) / 2)));

        // Example: fragment from 400 to 600 px, visible height 800. Scroll top 300 gives 300 <
        // 400, 1100 > 600 and center 700 > 500, so state 1. Scroll top 700 is past the bottom, so
        // state 0. Scroll top 450 gives state 2.
        int newState = 0;
        if(showCondition) {
            newState = 1;
        } else if((scrollTop > visibleRect.bottom)
                || (scrollTop + visibleHeight < visibleRect.top)) {
            newState = 0;
        } else {
            newState = 2;
        }

        // updateState runs only when the state changes.
        if(newState != lastState) {
            updateState(newState);
            lastState = newState;
        }
    }

    private void showAd() {
        // adShown is set before the posted runnable runs, so repeated calls post only one reveal.
        if(!canShowAd || adShown) { return; }

        webView.post(new Runnable() {
            @Override public void run() {
                webView.getAdContainer().setVisibility(View.VISIBLE);
                webView.getInlineAdView().setVisibility(View.VISIBLE);
                loadResizeScript(expandOnLoad);
            }
        });
        adShown = true;
    }

    private void notifyOffset() {
        if(null != visibleRect && null != offsetListener) {
            offsetListener.onOffsetChanged(visibleRect.left, visibleRect.top, false);
        }
    }

    private void resetForNewAd() {
        if(null != resetCallback) {
            webView.loadUrl("javascript: resetForNewAd();");
            scrollable = false;
            adShown = false;
            canShowAd = false;
            resizeBounds = null;
            webView.getAdContainer().setVisibility(View.GONE);
            resetCallback.onReset();
        }
    }

    void clearCallbacks() {
        resetCallback = null;
        offsetListener = null;
    }

    /**
     * Bounds are in dp and must be positive and no larger than the screen in dp. Example:
     * 1080x1920 px at density 3 gives 360x640; 320x480 is accepted, while 400x480 is rejected and
     * the callback gets the allowed area 0,0,360,640.
     */
    @Override public void onAdRequestNewBounds(ResizeBounds bounds, final boolean animated, CompletionHandler callback) {
        DisplayMetrics m = webView.getResources().getDisplayMetrics();
        float maxY = ((float)m.heightPixels / density);
        float maxX = ((float)m.widthPixels / density);
        if(bounds.getHeight() > 0 && bounds.getWidth() > 0
                && (bounds.getHeight() <= (int)maxY)
                && (bounds.getWidth() <= (int)maxX)) {
            resizeBounds = bounds;
            // Before the ad is shown, the bounds are only stored and showAd applies them later.
            if(adShown) {
                webView.post(new Runnable() {
                    @Override public void run() {
                        loadResizeScript(animated);
                    }
                });
            }
            callback.complete(true, null);
        } else {
            // A rejected request also drops earlier accepted bounds, so later resizes fall back to
            // the 300x250 default.
            resizeBounds = null;
            callback.complete(false, new ResizeBounds(0, 0, (int)maxX, (int)maxY));
        }
    }

    @Override public void onScrollChanged(VerveWebView webView, int left, int top, int oldLeft, int oldTop) {
        scrollTop = top;
        // Until the page has reported a rect with positive height, each scroll asks the page for
        // the offset again.
        if(!scrollable) {
            requestOffset();
        } else {
            notifyOffset();
            updateVisibility();
        }
    }

    @Override public void onVerveWebViewSizeChanged(VerveWebView webView, int width, int height, int oldWidth, int oldHeight) {
        // Zero or negative sizes are ignored and keep the previous visibleHeight.
        if(width <= 0 || height <= 0) { return; }
        Rect rect = new Rect();
        webView.getLocalVisibleRect(rect);
        visibleHeight = Math.abs(rect.bottom - rect.top);
        updateVisibility();
    }

    @Override public void onResized() {
        // Defaults in dp when no bounds were accepted. Adding 0.5 rounds to the nearest pixel; for
        // example, 250 dp at density 2.75 gives 688.
        int boundsHeight = 250;
        int boundsWidth = 300;

        if(null != resizeBounds) {
            boundsHeight = resizeBounds.getHeight();
            boundsWidth = resizeBounds.getWidth();
        }
        final FrameLayout container = webView.getAdContainer();
        final int boundsHeight_ = boundsHeight;
        final int boundsWidth_ = boundsWidth;

        webView.post(new Runnable() {
            @Override public void run() {
                container.getLayoutParams().height = (int)((density * boundsHeight_) + 0.5f);
                container.getLayoutParams().width = (int)((density * boundsWidth_) + 0.5f);
                container.requestLayout();
            }
        });
    }

    public void enableAd() {
        // Resetting lastState makes the next visibility pass call updateState even when the state
        // is unchanged, so the ad can appear right away.
        webView.loadUrl("javascript: setCanShowAd();");
        canShowAd = true;
        lastState = -1;
        requestOffset();
    }

    @Override public void onWebViewSizeChanged(int w, int h, int ow, int oh) {
        if(w > 0 && h > 0) {
            requestOffset();
        }
    }

    @Override public void onImageSizeKnown(String jsonDimensions) {
        try {
            JSONObject dimensions = new JSONObject(jsonDimensions);
            float top = (float)dimensions.getInt("top");
            float bottom = (float)dimensions.getInt("bottom");
            float left = (float)dimensions.getInt("left");
            float right = (float)dimensions.getInt("right");

            // Only a rect with positive height switches scrolling to local visibility checks;
            // malformed JSON is ignored and keeps the previous rect.
            scrollable = bottom-top > 0;

            // Page values are in dp and are scaled to pixels to match scrollTop and visibleHeight.
            visibleRect = new Rect((int)(left*density), (int)(top*density),
                    (int)(right*density), (int)(bottom*density));

            updateVisibility();
        } catch(JSONException je) {
        }
    }

    /**
     * Each animation frame resizes the container on the UI thread to the given dp size.
     */
    @Override public synchronized void onAnimationTick(final int width, final int height) {
        resizing = true;
        final FrameLayout container = webView.getAdContainer();

        webView.post(new Runnable() {
            @Override public void run() {
                if(null != container) {
                    container.getLayoutParams().height = (int)((density * height) + 0.5f);
                    container.getLayoutParams().width = (int)((density * width) + 0.5f);
                    container.requestLayout();
                }
            }
        });
    }

    @Override public void onAnimationEnd() {
        resizing = false;
    }

    private boolean resizing = false;

    private void updateState(int state) {
        // Without waitForInline any state reveals the ad; with it, only state 1 does. showAd still
        // requires enableAd.
        if(!waitForInline) {
            showAd();
        } else {
            switch(state) {
                case 1:
                    showAd();
                    break;
                default:
                    break;
            }
        }
    }

    private void loadResizeScript(final boolean animated) {
        // Bounds are passed as a quoted JSON string, or as undefined when there are none or
        // serializing fails.
        String jsonDimensions = null;

        if(null != resizeBounds) {
            try {
                jsonDimensions = resizeBounds.getJson();
            } catch(JSONException e) {
            }
        }

        webView.loadUrl(String.format("javascript: setMiddleAdLoadedSize(%s, %s);",
                jsonDimensions == null ? "undefined" : "'" + jsonDimensions + "'",
                String.valueOf(animated)));
    }

    void setOffsetListener(OffsetListener listener) {
        offsetListener = listener;
    }

    void setResetCallback(ResetCallback cb) {
        resetCallback = cb;
    }

    interface OffsetListener {
        void onOffsetChanged(int offsetX, int offsetY, boolean animated);
    }

    interface ResetCallback {
        void onReset();
    }
}
