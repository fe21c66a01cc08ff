/*
 * Adapts the InterstitialAd class to the AppNexus mediation contract. AppNexus calls requestAd,
 * which checks that the SDK is on, that a partner keyword resolves and that the app is in the
 * foreground, then builds an InterstitialAd with this object as its listener and starts it. Load
 * results come back through onAdReady, onAdFailed and onNoAdReturned and are passed on to the
 * stored controller. show displays the ad once it is ready. The controller and the ad are the
 * shared state: requestAd sets them, destroy clears them, and each callback that reports to the
 * controller checks it for null first, so callbacks that arrive after destroy are dropped.
 */
package com.garrotor.advert.mediation;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.appnexus.opensdk.MediatedInterstitialAdView;
import com.appnexus.opensdk.MediatedInterstitialAdViewController;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.TargetingParameters;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdLog;
import com.garrotor.advert.BackgroundChecker;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.MRAIDListener;
import com.garrotor.advert.MRAIDState;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.collect.ConfigStore;
import com.garrotor.advert.internal.DeviceUtils;

/**
 * AppNexus custom event that provides interstitial ads in applications that use the AppNexus SDK for ads mediation. This class loads ads using this SDK, handles callbacks from them and
 * reflects them into AppNexus.
 */

@Keep
public class VWAppNexusCustomEventInterstitial_Android extends AppNexusCustomEventHelper implements MediatedInterstitialAdView, InterstitialAdListener, MRAIDListener, OnLeaveApplicationListener {
	/**
	 * Used as the log prefix and as the format argument in every localized log message of this
	 * adapter.
	 */
	private static final String						TAG					= "VWAppNexusCustomEventInterstitial_Android";
	/**
	 * Assigned at the very start of requestAd, before any check, so early failures can still be
	 * reported to AppNexus. Cleared by destroy.
	 */
	private									MediatedInterstitialAdViewController	controller			= null;
	/**
	 * Created only after every request check passes, so it stays null on an early failure. That
	 * keeps isReady false and makes show do nothing.
	 */
	private              				            InterstitialAd 		                  interstitialAd 		= null;

	/**
	 * @see com.appnexus.opensdk.MediatedInterstitialAdView#destroy()
	 */
	public void destroy() {
		AdLog.logDebug(TAG + ": destroy interstitial ad");
		// cleanUp runs before the field is nulled so the ad releases its resources. A second
		// destroy finds both fields null and does nothing beyond logging.
		if (interstitialAd != null) {
			interstitialAd.cleanUp();
			interstitialAd = null;
		}
		controller = null;
	}

	/**
	 * @see com.appnexus.opensdk.MediatedInterstitialAdView#isReady()
	 */
	public boolean isReady() {
		// False before any request, after an early failure, and after destroy, as well as while
		// the ad is still loading.
		return interstitialAd != null && interstitialAd.isAdReady();
	}

	/*
	 *
	 * Ad listeners
	 *
	 */

	/**
	 * @see com.garrotor.advert.InterstitialAdListener#onAdClosed()
	 */
	@Override
	public void onAdClosed() {
		// The ad's context is needed only to build the log text. The close is still passed on as
		// onAdCollapsed when the ad is gone.
		if (interstitialAd != null) {
			if (interstitialAd.getContext() != null) {
				AdLog.logInfo(interstitialAd.getContext().getString(R.string.info_appNexus_interstitialAdClosed, TAG));
			}
		}
		if (controller != null) {
			controller.onAdCollapsed();
		}
	}

	/**
	 * @see com.garrotor.advert.InterstitialAdListener#onAdFailed(com.garrotor.advert.AdError)
	 */
	@Override
	public void onAdFailed(AdError adError) {
		if (controller != null) {
			if (interstitialAd != null) {
				if (interstitialAd.getContext() != null) {
					AdLog.logError(interstitialAd.getContext().getString(R.string.error_appNexus_interstitialAdError,
						TAG, adError.getCause().getMessage()));
				}
			}

			// DeviceUtils.toResultCode turns the SDK's AdError into the ResultCode that AppNexus
			// expects.
			controller.onAdFailed(DeviceUtils.toResultCode(adError));
		}
	}

