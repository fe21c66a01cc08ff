/*
 * Wraps another MraidBridge, exposes its methods to page JavaScript, and forwards each call to
 * that delegate. Calls that make the ad act, such as expand, open, resize, the property setters,
 * storePicture, playVideo, createCalendarEvent and useCustomClose, first pass allowCall, which
 * shares one counter and one window start across all of them and drops the call once the
 * per-second limit is reached. Queries, supports, isViewable and the event-listener hooks are
 * never limited. The first call that gets through, other than close, schedules a single
 * onFirstCall on the main thread.
 */
package com.garrotor.advert.internal;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.garrotor.advert.MraidBridge;

class RateLimitedMraid implements MraidBridge {

    private final MraidBridge delegate;

    interface FirstCallListener{

        void onFirstCall();

    }

    /**
     * Read only when the first call happens; a listener set after that is never notified.
     */
    private FirstCallListener callback;

    private int callCount = 0;
    private long windowStart = 0;


    /**
     * Cleared by the first notifyFirstCall even when no listener is set, so the notification
     * happens at most once per instance.
     */
    private boolean firstCall = true;

    RateLimitedMraid(MraidBridge mraidBridge) {

        this.delegate = mraidBridge;
    }

    private void notifyFirstCall(){

        if (!firstCall){
            return;
        }

        firstCall = false;

        // Captured before posting, so the runnable calls the listener that was current at the
        // first call even if setFirstCallListener replaces it before the runnable runs.
        final FirstCallListener listener = callback;

        if (listener != null){

            // JavaScript-interface calls arrive on a WebView thread, so the listener is posted to
            // the main looper instead of being called inline.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    listener.onFirstCall();
                }
            });
        }
    }

    void setFirstCallListener(FirstCallListener listener){

        this.callback = listener;
    }

    @JavascriptInterface
    @Override
    public void close() {

        // Closing bypasses both the rate limit and the first-call notification, so the ad can
        // still close after its quota for the current second is used up.
        delegate.close();

    }

    @JavascriptInterface
    @Override
    public void createCalendarEvent(String parameters) {
        // A rejected call returns before notifyFirstCall, so a dropped call neither reaches the
        // delegate nor counts as the first call.
        if (!allowCall()){
            return;
        }
        notifyFirstCall();
        delegate.createCalendarEvent(parameters);
    }

    @JavascriptInterface
    @Override
    public void expand() {
        if (!allowCall()){
            return;
        }
        notifyFirstCall();

        delegate.expand();
    }

    @JavascriptInterface
    @Override
    public void expand(String uri) {
        if (!allowCall()){
            return;
        }
        notifyFirstCall();
        delegate.expand(uri);
    }

    @JavascriptInterface
    @Override
    public String getCurrentPosition() {
        notifyFirstCall();
        return delegate.getCurrentPosition();
    }

    @JavascriptInterface
    @Override
    public String getDefaultPosition() {
        notifyFirstCall();
        return delegate.getDefaultPosition();
    }

    @JavascriptInterface
    @Override
    public String getExpandProperties() {
        notifyFirstCall();
        return delegate.getExpandProperties();
    }

    @JavascriptInterface
    @Override
    public String getMaxSize() {
        notifyFirstCall();
        return delegate.getMaxSize();
    }

    @JavascriptInterface
    @Override
    public String getOrientationProperties() {
        notifyFirstCall();
        return delegate.getOrientationProperties();
    }

    @JavascriptInterface
    @Override
    public String getPlacementType() {

        notifyFirstCall();
        return delegate.getPlacementType();
    }

    @JavascriptInterface
    @Override
    public String getResizeProperties() {
        notifyFirstCall();
        return delegate.getResizeProperties();
    }

    @JavascriptInterface
    @Override
    public String getScreenSize() {
        notifyFirstCall();
        return delegate.getScreenSize();
    }

    @JavascriptInterface
    @Override
    public String getState() {
        notifyFirstCall();
        return delegate.getState();
    }

    @JavascriptInterface
    @Override
    public String getVersion() {
        notifyFirstCall();
        return delegate.getVersion();
    }

    @JavascriptInterface
    @Override
    public boolean isViewable() {
        notifyFirstCall();
        return delegate.isViewable();
    }

    @JavascriptInterface
    @Override
    public void onAddEventListener() {

        // Nothing is forwarded to the delegate; registering a listener only counts as activity for
        // the first-call notification.
        notifyFirstCall();
    }

    @JavascriptInterface
    @Override
    public void onRemoveEventListener() {

        notifyFirstCall();
    }

    @JavascriptInterface
    @Override
    public void open(String uri) {
        if (!allowCall()){
            return;
        }

        notifyFirstCall();
        delegate.open(uri);
    }

    @JavascriptInterface
    @Override
    public void playVideo(String uri) {
        if (!allowCall()){
            return;
        }
        notifyFirstCall();

        delegate.playVideo(uri);
    }

    @JavascriptInterface
    @Override
    public void resize() {
        if (!allowCall()){
            return;
        }
        notifyFirstCall();

        delegate.resize();
    }

    @JavascriptInterface
    @Override
    public void setExpandProperties(String properties) {
        if (!allowCall()){
            return;
        }
        notifyFirstCall();

        delegate.setExpandProperties(properties);
    }

    @JavascriptInterface
    @Override
    public void setOrientationProperties(String properties) {
        if (!allowCall()){
            return;
        }
        notifyFirstCall();
        delegate.setOrientationProperties(properties);
    }

    @JavascriptInterface
    @Override
    public void setResizeProperties(String properties) {
        if (!allowCall()){
            return;
        }
        notifyFirstCall();
        delegate.setResizeProperties(properties);
    }

    @JavascriptInterface
    @Override
    public void storePicture(String uri) {
        if (!allowCall()){
            return;
        }

        notifyFirstCall();
        delegate.storePicture(uri);
    }

    @JavascriptInterface
    @Override
    public boolean supports(String feature) {
        notifyFirstCall();
        return delegate.supports(feature);
    }

    @JavascriptInterface
    @Override
    public void useCustomClose(boolean doUseCustomClose) {
        if (!allowCall()){
            return;
        }
        notifyFirstCall();

        delegate.useCustomClose(doUseCustomClose);

    }

    // Allows fewer than 25 calls per one-second window
    private boolean allowCall(){

        // Windows are fixed, not sliding: the first call at least 1000 ms after windowStart starts
        // a new window and resets the count, and since windowStart starts at 0 the very first call
        // always opens a window.
        long now = System.currentTimeMillis();

        long window = now - windowStart;

        if (window >= 1000){

            windowStart = now;
            callCount = 0;
        }

        // Rejected calls also raise the count before the check, so for a window starting at t=0,
        // calls 1 to 24 return true and the 25th and every later call until t=1000 return false.
        callCount++;
        return callCount < 25;

    }
}
