/*
 * MoPub custom event that loads a video interstitial through InterstitialVideoAd and turns its
 * callbacks into MoPub listener calls. loadInterstitial checks that the SDK is on, that server
 * extras exist and that a keyword resolves; any failure reports ADAPTER_CONFIGURATION_ERROR and
 * returns before the listener is stored. On success it stores the listener, sets up a new
 * InterstitialVideoAd with this object as its listener, and requests a video. MoPub then calls
 * showInterstitial. onInvalidate and destroy both null the shared eventListener, and every
 * callback checks it, so later callbacks are dropped.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.garrotor.advert.AdLog;
import com.garrotor.advert.InterstitialVideoAd;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.collect.ConfigStore;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.vast.VideoAdRequest;

import java.util.Map;

@Keep
public class VWMoPubCustomEventVideoInterstitial_Android extends CustomEventInterstitial implements InterstitialVideoAd.InterstitialVideoAdListener {
    private static final String TAG = "VWMoPubCustomEventVideoInterstitial_Android";

    /**
     * Created anew on each successful load, and null before the first one; showInterstitial,
     * destroy and the callbacks all check for null.
     */
    private InterstitialVideoAd interstitialVideoAd;

    private CustomEventInterstitialListener eventListener;

    @Override
    protected void onInvalidate() {
        // Only the listener is cleared; the video ad is not destroyed here, but its later
        // callbacks no longer reach MoPub.
        eventListener = null;
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // With the map as shown, this class name is not a key, so the call logs nothing.
        DeprecatedAdapterWarner.warnDeprecated(context, VWMoPubCustomEventVideoInterstitial_Android.class);

        if (!VerveAdSDK.isOn(context)) {
            AdLog.logError(context.getString(R.string.error_mediation_sdkOff, TAG));
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        if (serverExtras == null) {
            AdLog.logError(context.getString(R.string.error_moPub_serverExtrasNull, TAG));
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        // The returned map replaces serverExtras, so the keyword lookup and the config save below
        // both see the same map.
        serverExtras = DeviceUtils.lowerCaseKeys(serverExtras);

        // These extras feed the keyword fallback and later the audio, autoplay and duration
        // settings, which are read without a null check.
        VerveExtras verveExtras = DeviceUtils.getVerveExtras(context, TAG, localExtras);
        String partnerKeyword = DeviceUtils.getMoPubKeyword(context, TAG, serverExtras, verveExtras);

        // The keyword is tested twice: the first test logs an error, the info line then logs
        // whatever value was found (even null), and only the second test reports the failure.
        if (TextUtils.isEmpty(partnerKeyword)) {
            AdLog.logError(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
        }

        AdLog.logInfo(context.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));

        if (TextUtils.isEmpty(partnerKeyword)) {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        // The configuration is saved only after the keyword check passes, so failed loads leave
        // nothing in ConfigStore.
        ConfigStore.getInstance().saveDataConfiguration(context, VWMoPubCustomEventVideoInterstitial_Android.class.getSimpleName(), serverExtras, "N/A");

        // The listener is stored before requestAd, so ready or failure callbacks caused by the
        // request can reach MoPub.
        this.eventListener = customEventInterstitialListener;

        interstitialVideoAd = new InterstitialVideoAd(context);
        interstitialVideoAd.setInterstitialVideoAdListener(this);
        interstitialVideoAd.setAdKeyword(partnerKeyword);
        // A null Boolean means the publisher left the option unset, so the ad's own default is
        // kept.
        if (verveExtras.getAudioOnStart() != null) {
            interstitialVideoAd.setAllowAudioOnStart(verveExtras.getAudioOnStart());
        }
        if (verveExtras.getAllowVideoAutoPlay() != null) {
            interstitialVideoAd.setAllowAutoPlay(verveExtras.getAllowVideoAutoPlay());
        }

        VideoAdRequest videoAdRequest = verveExtras.createVideoRequest();
        interstitialVideoAd.requestAd(videoAdRequest);
    }

    @Override
    protected void showInterstitial() {
        // If the ad is missing or not ready, nothing is shown and MoPub gets no callback.
        if (interstitialVideoAd != null && interstitialVideoAd.isAdReady()) {
            if (interstitialVideoAd.getContext() != null) {
                AdLog.logInfo(interstitialVideoAd.getContext().getString(R.string.info_moPub_interstitialAdShow, TAG));
            }
            interstitialVideoAd.display();

            // Shown is reported right after display() returns, not from a callback of the video
            // ad.
            if (eventListener != null) {
                eventListener.onInterstitialShown();
            }
        }
    }

    @Override
    public void destroy() {
        AdLog.logDebug(TAG + ": destroy interstitial ad");

        // The listener is cleared first so that any callback arriving afterwards is ignored; the
        // ad reference itself is kept.
        eventListener = null;
        if (interstitialVideoAd != null) {
            interstitialVideoAd.destroy();
        }
    }

    @Override
    public void onAdReady() {
        // Each callback forwards only while a listener is stored, and logs only when the ad still
        // has a context to load strings from.
        if (eventListener != null) {
            if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
                AdLog.logInfo(interstitialVideoAd.getContext().getString(R.string.info_moPub_interstitialAdLoaded, TAG));
            }
            eventListener.onInterstitialLoaded();
        }
    }


    @Override
    public void onAdClosed() {
        if (eventListener != null) {
            if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
                AdLog.logInfo(interstitialVideoAd.getContext().getString(R.string.info_moPub_interstitialAdClosed, TAG));
            }
            eventListener.onInterstitialDismissed();
        }

        // Dismissal is reported before destroy clears the listener; in the reverse order MoPub
        // would never hear of the close.
        destroy();
    }

    @Override
    public void onAdFailed(int errorCode) {
        if (eventListener != null) {
            if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
                AdLog.logError(interstitialVideoAd.getContext().getString(R.string.error_moPub_interstitialAdError, TAG, "Error code: " + errorCode));
            }
            // The numeric error code appears only in the log; MoPub always receives
            // NETWORK_INVALID_STATE here.
            eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    public void onNoAdReturned() {
        if (eventListener != null) {
            if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
                AdLog.logInfo(interstitialVideoAd.getContext().getString(R.string.info_moPub_interstitialNoAdReturned, TAG));
            }
            // A request with no ad is the one case reported to MoPub as NETWORK_NO_FILL.
            eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onVideoError() {
        if (eventListener != null) {
            if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
                AdLog.logInfo(interstitialVideoAd.getContext().getString(R.string.info_moPub_interstitialNoAdReturned, TAG));
            }
            eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    public void onLeaveApplication() {
        if (eventListener != null) {
            if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
                AdLog.logInfo(interstitialVideoAd.getContext().getString(R.string.info_moPub_interstitialAdApplicationLeave, TAG));
            }
            eventListener.onLeaveApplication();
        }
    }
}
