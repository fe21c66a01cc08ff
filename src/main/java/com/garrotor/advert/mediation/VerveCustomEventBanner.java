package com.garrotor.advert.mediation;

import androidx.annotation.Keep;

/**
 * @deprecated VerveCustomEventBanner is deprecated. Please, use {@link VWDFPCustomEventBanner_Android}
 */
@Deprecated
@Keep
public class VerveCustomEventBanner extends VWDFPCustomEventBanner_Android {
}
