/*
 * Runs the launch screen: it brings the app to a registered state with content, loads weather, may
 * show a splash ad, and then opens the navigation screen. onCreate picks one of three paths: apply
 * a pending restart locale, register a first locale, or reuse an existing registration and call
 * onReady directly. After that, callbacks carry control onward: onLocales and the locale dialog
 * lead to registration, onReady loads the hierarchy, and onDisplayBlock starts a weather load.
 * When weather finishes or fails, loadSplashAd runs, and it ends in startNavigation. The ad-ready,
 * ad-failed and timeout paths share the waitingForAd flag, so only the first of them moves on.
 * Most callbacks return at once if the activity is already finishing.
 */
package com.garrotor.droid.adwrapper.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrotor.advert.Ad;
import com.garrotor.advert.AdClickedListener;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.SplashAdListener;
import com.garrotor.advert.SplashAdView;
import com.garrotor.capi.BlockListener;
import com.garrotor.capi.ContentError;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.LocaleInfo;
import com.garrotor.capi.LocaleListener;
import com.garrotor.capi.RegistrationInfo;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.AdUtils;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.v2.integration.SdkInitializer;
import com.garrotor.droid.foxwogx.v2.weather.WeatherDataListener;

import java.util.List;

/**
 * Also serves as the listener passed to the config manager for locale, block and weather
 * callbacks, so each of those results comes back to this activity.
 */
public class SplashActivity extends Activity implements LocaleListener, BlockListener, WeatherDataListener {
	/**
	 * Tags the navigation launch, so onActivityResult can tell that result from others.
	 */
	private static final int REQUEST_CODE = 1234;
	
	private ImageView splashImage;
	private SplashAdView adView;
	private RelativeLayout containerView;

	/**
	 * True only from the ad request until the first of ad-ready, ad-failed or timeout; each of
	 * these clears the flag before acting, so navigation starts once.
	 */
	private boolean waitingForAd = false;

	/**
	 * The launch intent depends on the extras: a video push, then a block push, and otherwise a
	 * recover intent whose block ids default to 0 when absent.
	 */
	private void startNavigation() {

		Intent intent = null;
		if (getIntent().hasExtra("NavigationActivity.playVideoFromPushNotification")) {
			intent = NavigationActivity.createVideoIntent(getIntent().getStringExtra(
					"NavigationActivity.videoUrl"), this);
		} else if (getIntent().hasExtra("NotificationRoutingActivity.NavigationBlockName")) {
			intent = NavigationActivity.createPushIntent(getIntent().getStringExtra("NotificationRoutingActivity.NavigationBlockName"),
					getIntent().getStringExtra("NotificationRoutingActivity.RichPushMessageId"), this);
		} else {
			intent = NavigationActivity.createRecoverIntentFor(
					getIntent().getIntExtra("recoverActiveBlockId", 0),
					getIntent().getIntExtra("recoverSelectedBlockId", 0),
					this);

		}

		intent.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_FULL_SCREEN_FADE.name());
		// Launched for result, so the activity also finishes as soon as a REQUEST_CODE result
		// arrives.
		startActivityForResult(intent, REQUEST_CODE);

