/*
 * Coordinates loading and showing ads per zone. loadAd and loadAdInBackground queue work on a
 * cached thread pool; that work runs initialize once, loads a Session, and asks AdRequester for an
 * ad, with the result going to the listener for the ad type. showAd and popAd each take the zone's
 * cached ad out of the requester, so a loaded ad can be used only once. Until the first background
 * load has run initialize, requester is null, so showAd does nothing and popAd returns null, both
 * without a callback.
 */
package com.belrivia.ad;

import android.content.Context;
import android.content.Intent;

import com.belrivia.activities.AdViewActivity;
import com.belrivia.ad.pojos.Ad;
import com.belrivia.ad.pojos.AdMarkup;
import com.belrivia.callback.AdEventCallback;
import com.belrivia.callback.AdStateCallback;
import com.belrivia.config.TrackerDispatcher;
import com.belrivia.config.TrackerEvents;
import com.belrivia.device.DeviceInfoProvider;
import com.belrivia.internal.api.VerveContext;
import com.belrivia.manifest.ManifestLoader;
import com.belrivia.model.Session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdManager {
	private VerveContext	verveContext;
	private AdRequester	requester;
	private ManifestLoader configProvider;
	private DeviceInfoProvider deviceInfoProvider;
	/**
	 * Loads copy this field when they start, so a later setBannerListener does not redirect their
	 * answer; showAd and popAd read the current value when they fail.
	 */
	private AdStateCallback bannerListener;
	private AdEventCallback rewardedListener;
	private AdEventCallback interstitialListener;
	/**
	 * Taken from the latest Session; AdRequester's loaders read it through getVastTemplateUri on
	 * the singleton.
	 */
	private String			vastTemplateUri;

	private ExecutorService	executor;

	private static AdManager instance;

	/**
	 * The constructor is public too, so a separately built AdManager keeps its own state, and
	 * AdRequester never reads its template URI.
	 */
	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}

		return instance;
	}

	public AdManager() {
		executor = Executors.newCachedThreadPool();
	}

	public void setContext(VerveContext verveContext) {
		this.verveContext = verveContext;
	}

	public void setRewardedListener(AdEventCallback rewardedListener) {
		this.rewardedListener = rewardedListener;
	}

	public void setInterstitialListener(AdEventCallback interstitialListener) {
		this.interstitialListener = interstitialListener;
	}

	/**
	 * Removes the ad in the same step, so a second call for the zone returns null until another
	 * load. A missing ad reports failure to the current banner listener whatever type was loaded.
	 * Exceptions are swallowed and give null, including the NullPointerException a null zone
	 * raises in the requester's ConcurrentHashMap.
	 */
	public Ad popAd(String zone) {
		Ad ad = null;

		try {
			if (requester != null) {
				boolean success = true;
				ad = requester.getAd(zone);
				requester.removeAd(zone);

				if (ad == null) {
					success = false;
				}

				if (!success) {
					notifyAdFailed(zone, AdType.BANNER, bannerListener);
				}
			}
		} catch (Exception e) {

		}

		return ad;
	}

	public void setBannerListener(AdStateCallback bannerListener) {
		this.bannerListener = bannerListener;
	}

	/**
	 * deviceInfoProvider doubles as the done flag, so this setup runs once. If an exception is
	 * thrown after it is assigned, the later fields stay unset on every call. A URL from
	 * setConfigUrl set before the first load is kept.
	 */
	private synchronized void initialize(String appId, Context context) {
		try {
			if (deviceInfoProvider == null) {
				deviceInfoProvider = new DeviceInfoProvider(context);
				deviceInfoProvider.getSdkInfo();
				deviceInfoProvider.getDeviceInfo();
				deviceInfoProvider.getAppInfo(appId);
				if (configProvider == null) {
					configProvider = new ManifestLoader(appId);
				}
				requester = new AdRequester();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Any type other than BANNER or REWARDED goes to the interstitial listener; a banner's answer
	 * goes to the banner given.
	 */
	private void notifyAdReady(String zone, AdType type, AdStateCallback banner) {
		if (type == AdType.BANNER) {
			if (banner != null) {
				banner.onAdReady(zone);
			}
		} else if (type == AdType.REWARDED) {
			if (rewardedListener != null) {
				rewardedListener.onAdReady(zone);
			}
		} else {
			if (interstitialListener != null) {
				interstitialListener.onAdReady(zone);
			}
		}
	}

	/**
	 * Passes no markup, so the requester works through the session's Ad2 queue instead.
	 */
	public void loadAd(final String appId, final Context context, final String zone, final AdType type, final AdSize size) {
		loadAdInBackground(appId, context, zone, null, type, size);
	}

	/**
	 * Runs on the cached pool. With a null zone or missing providers, no callback fires at all.
	 * A banner's answer goes to the banner listening when it asked, though another banner may
	 * have been made since.
	 */
	public void loadAdInBackground(final String appId, final Context context, final String zone, final AdMarkup adMarkup, final AdType type, final AdSize size) {
		final AdStateCallback banner = bannerListener;
		try {
			if (executor != null) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						initialize(appId, context);
						if (zone != null) {
							if (configProvider != null && deviceInfoProvider != null) {
								Session session = null;

								// Manifest loading is serialized on the manager's lock; a JSON
								// configuration on the context, when present, replaces the
								// loadManifest call.
								synchronized (AdManager.this) {
									if (verveContext != null && verveContext.getAdConfiguration() != null && verveContext.getAdConfiguration().getJson() != null) {
										session = configProvider.loadManifestFromJson(verveContext.getAdConfiguration().getJson(), deviceInfoProvider);
									} else {
										session = configProvider.loadManifest(deviceInfoProvider);
									}
								}

								if (session != null) {
									// Set before processResponse because the loaders read it
									// through getVastTemplateUri.
									synchronized (AdManager.this) {
										vastTemplateUri = session.getVastTemplateUri();
										processResponse(zone, session, adMarkup, type, size, banner);
									}
								} else {
									notifyAdFailed(zone, type, banner);
								}
							}
						}
					}

				});
			}
		} catch (Exception e) {

		}
	}

	/**
	 * One request at a time: the zone's cached ad is answered before another request for the
	 * zone can overwrite it.
	 */
	public synchronized void processResponse(String zone, Session session, AdMarkup adMarkup, AdType type, AdSize size, AdStateCallback banner) {
		// A cached ad for the zone answers at once with no new request, even if it was loaded for
		// another type or size. Otherwise requestAd caches what it finds for a later showAd or
		// popAd; a Session without a pool throws at the call below and is reported as a failure.
		if (requester != null && zone != null) {
			Ad ad = requester.getAd(zone);

			if (ad != null) {
				notifyAdReady(zone, type, banner);
			} else {
				try {
					ad = requester.requestAd(zone, session.getPool().getQueue(), adMarkup, type, size);

					if (ad == null) {
						notifyAdFailed(zone, type, banner);
					} else {
						notifyAdReady(zone, type, banner);
					}
				} catch (Exception e) {
					notifyAdFailed(zone, type, banner);
				}
			}
		}
	}

	/**
	 * Removes the zone's ad before checking context, so a null context still uses up the ad and
	 * reports failure. onAdShown goes to the rewarded listener for REWARDED and to the
	 * interstitial listener for any other type, banners included. Failures go through
	 * notifyAdFailed with the current banner listener.
	 */
	public void showAd(String zone, Context context, AdType type) {
		try {
			if (requester != null) {
				boolean success = true;
				Ad ad = requester.getAd(zone);
				requester.removeAd(zone);

				if (ad == null || context == null) {
					success = false;
				}

				if (success) {
					if (type == AdType.REWARDED) {
						if (rewardedListener != null) {
							rewardedListener.onAdShown(zone);
						}
					} else if (interstitialListener != null) {
						interstitialListener.onAdShown(zone);
					}

					TrackerDispatcher.getInstance().dispatch(TrackerEvents.AD_SHOWING);

					Intent showIntent = new Intent(context, AdViewActivity.class);
					showIntent.putExtra("ad", ad);
					showIntent.putExtra("zone", zone);
					// onAdShown has already fired by this point, so an exception from
					// startActivity is caught below and also produces onAdFailed for the same
					// zone.
					context.startActivity(showIntent);
				} else {
					notifyAdFailed(zone, type, bannerListener);
				}
			}
		} catch (Exception e) {
			notifyAdFailed(zone, type, bannerListener);
		}
	}

	/**
	 * Routes like notifyAdReady: BANNER to the given listener, REWARDED to rewardedListener,
	 * anything else to interstitialListener; a null listener drops the event.
	 */
	private void notifyAdFailed(String zone, AdType type, AdStateCallback banner) {
		if (type == AdType.BANNER) {
			if (banner != null) {
				banner.onAdFailed(zone);
			}
		} else if (type == AdType.REWARDED) {
			if (rewardedListener != null) {
				rewardedListener.onAdFailed(zone);
			}
		} else {
			if (interstitialListener != null) {
				interstitialListener.onAdFailed(zone);
			}
		}
	}

	public String getVastTemplateUri() {
		return vastTemplateUri;
	}

	/**
	 * Takes effect on the next load even after initialization, because initialize builds a loader
	 * only when none is set.
	 */
	public void setConfigUrl(String url) {
		this.configProvider = new ManifestLoader(url);
	}
}
