/*
 * Tracks where an inline ad slot inside an article web view sits relative to the scrolling
 * viewport, and reports when it enters or leaves view. Scroll and size events either ask the page
 * for the slot position by running getInlineFragmentOffset() or, once bounds are known,
 * re-evaluate visibility. Bounds arrive as JSON through onImageSizeKnown, are moved to the main
 * thread, scaled by screen density into adRect and fed to updateVisibility. State changes go to
 * the page listener, and ad requests go to the callback while the slot is visible and ads are
 * allowed.
 */
package com.garrotor.droid.foxwogx.v2.middlead;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.DetailsScrollView;
import com.garrotor.droid.ads.common.MiddleAdWebView;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MiddleAdHandler implements MiddleAdWebView.SizeChangeListener, ImageSizeJsInterface,
        DetailsScrollView.ScrollListener{

    private static final int STATE_INVISIBLE = 0;
    private static final int STATE_VISIBLE = 1;

    public interface MiddleAdListener {
        void onMiddleAdStateChanged(int visibility, int index);
    }

    public interface AdRequestCallback {
        void onAdRequested(int index);
    }

    public interface MiddleAdScrollListener {
        void scrollTo(int x, int y, boolean smooth);
    }

    /** Top offset of the inline fragment */
    private int topOffset;

    /** Height of the ad */
    private int adHeight;

    /** Index of the ad */
    private int adIndex;

    /** Height of the media items indicator */
    private int indicatorHeight;

    /** Pixel density of the device */
    private float density;

    private int scrollY;
    private MiddleAdWebView adWebView;
    /**
     * Slot bounds in device pixels; null until the page has reported them.
     */
    private Rect adRect;

    /**
     * -1 means no state has been evaluated yet, so the first evaluation always notifies.
     */
    private int lastVisibleState = -1;
    private boolean indicatorShown;
    private MiddleAdWebView itemWebView;
    private boolean hasImage = false;
    /**
     * Marks an ad request waiting for the slot to become visible; it starts true, so the first
     * visible transition may already request.
     */
    private boolean awaitingShow = true;
    private AdRequestCallback callback;
    private boolean adAllowed = true;
    private MiddleAdListener pageListener;
    private MiddleAdScrollListener scrollListener;
    private int visibleHeight;
    private boolean visible;


    public MiddleAdHandler(MiddleAdWebView adWebView, int topOffset, int adHeight) {
        this.adWebView = adWebView;
        this.topOffset = topOffset;
        this.adHeight = adHeight;
        density = adWebView.getContext().getResources().getDisplayMetrics().density;
        indicatorHeight = adWebView.getContext().getResources().
                getDimensionPixelSize(R.dimen.details_media_items_indicator_height);
    }

    /**
     * Vertical offset of the slot's host area: topOffset plus the header web view height, or
     * topOffset alone once dispose has cleared the header.
     */
    private int getInlineOffset() {
        return topOffset + (itemWebView != null ? itemWebView.getHeight() : 0);
    }

    private void updateVisibility() {
        // Visibility can't be judged until bounds, ad height, host offset and viewport height are
        // all known and positive.
        if (adRect == null || adHeight <= 0 || getInlineOffset() <= 0 || visibleHeight <= 0){
            return;
        }

        // Example: scrollY 500, adHeight 100, inline offset 300 and no indicator give 300. With
        // adRect top 400, bottom 650 and visibleHeight 200, 300 >= 200 and 300 < 650 hold, so the
        // slot is visible.
        final int distanceFromTop = scrollY + adHeight - getInlineOffset() + (indicatorShown ? indicatorHeight : 0);

        final boolean aboveTop = distanceFromTop >= adRect.top - visibleHeight;
        if (scrollListener !=  null){
            scrollListener.scrollTo(adRect.left, adRect.top + (getInlineOffset() - adHeight) - (indicatorShown ? indicatorHeight : 0), false);
        }

        final boolean aboveBottom = distanceFromTop < adRect.bottom;
        final int newState = aboveTop && aboveBottom ? STATE_VISIBLE : STATE_INVISIBLE;
        // Only transitions are reported, so repeated scrolls in the same state don't notify or
        // request again.
        if (newState != lastVisibleState) {
            onVisibilityChanged(lastVisibleState, newState);
            lastVisibleState = newState;
        }

    }

    private void requestInlineOffset() {
        if (adWebView == null || adWebView.isDestroyed()){
            return;
        }
        // Does nothing after dispose or once the web view is destroyed.
        adWebView.loadUrl("javascript: getInlineFragmentOffset();");
    }

    /**
     * Requests the ad at once when the slot is already visible; otherwise the request is deferred
     * until onVisibilityChanged sees it become visible.
     */
    public void onAdVisible(){

        if (visible){
            if (callback != null && adAllowed) {
                callback.onAdRequested(adIndex);
            }
        } else {
            awaitingShow = true;
        }
    }

    public void refreshScrollPosition(){
        if (adRect == null || scrollListener == null){
            return;
        }
        scrollListener.scrollTo(adRect.left, adRect.top + (getInlineOffset() - adHeight) - (indicatorShown ? indicatorHeight : 0), false);
    }

    @Override
    @JavascriptInterface
    public void onImageSizeKnown(final String data) {

        // JavaScript interface methods run on a background thread, so parsing and state updates
        // are posted to the main thread, where scroll and size events also touch this state.
        post(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject object = new JSONObject(data);

                    // Values are in CSS pixels; a missing key throws JSONException, which is
                    // logged and leaves adRect unchanged.
                    float top = object.getInt("top");
                    float bottom = object.getInt("bottom");
                    float left = object.getInt("left");
                    float right = object.getInt("right");

                    hasImage = bottom - top > 0;

                    adRect = new Rect((int)(left * density),(int)(top * density),
                            (int)(right * density),(int)(bottom * density));

                    updateVisibility();
                } catch (JSONException e) {
                    VerveApplication.getInstance().getLogger().logMessage("MiddleAdDetailsHandler-onImageSizeKnown", e.getMessage());
                }
            }
        });
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        scrollY = t;
        // Until a rect with non-zero height arrives, every scroll queries the page again instead
        // of evaluating visibility.
        if (!hasImage) {

            requestInlineOffset();
        }else {
            updateVisibility();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0){
            requestInlineOffset();
        }
    }

    @Override
    public void onSizeChanged(DetailsScrollView view, int w, int h, int oldw, int oldh) {

        if (w <= 0 || h <= 0){
            return;
        }

        Rect visibleRect = new Rect();

        view.getLocalVisibleRect(visibleRect);
        // Uses the visible rect height when it is positive, and otherwise falls back to its top
        // value.
        visibleHeight = visibleRect.bottom - visibleRect.top > 0 ? visibleRect.bottom - visibleRect.top : visibleRect.top;
        updateVisibility();
    }

    /**
     * No further ad is requested for this page.
     */
    public void hideAd(){
        adAllowed = false;
    }

    /**
     * After this, page scripts no longer run and the header height no longer adds to the inline
     * offset.
     */
    public void dispose(){
        adWebView = null;
        itemWebView = null;
    }

    public void setIndicatorShown(boolean shown){
        indicatorShown = shown;
    }

    private void onVisibilityChanged(int oldState, final int newState) {
        if (pageListener != null){
            pageListener.onMiddleAdStateChanged(newState, adIndex);
        }

        visible = newState == STATE_VISIBLE;
        if (newState == STATE_VISIBLE) {
            // Requests only when a request is pending, the ad view exists and its MRAID ad view is
            // at least partly on screen; clearing awaitingShow first makes this a single request.
            if (awaitingShow && adWebView != null && (adWebView.getMiddleMraidAd() != null && adWebView.getMiddleMraidAd().getLocalVisibleRect(new Rect()))){
                awaitingShow = false;
                if (callback != null && adAllowed) {
                    callback.onAdRequested(adIndex);
                }
            }
        }
    }

    public void bind(MiddleAdListener pageListener, int adIndex){
        this.pageListener = pageListener;
        this.adIndex = adIndex;
    }

    public void setHeaderWebView(MiddleAdWebView itemWebView){
        this.itemWebView = itemWebView;
    }

    public void setScrollListener(MiddleAdScrollListener listener){
        scrollListener = listener;
    }

    public void setCallback(AdRequestCallback callback){
        this.callback = callback;
    }

    /**
     * Drops all outward listeners, so visibility may still be computed but nothing is notified,
     * scrolled or requested.
     */
    public void stop() {
        pageListener = null;
        callback = null;
        scrollListener = null;
    }

    public void setAdFits(boolean adAllowed){

        this.adAllowed = adAllowed;
        if (adAllowed && adWebView != null && !adWebView.isDestroyed()) {

            // Asks the page to show the ad only when ads are allowed and the web view is still
            // alive.
            adWebView.loadUrl("javascript: canShowAd();");
        }
    }

    /**
     * Posts the Runnable to the main thread.
     *
     * @param runnable The Runnable to be executed.
     */
    private void post(final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

}
