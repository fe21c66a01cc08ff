/*
 * Wraps another AdWebBridge and drops calls once too many arrive within one second. All
 * rate-limited methods share one window start and one call counter, so heavy use of any of them
 * also blocks the others. A call that fails the check returns without calling the wrapped bridge
 * and without any signal to the caller. getDefaultVisibility, isVisible, sendScrollDataEvent and
 * onScrollDataEvent pass straight through and are neither counted nor limited.
 */
package com.garrotor.advert.internal;

import android.webkit.JavascriptInterface;

import com.garrotor.advert.AdWebBridge;

class ThrottledBridge implements AdWebBridge
{
    private final AdWebBridge bridge;
    /**
     * Start of the current window in wall-clock milliseconds. The initial 0 makes the first call
     * open a new window.
     */
    private long windowStart = 0;
    /**
     * Calls counted in the current window, rejected ones included.
     */
    private int callCount = 0;

    ThrottledBridge(AdWebBridge bridge)
    {
        this.bridge = bridge;
    }

    /**
     * Allows fewer than 25 calls within each one second window
     */
    private boolean isWithinRateLimit()
    {
        boolean withinRateLimit = true;

        long nowMillis = System.currentTimeMillis();
        // The window is fixed, not sliding: it restarts at the first call arriving 1000 ms or more
        // after windowStart. If the wall clock moves backwards, the difference is negative and the
        // old window stays in force until the clock catches up.
        if (nowMillis - windowStart >= 1000)
        {
            windowStart = nowMillis;
            callCount = 0;
        }

        // The count rises before the check, so calls 1 to 24 in a window pass and the 25th and
        // every later one is rejected. For example, 30 calls within 200 ms forward 24.
        callCount++;
        if (callCount >= 25)
        {
            withinRateLimit = false;
        }

        return withinRateLimit;
    }

    @Override
    @JavascriptInterface
    public void userLocation(String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.userLocation(callback);
        }
    }

    @Override
    @JavascriptInterface
    public void scheduleLocalNotification(String time, String notificationText, String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.scheduleLocalNotification(time, notificationText, callback);
        }
    }

    @Override
    public void runShareIntent(String shareType, String shareTitle, String shareText, String shareUrl, String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.runShareIntent(shareType, shareTitle, shareText, shareUrl, callback);
        }
    }

    @Override
    @JavascriptInterface
    public void share(String shareType, String shareTitle, String shareText, String shareUrl, String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.share(shareType, shareTitle, shareText, shareUrl, callback);
        }
    }

    @Override
    @JavascriptInterface
    public void setTouchIgnoreZones(String touchIgnoreZones, String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.setTouchIgnoreZones(touchIgnoreZones, callback);
        }
    }

    @Override
    @JavascriptInterface
    public void requestNewBounds(String positionAttributes, String sizingAttributes, String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.requestNewBounds(positionAttributes, sizingAttributes, callback);
        }
    }

    @Override
    @JavascriptInterface
    public void registerCreative(String data, String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.registerCreative(data, callback);
        }
    }

    @Override
    @JavascriptInterface
    public void getMediaPlaybackRequiresUserAction(String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.getMediaPlaybackRequiresUserAction(callback);
        }
    }

    @Override
    @JavascriptInterface
    public void getDeviceAttributes(String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.getDeviceAttributes(callback);
        }
    }

    @Override
    @JavascriptInterface
    public void getStyling(String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.getStyling(callback);
        }
    }

    @Override
    @JavascriptInterface
    public void subscribeDeviceAttributesListener(String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.subscribeDeviceAttributesListener(callback);
        }
    }

    @Override
    @JavascriptInterface
    public void unsubscribeDeviceAttributesListener(String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.unsubscribeDeviceAttributesListener(callback);
        }
    }

    @Override
    @JavascriptInterface
    public void subscribeVisibilityChangeListener(String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.subscribeVisibilityChangeListener(callback);
        }
    }

    @Override
    @JavascriptInterface
    public void unsubscribeVisibilityChangeListener(String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.unsubscribeVisibilityChangeListener(callback);
        }
    }

    @Override
    @JavascriptInterface
    public void setWindowTransparent(String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.setWindowTransparent(callback);
        }
    }

    /**
     * Not counted or limited, so visibility queries are answered even while other calls are being
     * dropped.
     */
    @Override
    @JavascriptInterface
    public boolean getDefaultVisibility()
    {
        return bridge.getDefaultVisibility();
    }

    @Override
    @JavascriptInterface
    public boolean isVisible()
    {
        return bridge.isVisible();
    }

    @Override
    @JavascriptInterface
    public void subscribeScrollDataListener(String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.subscribeScrollDataListener(callback);
        }
    }

    @Override
    @JavascriptInterface
    public void unsubscribeScrollDataListener(String callback)
    {
        if (isWithinRateLimit())
        {
            bridge.unsubscribeScrollDataListener(callback);
        }
    }

    /**
     * Forwarded without the limit check, so scroll data events are never dropped and do not use up
     * the shared budget.
     */
    @Override
    @JavascriptInterface
    public void sendScrollDataEvent(String json)
    {
        bridge.sendScrollDataEvent(json);
    }

    @Override
    public void onScrollDataEvent(String json)
    {
        bridge.onScrollDataEvent(json);
    }

    /**
     * Also unannotated, like runShareIntent, yet still counted against the shared limit.
     */
    @Override
    public void handleDownload(String shareType, String shareTitle, String shareText, String shareUrl, String callback)
    {
        if(isWithinRateLimit())
        {
            bridge.handleDownload(shareType, shareTitle, shareText, shareUrl, callback);
        }
    }

    @Override
    @JavascriptInterface
    public void canOpen(String url, String callbackId)
    {
        if (isWithinRateLimit())
        {
            bridge.canOpen(url, callbackId);
        }
    }
}
