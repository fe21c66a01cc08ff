/*
 * Serves interstitial ads for Google Mobile Ads custom-event mediation. requestInterstitialAd
 * checks the SDK state and the partner keyword, saves the configuration, picks a phone or tablet
 * full-screen size and starts an InterstitialAd request with this object as its listener. Load
 * results go to the stored CustomEventInterstitialListener. showInterstitial displays a ready ad
 * and reports it opened, and onAdClosed reports the close and then tears everything down. The
 * listener and the ad are the shared state. destroy clears both, so callbacks that pass results on
 * do nothing after teardown.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdLog;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.collect.ConfigStore;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.ErrorCodeMapper;

/**
 * DFP custom event that provides interstitial ads in applications that use the DFP SDK for ads mediation. This class loads ads using this SDK, handles callbacks from them and reflects them
 * into DFP.
 */

@Keep
public class VWDFPCustomEventInterstitial_Android extends VerveDFPCustomEvent implements CustomEventInterstitial, InterstitialAdListener, OnLeaveApplicationListener {
	public static final String TAG              = "VWDFPCustomEventInterstitial_Android";
	/**
	 * Set just before the ad is created, so every early failure path reports through the listener
	 * parameter instead.
	 */
	private				   CustomEventInterstitialListener                eventListener = null;
	/**
	 * Null until a request passes every check. It is null again after destroy, including the
	 * destroy that runs when the ad is closed.
	 */
	private                InterstitialAd     interstitialAd = null;

	/**
	 * Releases the interstitial ad and the listener.
	 */
	public void destroy() {
		AdLog.logDebug(TAG + ": destroy interstitial ad");
		// cleanUp runs before the field is nulled. A second call finds both fields null and does
		// nothing beyond logging.
		if (interstitialAd != null) {
			interstitialAd.cleanUp();
			interstitialAd = null;
		}

		eventListener = null;
	}

