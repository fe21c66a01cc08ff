package com.garrotor.advert.mediation;

import androidx.annotation.Keep;

/**
 * @deprecated VerveCustomEventInterstitial is deprecated. Please, use {@link VWDFPCustomEventInterstitial_Android}
 */
@Deprecated
@Keep
public class VerveCustomEventInterstitial extends VWDFPCustomEventInterstitial_Android {
}
