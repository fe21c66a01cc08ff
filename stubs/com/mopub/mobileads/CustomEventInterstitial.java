// Stand-in for the MoPub SDK (4.x/5.x custom events), not served by the registry: a custom interstitial event, made by class name by the host (see load()).
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialDismissed();

        void onLeaveApplication();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();

    /** The host's part: makes the event named className and asks it for an interstitial. */
    public static CustomEventInterstitial load(String className, Context context, CustomEventInterstitialListener listener,
                                               Map<String, Object> localExtras, Map<String, String> serverExtras)
            throws ReflectiveOperationException {
        CustomEventInterstitial event = (CustomEventInterstitial) Class.forName(className).getDeclaredConstructor().newInstance();
        event.loadInterstitial(context, listener, localExtras, serverExtras);
        return event;
    }

    /** The host's part: shows a loaded interstitial. */
    public void show() {
        showInterstitial();
    }

    /** The host's part: drops the event. */
    public void invalidate() {
        onInvalidate();
        destroy();
    }

    /** Releases what the event holds; called on invalidate. */
    public void destroy() {
    }
}