	/**
	 * @see com.garrotor.advert.InterstitialAdListener#onAdClosed()
	 */
	@Override
	public void onAdClosed() {
		if (eventListener != null) {
			if (interstitialAd != null) {
				if (interstitialAd.getContext() != null) {
					AdLog.logInfo(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdClosed, TAG));
				}
			}
			eventListener.onAdClosed();
		}
		// Teardown follows every close, even when no listener is set. After it, showInterstitial
		// does nothing until a new request creates a new ad.
		destroy();
	}

	/**
	 * @see com.garrotor.advert.InterstitialAdListener#onAdFailed(com.garrotor.advert.AdError)
	 */
	@Override
	public void onAdFailed(AdError adError) {
		if (eventListener != null) {
			if (interstitialAd != null) {
				if (interstitialAd.getContext() != null) {
					AdLog.logInfo(interstitialAd.getContext().getString(R.string.error_dfp_interstitialAdError,	TAG, adError.getCause().getMessage()));
				}
			}
			// ErrorCodeMapper converts the SDK error into the integer code that the mediation
			// listener takes.
			eventListener.onAdFailedToLoad(ErrorCodeMapper.toErrorCode(adError));
		}
	}

	/**
	 * @see com.garrotor.advert.InterstitialAdListener#onAdReady()
	 */
	@Override
	public void onAdReady() {
		if (eventListener != null) {
			if (interstitialAd != null) {
				if (interstitialAd.getContext() != null) {
					AdLog.logInfo(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdLoaded, TAG));
				}
			}
			// Reaching this point lets the mediation SDK call showInterstitial.
			eventListener.onAdLoaded();
		}
	}

	/**
	 * @see com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial#onDestroy()
	 */
	@Override
	public void onDestroy() {
		destroy();
	}

	/**
	 * @see com.garrotor.advert.OnLeaveApplicationListener#onLeaveApplication()
	 */
	@Override
	public void onLeaveApplication() {
		if (eventListener != null) {
			if (interstitialAd != null) {
				if (interstitialAd.getContext() != null) {
					AdLog.logInfo(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdApplicationLeave, TAG));
				}
			}
			// The event is passed on even without an ad. The ad is needed only for the log text.
			eventListener.onAdLeftApplication();
		}
	}

	/**
	 * @see com.garrotor.advert.InterstitialAdListener#onNoAdReturned()
	 */
	@Override
	public void onNoAdReturned() {
		if (eventListener != null) {
			if (interstitialAd != null) {
				if (interstitialAd.getContext() != null) {
					AdLog.logInfo(interstitialAd.getContext().getString(R.string.info_dfp_interstitialNoAdReturned, TAG));
				}
			}
			// An empty response uses code 3. The setup failures in requestInterstitialAd use 0.
			eventListener.onAdFailedToLoad(3);
		}
	}

	/**
	 * @see com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial#onPause()
	 */
	@Override
	public void onPause() {
		AdLog.logDebug(TAG + ": interstitial onPauseInternal()");
	}

	/**
	 * @see com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial#onResume()
	 */
	@Override
	public void onResume() {
		AdLog.logDebug(TAG + ": interstitial onResumeInternal()");
	}

	/*
	 * DFP callback to perform placement.
	 */

	/**
	 * @see com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial#requestInterstitialAd(android.content.Context, com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener, java.lang.String, com.google.android.gms.ads.mediation.MediationAdRequest, android.os.Bundle)
	 */
	@Override
	public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener, final String serverParameter,
									  final MediationAdRequest targetingInfo, final Bundle extraInfo) {
		// The deprecation warning is issued on every request, before any check can return early.
		DeprecatedAdapterWarner.warnDeprecated(context, getClass());

		// With the SDK switched off, the request fails with code 0 and no ad is created.
		if (!VerveAdSDK.isOn(context)) {
			AdLog.logError(context.getString(R.string.error_mediation_sdkOff, TAG));
			if (listener != null) {
				listener.onAdFailedToLoad(0);
			}

			return;
		}

		final DFPExtras dfpExtras = getAndValidateExtras(context, TAG, !TextUtils.isEmpty(serverParameter),
												extraInfo);
		// The keyword comes from the server parameter and the validated extras together. An empty
		// result ends the request below.
		String partnerKeyword = getAndValidatePartnerKeyword(context, TAG, serverParameter, dfpExtras);

		if (TextUtils.isEmpty(partnerKeyword)) {
			AdLog.logError(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
			if (listener != null) {
				listener.onAdFailedToLoad(0);
			}

			return;
		}

		AdLog.logInfo(context.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));

		// Update configuration before anything else.
		String dfpParams = TextUtils.isEmpty(serverParameter) ? "N/A" : serverParameter;
		// The size slot is saved as "N/A", because the full-screen size is chosen from the device
		// rather than taken from the request.
		ConfigStore.getInstance().saveParameterConfiguration(context, dfpParams, "N/A",
												VWDFPCustomEventInterstitial_Android.class.getSimpleName(), "N/A");

		// A tablet gets TABLET and any other device gets PHONE.
		FullscreenAdSize size = DeviceUtils.isTablet(context) ?
											FullscreenAdSize.TABLET :
											FullscreenAdSize.PHONE;

		// Now, fire up the ad request
		this.eventListener = listener;
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdKeyword(partnerKeyword);
		interstitialAd.setInterstitialAdSize(size);
		// Both listeners are attached before requestAd, so no early callback is missed.
		interstitialAd.setInterstitialAdListener(this);
		interstitialAd.setOnLeaveAppListener(this);
		// The request runs asynchronously. Its outcome arrives through onAdReady, onAdFailed or
		// onNoAdReturned.
		interstitialAd.requestAd(dfpExtras.createAdRequest());
	}

	/**
	 * @see com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial#showInterstitial()
	 */
	@Override
	public void showInterstitial() {
		if (interstitialAd != null) {
			// A missing or unready ad makes this call do nothing, so no opened event is sent.
			if (interstitialAd.isAdReady()) {
				interstitialAd.display();
				if (eventListener != null) {
					if (interstitialAd.getContext() != null) {
						AdLog.logInfo(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdShow, TAG));
					}
					// onAdOpened is sent only after display has been called, and only while a
					// listener is set.
					eventListener.onAdOpened();
				}
			}
		}
	}

}
