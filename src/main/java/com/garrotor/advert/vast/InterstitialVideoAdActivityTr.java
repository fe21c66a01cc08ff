package com.garrotor.advert.vast;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * VAST interstitial ad activity implementation
 */
public class InterstitialVideoAdActivityTr extends InterstitialVideoAdActivity {

	/**
	 * Allows creating fully functional intent for this activity. Should be used only by SDK internal code.
	 * @param context instance of the application/activity context.
	 * @param videoAd instance of the {@link VideoAd}.
	 * @param isTesting Specifies whether we retrieving test ads or normal.
	 * @return intent used to start this activity and initialize activity with necessary info.
	 */
	public static Intent createIntent(@NonNull final Context context, @NonNull final VideoAd videoAd, final boolean isTesting) {
		// Uses the same extra keys as the parent, whose onCreate reads them. Only the target class
		// differs.
		final Intent intent = new Intent(context, InterstitialVideoAdActivityTr.class);

		intent.putExtra("VastInterstitialActivity.videoAd", videoAd);
		intent.putExtra("VastInterstitialActivity.testKeyword", isTesting);
		return intent;
	}
}
