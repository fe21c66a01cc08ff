/*
 * Serves banner ads for Google Mobile Ads custom-event mediation. requestBannerAd checks the SDK
 * state, the activity and the partner keyword, maps the requested size to one of three local
 * AdSize values, saves the configuration and starts an AdView request with this object as every
 * listener. AdView callbacks are passed on to the stored CustomEventBannerListener as loaded,
 * failed, clicked or left-application events. Clicks are reported both from direct click callbacks
 * and from MRAID state changes, with defaultMraidState ensuring that one departure from the
 * default state counts as one click. destroy cancels the request and drops the view and the
 * listener, so later load callbacks do nothing.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.garrotor.advert.Ad;
import com.garrotor.advert.AdClickedListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdLog;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.MRAIDListener;
import com.garrotor.advert.MRAIDState;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.collect.ConfigStore;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.ErrorCodeMapper;

/**
 * DFP custom event that provides banner ads in applications that use the DFP SDK for ads mediation. This class loads ads using this SDK, forwards callbacks from them and reflects them to DFP.
 */

@Keep
public class VWDFPCustomEventBanner_Android extends VerveDFPCustomEvent implements CustomEventBanner, AdClickedListener, AdListener, MRAIDListener, OnLeaveApplicationListener {
	/**
	 * Used as the log prefix and passed as the format argument in the localized messages.
	 */
	public static final String                        TAG                 = "VWDFPCustomEventBanner_Android";
	private		               AdView										  adView			  = null;
	/**
	 * True while the creative is in DEFAULT or LOADING. It turns false when the creative leaves
	 * those states, so an expansion is reported as a single click however many further state
	 * changes follow.
	 */
	private											boolean										defaultMraidState   = true;
	/**
	 * Set in requestBannerAd only after every check passes. It is null before that and after
	 * destroy.
	 */
	private											CustomEventBannerListener  eventListener		  = null;

	/**
	 * Call up the ad clicked listener.
	 */
	private void reportClick() {
		// Does nothing after destroy, because the listener has been cleared by then.
		if (eventListener != null) {
			AdLog.logInfo(TAG + ": report banner click");
			eventListener.onAdClicked();
		}
	}

	/**
	 * Cancels the pending request and releases the ad view and the listener.
	 */
	public void destroy() {
		if (adView != null) {
			// The request is cancelled and the listener detached before the view is dropped, so a
			// late response cannot call back into this adapter.
			adView.cancelAdRequest();
			adView.setAdListener(null);
			adView = null;
		}
		eventListener = null;
	}

	/**
	 * @see com.garrotor.advert.AdClickedListener#onAdClicked(com.garrotor.advert.Ad, android.net.Uri)
	 */
	@Override
	public boolean onAdClicked(Ad ad, Uri uri) {
		// A direct click is reported the same way as a click inferred from an MRAID state change.
		reportClick();
		return false;
	}

	/**
	 * @see com.garrotor.advert.AdListener#onAdError(com.garrotor.advert.AdError)
	 */
	@Override
	public void onAdError(AdError adError) {
		// Both fields are required, because the view's context builds the log text. Errors that
		// arrive after destroy are dropped.
		if (eventListener != null && adView != null) {
			AdLog.logError(adView.getContext().getString(R.string.error_dfp_adError, TAG, adError.getCause().getMessage()));
			// ErrorCodeMapper converts the SDK error into the integer code that the mediation
			// listener takes.
			eventListener.onAdFailedToLoad(ErrorCodeMapper.toErrorCode(adError));
		}
	}

	/**
	 * @see com.garrotor.advert.AdListener#onAdLoaded(com.garrotor.advert.AdResponse)
	 */
	@Override
	public void onAdLoaded(AdResponse adResponse) {
		if (eventListener != null && adView != null) {
			AdLog.logInfo(adView.getContext().getString(R.string.info_dfp_adLoaded, TAG));
			// The AdView itself is handed over so the mediation SDK can place it in the layout.
			eventListener.onAdLoaded(adView);
		}
	}
	
	/**
	 * @see com.garrotor.advert.AdListener#onAdPageFinished()
	 */
	@Override
	public void onAdPageFinished() {
	}

	/**
	 * @see com.garrotor.advert.MRAIDListener#onClose(com.garrotor.advert.MRAIDState)
	 */
	@Override
	public void onClose(MRAIDState state) {
	}

	/**
	 * @see com.google.android.gms.ads.mediation.customevent.CustomEventBanner#onDestroy()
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
			if (adView != null) {
				AdLog.logInfo(adView.getContext().getString(R.string.info_dfp_applicationLeave, TAG));
			}
			// The event is passed on even when the view is gone. Only the log line depends on the
			// view.
			eventListener.onAdLeftApplication();
		}
	}

	/**
	 * @see com.google.android.gms.ads.mediation.customevent.CustomEventBanner#onPause()
	 */
	@Override
	public void onPause() {
	}

	/**
	 * @see com.garrotor.advert.AdListener#onNoAdReturned(com.garrotor.advert.AdResponse)
	 */
	@Override
	public void onNoAdReturned(AdResponse adResponse) {
		if (eventListener != null && adView != null) {
			AdLog.logInfo(adView.getContext().getString(R.string.info_dfp_noAdReturned, TAG));
			// An empty response uses code 3. Every setup failure in requestBannerAd uses 0.
			eventListener.onAdFailedToLoad(3);
		}
	}