	/**
	 * @see com.garrotor.advert.InterstitialAdListener#onAdReady()
	 */
	@Override
	public void onAdReady() {
		if (controller != null) {
			if (interstitialAd != null) {
				if (interstitialAd.getContext() != null) {
					AdLog.logInfo(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdLoaded, TAG));
				}
			}

			// Reaching this point lets AppNexus call isReady and show.
			controller.onAdLoaded();
		}
	}

	/**
	 * @see com.garrotor.advert.MRAIDListener#onClose(com.garrotor.advert.MRAIDState)
	 */
	@Override
	public void onClose(MRAIDState state) {
	}

	/**
	 * @see com.appnexus.opensdk.MediatedInterstitialAdView#onDestroy()
	 */
	public void onDestroy() {
		destroy();
	}

	/**
	 * @see com.garrotor.advert.OnLeaveApplicationListener#onLeaveApplication()
	 */
	@Override
	public void onLeaveApplication() {
		// Only logs. The controller is not told that the user left the application.
		if (interstitialAd != null) {
			if (interstitialAd.getContext() != null) {
				AdLog.logInfo(interstitialAd.getContext().getString(R.string.info_appNexus_interstitialAdApplicationLeave,
					TAG));
			}
		}
	}

	/**
	 * @see com.garrotor.advert.InterstitialAdListener#onNoAdReturned()
	 */
	@Override
	public void onNoAdReturned() {
		if (controller != null) {
			if (interstitialAd != null) {
				if (interstitialAd.getContext() != null) {
					AdLog.logInfo(interstitialAd.getContext().getString(R.string.info_appNexus_interstitialNoAdReturned, TAG));
				}
			}

			// An empty response is reported as UNABLE_TO_FILL, which is different from the
			// MEDIATED_SDK_UNAVAILABLE used for setup failures in requestAd.
			controller.onAdFailed(ResultCode.UNABLE_TO_FILL);
		}
	}

	/**
	 * @see com.appnexus.opensdk.MediatedInterstitialAdView#onPause()
	 */
	public void onPause() {
		AdLog.logDebug(TAG + ": interstitial onPause()");
	}

	/**
	 * @see com.appnexus.opensdk.MediatedInterstitialAdView#onResume()
	 */
	public void onResume() {
		AdLog.logDebug(TAG + ": interstitial onResume()");
	}

	// AppNexus callback to perform placement.
	/**
	 * @see com.appnexus.opensdk.MediatedInterstitialAdView#requestAd(com.appnexus.opensdk.MediatedInterstitialAdViewController, android.app.Activity, java.lang.String, java.lang.String, com.appnexus.opensdk.TargetingParameters)
	 */
	public void requestAd(MediatedInterstitialAdViewController mediatedController, Activity activity, final String parameter, final String className, TargetingParameters targetingParameters) {
		// The deprecation warning is issued on every request, before any check can return early.
		DeprecatedAdapterWarner.warnDeprecated(activity, VWAppNexusCustomEventInterstitial_Android.class);
		controller = mediatedController;

		// With the SDK switched off, the request fails at once and no InterstitialAd is created.
		if (!VerveAdSDK.isOn(activity)) {
			AdLog.logError(activity.getString(R.string.error_mediation_sdkOff, TAG));
			if (controller != null) {
				controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
			}

			return;
		}

		// The flag tells the extras check whether a server parameter was supplied. The returned
		// extras are used later to build the ad request.
		final AppNexusExtras extras = getAndValidateExtras(activity, TAG, !TextUtils.isEmpty(parameter),
												targetingParameters);
		// The keyword comes from the server parameter and the extras together. An empty result
		// ends the request below.
		String partnerKeyword = getAndValidatePartnerKeyword(activity, TAG, parameter, extras);

		if (TextUtils.isEmpty(partnerKeyword)) {
			AdLog.logError(activity.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
			if (controller != null) {
				controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
			}

			return;
		}

		// Requests made while the app is in the background are refused and reported as
		// MEDIATED_SDK_UNAVAILABLE.
		if (BackgroundChecker.isInBackground()) {
			AdLog.logError(activity.getString(R.string.error_mediation_request_attempted_in_background,
											TAG));
			if (controller != null) {
				controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
			}

			return;
		}

		AdLog.logInfo(activity.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));

		// Update configuration before anything else.
		ConfigStore.getInstance().saveClassConfiguration(activity, VWAppNexusCustomEventInterstitial_Android.class.getSimpleName(),
														className, parameter, "N/A");

		// Full-screen size depends only on whether the device counts as a tablet. Example: a
		// tablet gets TABLET, any other device gets PHONE.
		FullscreenAdSize size = DeviceUtils.isTablet(activity) ?
											FullscreenAdSize.TABLET :
											FullscreenAdSize.PHONE;

		// Now, fire up the ad request.
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdKeyword(partnerKeyword);
		interstitialAd.setInterstitialAdSize(size);
		// All three listeners are attached before requestAd, so no early callback can arrive while
		// this adapter is still unregistered.
		interstitialAd.setInterstitialAdListener(this);
		interstitialAd.setMraidListener(this);
		interstitialAd.setOnLeaveAppListener(this);
		// The request runs asynchronously. Its outcome reaches AppNexus only through the listener
		// callbacks above.
		interstitialAd.requestAd(extras.buildAdRequest());
	}

	/**
	 * @see com.appnexus.opensdk.MediatedInterstitialAdView#show()
	 */
	public void show() {
		if (interstitialAd != null) {
			// If the ad is not ready, show does nothing and nothing is reported to the controller.
			if (interstitialAd.isAdReady()) {
				interstitialAd.display();
				if (interstitialAd.getContext() != null) {
					AdLog.logInfo(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdShow, TAG));
				}
			}
		}
	}

	/**
	 * @see com.garrotor.advert.MRAIDListener#onStateChange(com.garrotor.advert.MRAIDState)
	 */
	@Override
	public void onStateChange(MRAIDState state) {
	}

}
