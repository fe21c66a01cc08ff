package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.garrotor.droid.core.R;

import java.util.Locale;

/**
 * Dismissal is stored under KEY_SHOW_BANNER. It defaults to true, so the banner shows until it is
 * dismissed or there is no policy text.
 */
public class CookieConsentBanner {
	private static final String PREFS_NAME = "EuCookieConsent";
	private static final String KEY_SHOW_BANNER = "ShowBanner";
	private static final String TOP_BANNER_VALUE = "banner-top";
	private static final String MIDDLE_BANNER_VALUE = "banner-middle";
	private static final boolean BANNER_ENABLED = true;

	private boolean isEuLocale(View parent) {
		String locales = parent.getContext().getString(R.string.eu_locales);
		// A blank locale list matches every device locale.
		if (TextUtils.isEmpty(locales.trim()))
			return true; // empty means "do it all the time";
		// Do it only if the locale matches one of euLocales
		Locale locale = parent.getResources().getConfiguration().locale;
		return matchesAnyLocale(locale, TextUtils.split(locales, ","));
	}

	/**
	 * Only the top and middle values move the banner, and the cast requires a RelativeLayout
	 * parent.
	 */
	private void applyBannerPosition(View view) {
		Context context = view.getContext();
		String position = context.getString(R.string.eu_display);
		if (!TextUtils.isEmpty(position)) {
			int relativeTo;
			if (TOP_BANNER_VALUE.equalsIgnoreCase(position))
				relativeTo = RelativeLayout.ALIGN_PARENT_TOP;
			else if (MIDDLE_BANNER_VALUE.equalsIgnoreCase(position))
				relativeTo = RelativeLayout.CENTER_IN_PARENT;
			else // any other value keeps the layout's position
				relativeTo = -1;

			if (relativeTo != -1) {
				RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0); // resets the alignParentBottom rule inflated from the layout file
				lparams.addRule(relativeTo);
				// If the banner is on top of the screen, give it proper margin so that it is not under the top bar
				if (relativeTo == RelativeLayout.ALIGN_PARENT_TOP) {
					lparams.topMargin = view.getResources().getDimensionPixelSize(R.dimen.top_bar_height);

				}
				view.setLayoutParams(lparams);
			}
		}
	}

	/**
	 * Based on the user choice persisted in the preferences, hide the cookie consent banner if needed
	 * @param activityRootView the root view of the calling activity that needs to show or hide the banner.
	 */
	public static void hideBannerIfDismissed(View activityRootView) {
		if (!shouldShowBanner()) {
			// Find the inflated banner view, if any
			View bannerView = activityRootView.findViewById(R.id.cookie_consent_banner_infl);
			// If view is not null just hide it
			if (bannerView != null) {
				bannerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Given the app preferences and the relevant flag, return to the caller whether to show the cookie consent banner or not
	 * @return true if the banner should be shown, false otherwise.
	 */
	public static boolean shouldShowBanner() {
		SharedPreferences prefs = VerveApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(KEY_SHOW_BANNER, BANNER_ENABLED);
	}
	/**
	 * Shows the cookie consent banner in the given root view unless it was dismissed before,
	 * there is no EU policy text, or the device locale is not one of the configured EU locales.
	 *
	 * @param parent the root view that holds the banner stub
	 */
	public void showBanner(final View parent) {
		// Skip if the banner was dismissed before
		final SharedPreferences prefs = VerveApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (!prefs.getBoolean(KEY_SHOW_BANNER, BANNER_ENABLED)) return;

		//If there is no EU policy text, ignore
		if (TextUtils.isEmpty(parent.getContext().getString(R.string.eu_policy_text))) {
			// Persisting the flag means later calls return early, even if the policy text becomes
			// non-empty.
			markDismissed(prefs);
			return;
		}

		// If needed (i.e. in EU)
		if (isEuLocale(parent)) {
			// Inflate the view
			ViewStub stub = parent.findViewById(R.id.cookie_consent_banner);
			// A ViewStub can be inflated only once, so showBanner must run at most once per view
			// hierarchy.
			final View banner = stub.inflate();
			// Adjust position based on resources
			applyBannerPosition(banner);
			// Attach a listener to hide the banner once dismissed
			banner.findViewById(R.id.close_banner).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If dismissed, make sure it will not be shown again
					markDismissed(prefs);
					banner.setVisibility(View.GONE);
				}

			});
		}
	}

	private void markDismissed(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_SHOW_BANNER, false);
		editor.apply();
	}

	/**
	 * An entry without a "-" or "_" separator, or one VerveUtils rejects, matches any locale
	 * immediately. Otherwise language and country are compared ignoring case, so "fr-CA" matches a
	 * fr_CA device but not fr_FR. Parts after the second are ignored.
	 */
	private boolean matchesAnyLocale(Locale deviceLocal, String[] euLocales) {
		Locale supported;
		for (String euLocale : euLocales) {
			/* If supported locales look like "en-US,fr-CA" then we will get into this block*/
			String[] parts = TextUtils.split(euLocale, "-");
			if (parts == null || parts.length < 2) {
				/* If supported locales look like "en_US,fr_CA" then we will get into this block*/
				parts = TextUtils.split(euLocale, "_");
				if (parts == null || parts.length < 2) {
					return true;
				}
			}
			supported = new Locale(parts[0], parts[1]);
			if (VerveUtils.isSupportedLocale(supported)) {
				if (supported.getLanguage().equalsIgnoreCase(deviceLocal.getLanguage()) && supported.getCountry().equalsIgnoreCase(deviceLocal.getCountry())) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}
}