	/**
	 * @see com.google.android.gms.ads.mediation.customevent.CustomEventBanner#onResume()
	 */
	@Override
	public void onResume() {
	}

	/**
	 * @see com.google.android.gms.ads.mediation.customevent.CustomEventBanner#requestBannerAd(android.content.Context, com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener, java.lang.String, com.google.android.gms.ads.AdSize, com.google.android.gms.ads.mediation.MediationAdRequest, android.os.Bundle)
	 */
	@Override
	public void requestBannerAd(final Context context, final CustomEventBannerListener listener, final String serverParameter, com.google.android.gms.ads.AdSize size, final MediationAdRequest targetingInfo, final Bundle extraInfo) {
		DeprecatedAdapterWarner.warnDeprecated(context, getClass());

		// With the SDK switched off, the request fails with code 0 before any view is created.
		if (!VerveAdSDK.isOn(context)) {
			AdLog.logError(context.getString(R.string.error_mediation_sdkOff, TAG));
			if (listener != null) {
				listener.onAdFailedToLoad(0);
			}

			return;
		}

		try {
			// If validation throws, an implementation-error dialog is offered. The request is
			// abandoned only when that dialog reports that the error was shown. Otherwise the
			// request goes on.
			validateActivity(context);
		}
		catch (IllegalArgumentException iae) {
			AdLog.logError(TAG + ": " + iae.getMessage());
			boolean errorReported = DeviceUtils.showImplementationErrorDialog(context, "PublisherAdView");

			if (errorReported) {
				if (listener != null) {
					listener.onAdFailedToLoad(0);
				}

				return;
			}
		}

		final DFPExtras dfpExtras = getAndValidateExtras(context, TAG, !TextUtils.isEmpty(serverParameter),
												extraInfo);
		// The keyword is resolved from the server parameter and the validated extras together.
		String partnerKeyword = getAndValidatePartnerKeyword(context, TAG, serverParameter, dfpExtras);

		if (TextUtils.isEmpty(partnerKeyword)) {
			AdLog.logError(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
			if (listener != null) {
				listener.onAdFailedToLoad(0);
			}

			return;
		}

		AdLog.logInfo(context.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));

		adView = new AdView(context);
		// Each banner gets a fixed view id. The id is replaced below when the size is a medium
		// rectangle.
		adView.setId(R.id.verve_dfp_banner_ad_view);

		// Sizes are compared by exact width and height. A requested size that matches none of the
		// three keeps BANNER.
		AdSize actualAdSize = AdSize.BANNER;

		if (size.getWidth() == AdSize.BANNER.getWidth() && size.getHeight() == AdSize.BANNER.getHeight()) {
			actualAdSize = AdSize.BANNER;
		} else if (size.getWidth() == AdSize.TABLET_BANNER.getWidth() && size.getHeight() == AdSize.TABLET_BANNER.getHeight()) {
			actualAdSize = AdSize.TABLET_BANNER;
		} else if (size.getWidth() == AdSize.MEDIUM_RECTANGLE.getWidth() && size.getHeight() == AdSize.MEDIUM_RECTANGLE.getHeight()) {
			actualAdSize = AdSize.MEDIUM_RECTANGLE;
			// Only the medium rectangle gets its own view id. Both banner sizes share the default
			// one.
			adView.setId(R.id.verve_dfp_rect_ad_view);
		}

		// An empty or null server parameter is saved as "N/A". The requested size is saved as a
		// "WxH" string, for example "320x50".
		String     dfpParams    = TextUtils.isEmpty(serverParameter) ? "N/A" : serverParameter;

		// Update configuration before anything else.
		ConfigStore.getInstance().saveParameterConfiguration(context, dfpParams, "N/A", VWDFPCustomEventBanner_Android.class.getSimpleName(),
												 size.getWidth() + "x" + size.getHeight());

		// Register and request. If the listener was nulled out because of a destroy(), then no harm done,
		// it will simply return from the callback without executing anything.
		eventListener = listener;
		adView.setAdKeyword(partnerKeyword);
		// Every listener is registered before requestAd, so no early callback is missed.
		adView.setAdListener(this);
		adView.setAdClickedListener(this);
		adView.setMraidListener(this);
		adView.setOnLeaveAppListener(this);

		if (actualAdSize == null) {
			AdLog.logError(context.getString(R.string.error_dfp_sizeError, TAG, size.toString(),
									Integer.valueOf(size.getWidth()), Integer.valueOf(size.getHeight())));
			if (listener != null) {
				listener.onAdFailedToLoad(1);
			}
		}
		else {
			// The size must be set before the request, because the request is made for that size.
			adView.setAdSize(actualAdSize);
			adView.requestAd(dfpExtras.createAdRequest());
		}
	}

	/**
	 * @see com.garrotor.advert.MRAIDListener#onStateChange(com.garrotor.advert.MRAIDState)
	 */
	@Override
	public void onStateChange(MRAIDState state) {
		// Example: DEFAULT to EXPANDED reports one click and clears the flag. A move from EXPANDED
		// to RESIZED reports nothing. A return to DEFAULT sets the flag again, so the next
		// expansion counts as a new click.
		if (defaultMraidState) {
			if (state != MRAIDState.DEFAULT && state != MRAIDState.LOADING) {
				defaultMraidState = false;
				reportClick();
			}
		}
		else if (state == MRAIDState.DEFAULT || state == MRAIDState.LOADING) {
			defaultMraidState = true;
		}
	}
}