		// Cleanup and finish run one second after the launch, not at once; onDestroy calls cleanUp
		// again, and the null checks there make a second call harmless.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				cleanUp();
				finish();
			}
		}, 1000);

	}

	/**
	 * If the ad is ready, the splash image is swapped for the ad, which stays up for the
	 * configured splash duration before navigation; otherwise navigation starts right away.
	 */
	private void showSplashAd() {
		if(adView != null && adView.isAdReady()) {
			// Read back in loadSplashAd to enforce the minimum interval between splash ads.
			AppPreferences.getInstance().setLastSplashAdTime(System.currentTimeMillis());
			containerView.removeView(splashImage);
			containerView.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The activity may have finished during the delay, and this check keeps it
					// from starting navigation a second time.
					if (isFinishing()) {
						return;
					}

					startNavigation();

				}
			}, VerveApplication.getInstance().getConfigManager().getSplashDuration());

		} else {
			startNavigation();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code and data are ignored; any result for this request closes the splash.
		if(requestCode == REQUEST_CODE) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reselects the splash artwork for the new orientation.
		VerveUtils.setSplashImage(splashImage, newConfig.orientation);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VerveLogger.log("onCreate - SplashActivity");

		// Without tablet artwork, the splash is held in portrait.
		if (!VerveUtils.hasTabletSplash()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.splash_activity);

		containerView = (RelativeLayout) findViewById(R.id.splashContainer);
		splashImage = (ImageView) findViewById(R.id.splashView);

		VerveUtils.setSplashImage(splashImage, getResources().getConfiguration().orientation);

		LocaleInfo restartLocale = VerveApplication.getInstance().getConfigManager().getPendingLink();
		// A pending restart locale is cleared before use, so it applies only once; the hierarchy
		// and content are wiped before registering it.
		if (restartLocale != null) {
			VerveApplication.getInstance().getConfigManager().setLocale((LocaleInfo) null);
			VerveApplication.getInstance().getConfigManager().clearHierarchy();
			selectLocale(restartLocale);
		} else if (!VerveApplication.getInstance().getConfigManager().isRegistered()) {
			AppPreferences.getInstance().onAppStart();
			VerveApplication.getInstance().getConfigManager().clearContent();
			selectLocale((LocaleInfo) null);
		} else {
			// Already registered: registration is skipped and onReady is called directly, after
			// cached content is loaded or, if expired, cleared.
			VerveApplication.getInstance().getConfigManager().initSession();
			AppPreferences.getInstance().onAppStart();

			if (VerveApplication.getInstance().getConfigManager().isContentExpired()) {
				VerveApplication.getInstance().getConfigManager().clearContent();
			} else {
				VerveApplication.getInstance().getConfigManager().loadCachedContent();
			}

			onReady();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VerveLogger.log("onDestroy - SplashActivity");

		cleanUp();

		if (isTaskRoot() && isFinishing()) {
			VerveApplication.getInstance().onRootActivityFinishing();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkInitializer.deactivateAppEvents(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		VerveApplication.getInstance().setResumedActivityHash(hashCode());

		SdkInitializer.activateAppEvents(this);
	}

	/**
	 * Returns the only locale when there is exactly one; otherwise returns the one whose key
	 * equals app_default_locale_key. Returns null when that key is empty or has no match, and
	 * onLocales then shows the dialog. For example, locales A[a] and B[b] with default key "b"
	 * give B. An empty list returns null and leads to the empty-list error dialog.
	 */
	private LocaleInfo findDefaultLocale(List<LocaleInfo> locales) {
		if (locales.size() == 1) {
			return locales.get(0);
		} else {
			// Try and match the selection key if a default is found
			String defaultKey = getString(R.string.app_default_locale_key);
			if (defaultKey != null && defaultKey.length() != 0) {
				for (LocaleInfo loc : locales) {
					if (loc.getKey().equals(defaultKey)) {
						return loc;
					}
				}

				// The list of names and keys is built only when logging is enabled.
				if (VerveLogger.isEnabled()) {
					StringBuilder locs = new StringBuilder();
					for (LocaleInfo loc : locales) {
						if (locs.length() > 0) {
							locs.append(", ");
						}
						locs.append(loc.getName());
						locs.append('[');
						locs.append(loc.getKey());
						locs.append(']');
					}
					VerveLogger.warnMessage("Default locale key '" + defaultKey +
							"' not found in " + locs);
				}
			}
		}

		return null;
	}

	private void showLocaleDialog(final List<LocaleInfo> locales) {
		// With no locales there is nothing to pick: an error naming the registration key and
		// version is shown, and both OK and cancel close the app.
		if (locales.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.select_locale);
			builder.setMessage(getString(R.string.error_empty_locale_list, AppResources.getRegKey(),
					AppResources.getRegVersion()));
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					finish();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialogInterface) {
					finish();
				}
			});

			builder.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.select_locale);
			// The dialog cannot be cancelled, so the user must choose a locale; -1 leaves no row
			// preselected.
			builder.setCancelable(false);
			builder.setSingleChoiceItems(new ArrayAdapter<LocaleInfo>(this, android.R.layout.select_dialog_item,
					locales), -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					LocaleInfo localeInfo = locales.get(which);
					selectLocale(localeInfo);

					dialog.dismiss();
				}
			});

			builder.show();
		}
	}

	/**
	 * A splash ad is requested only if ads are enabled and the milliseconds since the last ad
	 * exceed the interval. For example, with an interval of 3600000 and the last ad 1000000 ms
	 * ago, the app goes straight to navigation.
	 */
	private void loadSplashAd() {
		final long timeFromLastSplash = System.currentTimeMillis() - AppPreferences.getInstance().getLastSplashAdTime();

		// show splash ad only if time from last is more than config allow and it's enabled
		if (VerveApplication.getInstance().getConfigManager().isSplashAdEnabled() &&
				timeFromLastSplash > VerveApplication.getInstance().getConfigManager().getSplashInterval()) {

			adView = new SplashAdView(this, VerveApplication.getInstance().getConfigManager().getAdApi());

			adView.setId(R.id.splash_ad_view);
			adView.setSplashAdSize(VerveUtils.isTablet() ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE);
			adView.setAdClickedListener(new AdClickedListener() {

				@Override
				public boolean onAdClicked(Ad ad, Uri adUri) {
					return true;
				}

			});
			adView.setSplashAdListener(new SplashAdListener() {
				@Override
				public void onAdFailed() {
					if (isFinishing()) {
						return;
					}

					if (waitingForAd) {
						waitingForAd = false;

						startNavigation();
						VerveLogger.warnMessage("Loading splash ad failed.");
					}
				}

				@Override
				public void onAdReady() {
					if (isFinishing()) {
						return;
					}

					if (waitingForAd) {
						waitingForAd = false;

						showSplashAd();
						VerveLogger.log("Splash ad loaded and ready for display.");
					} else {
						VerveLogger.log("Splash ad loaded and ready for display - too late!");
					}
				}
			});

			// Set before the request, so a listener call made during requestSplashAd still finds
			// the flag set.
			waitingForAd = true;
			AdUtils.requestSplashAd(adView, VerveApplication.getInstance().getConfigManager().getRootBlock());

			long time = VerveApplication.getInstance().getConfigManager().getSplashTimeout();

			final long finalTime = time;
			// Timeout: if no ad response has arrived, navigation starts without an ad, and a later
			// onAdReady only logs that it came too late.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}

					if (waitingForAd) {
						waitingForAd = false;
						startNavigation();
						VerveLogger.log("App waited " + finalTime + "ms for a splash ad response. Splash ad will not be shown.");
					}
				}
			}, finalTime);
		} else {

			startNavigation();
		}
	}

	public static Intent createRestartIntent(final Context context) {
		VerveLogger.log("restart");
		Intent intent = new Intent(context, SplashActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of this activity in
		// the task, so a restart runs the splash flow again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * A null locale is used for first registration and for retries; the result returns through
	 * this activity's callbacks.
	 */
	private void selectLocale(LocaleInfo localeInfo) {
		VerveApplication.getInstance().getConfigManager().registerLocale(localeInfo, this);
	}

	@Override
	public void onReady() {
		if (isFinishing()) {
			return;
		}

		// Marks registration done before the hierarchy load, whose block callbacks
		// (onDisplayBlock, onItem) continue the flow.
		VerveApplication.getInstance().getConfigManager().onRegistered();

		VerveApplication.getInstance().getConfigManager().loadHierarchy(this);

		VerveApplication.getInstance().setFlexibleUiData(VerveUtils.getListingAdConfigs());
		VerveApplication.getInstance().getFlexibleUi().reset();
		// Receives the application context rather than this activity, because the activity
		// finishes soon after navigation starts.
		VerveApplication.getInstance().getFlexibleUi().initialize(getApplicationContext());

	}

	@Override
	public void onLocales(final List<LocaleInfo> localeInfos) {
		if (isFinishing()) {
			return;
		}

		// A default locale is applied with no prompt; the dialog appears only when none can be
		// chosen.
		LocaleInfo localeInfo = findDefaultLocale(localeInfos);
		if (localeInfo != null) {
			selectLocale(localeInfo);
		} else {
			showLocaleDialog(localeInfos);
		}
	}

	@Override
	public void onDisplayBlock(final DisplayBlock displayBlock) {
		if (isFinishing()) {
			return;
		}
		// The weather source is picked in order: the location-based source first, then
		// AccuWeather. With neither enabled, the exception path is taken, which goes on to the
		// splash ad, so missing weather does not block startup.
		if (VerveApplication.getInstance().getConfigManager().getWdtLocation().isEnabled()) {
			VerveApplication.getInstance().getConfigManager().loadWeather(true, SplashActivity.this);
		} else if (VerveApplication.getInstance().getConfigManager().getAccuWeather().isEnabled()) {
			VerveApplication.getInstance().getConfigManager().refreshAccuWeather(true, SplashActivity.this);
		} else {
			onError(new IllegalStateException("no weather"));
		}
	}

	@Override
	public void onError(ContentError contentError) {
		if (isFinishing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.registration);
		builder.setMessage(VerveUtils.getLocalizedResourceString(contentError, this));

		// Retry is offered only for network errors and restarts registration with a null locale;
		// other errors can only be cancelled, and cancelling closes the app.
		if ((contentError.getErrorType() == ContentError.ErrorType.NetworkConnectionError) ||
				(contentError.getErrorType() == ContentError.ErrorType.NetworkServerUnreachable)) {

			builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					selectLocale((LocaleInfo) null);

					dialog.dismiss();
				}
			});
		}

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		});

		builder.show();
	}

	@Override
	public void onError(Exception e) {
		if (isFinishing()) {
			return;
		}

		loadSplashAd();
	}

	@Override
	public void onDataChanged() {
		if (isFinishing()) {
			return;
		}

		loadSplashAd();
	}

	@Override
	public void onItem(ContentError contentError) {
		if (isFinishing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(VerveUtils.getLocalizedResourceString(contentError, this));
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				selectLocale((LocaleInfo) null);

				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		});

		builder.show();
	}

	@Override
	public void onRegistered(RegistrationInfo registrationInfo) {
		VerveUtils.applyRegistrationInfo(VerveApplication.getInstance().getConfigManager().getAdApi(), registrationInfo);
	}

	/**
	 * Detaches every view from the container and drops the splash image and ad view references.
	 */
	private void cleanUp() {
		VerveLogger.log("cleanUp - SplashActivity");

		if (containerView != null) {
			containerView.removeAllViews();
		}

		if (splashImage != null) {
			splashImage = null;
		}
		if (adView != null) {
			adView.removeAllViews();
			adView = null;
		}
	}
}
