/*
 * Fetches ads for a zone and caches at most one per zone until the manager removes it. requestAd
 * either parses inline markup or works through a copy of the session's Ad2 queue. For each entry
 * it fills the URL placeholders, fetches the URL, and picks a JSON or VAST loader from the
 * response body. getAd, removeAd and cacheAd are synchronized, and tracker events mark the
 * request, return, unavailable and ready stages.
 */
package com.belrivia.ad;

import com.belrivia.ad.loader.AdLoader;
import com.belrivia.ad.loader.JsonAdLoader;
import com.belrivia.ad.loader.VastAdLoader;
import com.belrivia.ad.pojos.Ad;
import com.belrivia.ad.pojos.AdMarkup;
import com.belrivia.config.SdkConfig;
import com.belrivia.config.TrackerDispatcher;
import com.belrivia.config.TrackerEvents;
import com.belrivia.config2.JsonUtils;
import com.belrivia.config2.XmlUtils;
import com.belrivia.macro.MacroRegistry;
import com.belrivia.model.Ad2;
import com.belrivia.net.HttpClient2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class AdRequester {
	private String										tag	= "AdRequester";
	/**
	 * ConcurrentHashMap rejects null keys, so a null zone makes getAd and removeAd throw.
	 */
	private ConcurrentHashMap<String, Ad>				ads;

	public AdRequester() {
		ads = new ConcurrentHashMap<String, Ad>();
	}

	private String sendRequest(String url) {
		HttpClient2 client = new HttpClient2();
		return client.fetch(url);
	}

	/**
	 * JSON is tried first, so any body that parseJsonObject accepts gets JsonAdLoader; null means
	 * neither format, and callers then send AD_UNAVAILABLE.
	 */
	private AdLoader createParser(String data) {
		if (data == null) {
			return null;
		}

		Object json = JsonUtils.parseJsonObject(data);
		if (json != null) {
			return new JsonAdLoader();
		} else if (XmlUtils.isValidXml(data)) {
			return new VastAdLoader();
		}

		return null;
	}

	private boolean isNotEmpty(String value) {
		if (value == null) {
			return false;
		} else if (value.isEmpty()) {
			return false;
		}

		return true;
	}

	public synchronized Ad getAd(String key) {
		if (!ads.containsKey(key)) {
			return null;
		}

		return ads.get(key);
	}

	public synchronized void removeAd(String key) {
		if (ads.containsKey(key)) {
			ads.remove(key);
		}
	}

	private void trackAdRequested() {
		TrackerDispatcher.getInstance().dispatch(TrackerEvents.AD_REQUESTED);
	}

	private void trackAdReady() {
		TrackerDispatcher.getInstance().dispatch(TrackerEvents.AD_READY);
	}

	private void trackAdReturned() {
		TrackerDispatcher.getInstance().dispatch(TrackerEvents.AD_RETURNED);
	}

	/**
	 * Markup takes priority and returns directly, without AD_READY. Otherwise each level removes
	 * one entry from its own copy and recurses on failure, so the session's queue is left
	 * unchanged. With queue [A, B] and both failing: A, then B, then remove on the empty copy
	 * throws NoSuchElementException, which the catch absorbs; that innermost level sends AD_READY
	 * and null is returned up the chain.
	 */
	public Ad requestAd(String zone, Queue<Ad2> ad2Queue, AdMarkup adMarkup, AdType type, AdSize size) {
		Ad ad = null;

		try {
			if (adMarkup != null) {
				ad = parseMarkup(adMarkup);

				if (ad != null) {
					SdkConfig.getInstance().log(tag, "Valid Markup");
					cacheAd(ad, zone);
				}

				return ad;
			} else {
				// Tries the next entry of a copy of the queue, falling back to the rest on failure
				Queue<Ad2> fallbackQueue = new LinkedList<Ad2>(ad2Queue);
				// A null head entry ends the walk here with null; later entries are not tried.
				Ad2 ad2 = fallbackQueue.remove();

				if (ad2 != null) {
					ad = requestFromZone(zone, ad2, adMarkup, type, size);

					if (ad != null) {
						cacheAd(ad, zone);
					}

					if (ad == null) {
						return requestAd(zone, fallbackQueue, adMarkup, type, size);
					}
				}
			}
		} catch (Exception e) {

		}

		trackAdReady();

		return ad;
	}

	private Ad parseMarkup(AdMarkup adMarkup) {
		Ad ad = null;

		try {
			if (isNotEmpty(adMarkup.getMarkup())) {
				AdLoader loader = createParser(adMarkup.getMarkup());

				if (loader != null) {
					// The template URI comes from the AdManager singleton, which sets it from the
					// session just before processResponse.
					ad = loader.load(adMarkup.getMarkup(), AdManager.getInstance().getVastTemplateUri());
				} else {
					trackAdUnavailable();
				}
			} else {
				trackAdUnavailable();
			}
		} catch (Exception e) {

		}

		return ad;
	}

	private Ad requestFromZone(String zone, Ad2 ad2, AdMarkup adMarkup, AdType type, AdSize size) {
		Ad ad = null;

		try {
			String targetUrl = buildRequestUrl(ad2, zone, type, size);
			// AD_REQUESTED and AD_RETURNED bracket the fetch; an exception while building the URL
			// skips both and yields null.
			trackAdRequested();
			String response = sendRequest(targetUrl);
			trackAdReturned();

			if (isNotEmpty(response)) {
				AdLoader loader = createParser(response);

				if (loader != null) {
					ad = loader.load(response, AdManager.getInstance().getVastTemplateUri());
				} else {
					trackAdUnavailable();
				}
			} else {
				trackAdUnavailable();
			}

		} catch (Exception e) {

		}

		return ad;
	}

	/**
	 * Substitutes in order: zone, registry macros, product, then size. Each value is URL-encoded
	 * with '+' turned into %20, so zone "home page" becomes home%20page, and the zones "_b", "_r"
	 * and "_i" become empty. Macro keys are used as regular expressions. Product is AdType's
	 * number, so REWARDED gives 2, and FULLSCREEN's empty dimensions clear %AD_SIZE%. A null entry
	 * or URL gives null.
	 */
	private String buildRequestUrl(Ad2 ad2, String zone, AdType type, AdSize size) throws UnsupportedEncodingException {
		String targetUrl = null;
		if (ad2 != null && ad2.getUrl() != null) {
			targetUrl = ad2.getUrl();

			if (targetUrl.contains("%ZONE%")) {
				if (zone.equals("_b") || zone.equals("_r") || zone.equals("_i")) {
					zone = "";
				}

				targetUrl = targetUrl.replaceAll("%ZONE%", URLEncoder.encode(zone, "UTF-8").replaceAll("\\+", "%20"));
			}

			for (Map.Entry<String, String> macro : MacroRegistry.getInstance().getMacros().entrySet()) {
				String encodedValue = URLEncoder.encode(macro.getValue(), "UTF-8").replaceAll("\\+", "%20");
				targetUrl = targetUrl.replaceAll(macro.getKey(), encodedValue);
			}

			if (targetUrl.contains("%PRODUCT%")) {
				targetUrl = targetUrl.replaceAll("%PRODUCT%", URLEncoder.encode(type.toString(), "UTF-8").replaceAll("\\+", "%20"));
			}

			if (targetUrl.contains("%AD_SIZE%")) {
				targetUrl = targetUrl.replaceAll("%AD_SIZE%", URLEncoder.encode(size.getDimensions(), "UTF-8").replaceAll("\\+", "%20"));
			}
		}
		return targetUrl;
	}

	/**
	 * Keeps the first ad for a key; a later ad for a zone already cached goes back to the caller
	 * but is not stored.
	 */
	private synchronized void cacheAd(Ad ad, String key) {
		if (!ads.containsKey(key)) {
			SdkConfig.getInstance().log(tag, "Adding " + key);
			ads.put(key, ad);
		}
	}

	private void trackAdUnavailable() {
		TrackerDispatcher.getInstance().dispatch(TrackerEvents.AD_UNAVAILABLE);
	}
}
