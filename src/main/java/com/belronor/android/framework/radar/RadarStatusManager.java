/*
 * Keeps a map from layer id to RadarStatus for the registered radar sites. A single-thread
 * scheduler refreshes it from a server every five minutes, and the map is saved in
 * SharedPreferences. start() first queues a restore of the saved map, then schedules the fetch
 * task with no initial delay; both run on the same single thread. Each fetch reads a feature
 * collection and keeps only features whose layerId was registered through addRadarAttributes. When
 * the result differs from the current map it replaces and saves it, and every successful parse
 * sends a local broadcast saying "changed" or "ready". The map field is replaced whole, never
 * changed in place.
 */
package com.belronor.android.framework.radar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmSpeed;
import com.belronor.android.framework.utils.ObjUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the status of radar sites loaded from the server.
 *
 */
public class RadarStatusManager {
	public static final String RADAR_STATUS_CHANGED = "radarStatusChanged";
	public static final String RADAR_STATUS_READY = "radarStatusReady";
	public static final String INTENT_RADAR_STATUS = "radarStatus";
	public static final String INTENT_RADAR_STATUS_EXTRA = "radarStatus";
	/**
	 * This is the periodic fetch task. If a fetch fails it waits one second and tries once more,
	 * and the second result is not checked.
	 */
	static class RadarStatusReceiver implements Runnable {
		final RadarStatusManager manager;
		/**
		 * The field is static, so the logged interval is measured across every receiver instance,
		 * and it is only used when debug logging is on.
		 */
		static long lastRunMillis = 0l;

		RadarStatusReceiver(RadarStatusManager manager) {
			this.manager = manager;
		}

		@Override
		public void run() {
			if (MapConfigInfo.DEBUG) {
				if (lastRunMillis == 0) {
					lastRunMillis = System.currentTimeMillis();
				}
				final long interval = System.currentTimeMillis()
						- lastRunMillis;
				lastRunMillis = System.currentTimeMillis();
				MapConfigInfo.d("RadarStatusReceiver",
						String.format("Thread=%d, Interval=%d", Thread
								.currentThread().getId(), interval));
			}
			// The result is false for an empty response, an empty JSON object, a JSON parse error
			// or a connection failure.
			boolean ret = this.manager.getRadarServerStatus();
			if (!ret) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// nop
				}
				this.manager.getRadarServerStatus();
			}
		}
	}

	/**
	 * The value is 300000 ms, used as a fixed delay between the end of one run and the start of
	 * the next.
	 */
	private static final long RADAR_STATUS_INTERVAL_MILLI = 1000 * 60 * 5; // every
																			// 5
																			// mins
	private static final String RADAR_STATUS_URL = "https://data.example/201303/%s/%s/radarinfo/status";
	private static String TAG = RadarStatusManager.class.getSimpleName();
	/**
	 * This map is static, so every manager shares it. Its keys are matched against each feature's
	 * layerId, so a site registered after a fetch only shows up in a later fetch.
	 */
	private final static Map<String, RadarAttributes> mRadarAttributes = new HashMap<String, RadarAttributes>();

	private static final String PREF_KEY_STATUS_SET = "radarStatusSet";

	public static void addRadarAttributes(final String siteId,
			final String title, final SweepArmSpeed speed, final float transparency,
            final int tint) {
		RadarAttributes attr = new RadarAttributes(siteId, title, speed, transparency,
				tint);
		// Registering the same siteId again replaces the earlier attributes.
		mRadarAttributes.put(siteId, attr);
	}
	private final Context mContext;
	private final ScheduledThreadPoolExecutor mScheduler;

	private final SharedPreferences mPref;

	private final String mMapId;

	private final String mMemberId;

	// cache of radar status by tessera id
	private volatile Map<String, RadarStatus> mRadarStatusSet = new HashMap<String, RadarStatus>();

	// scheduled status task
	private RadarStatusReceiver mRadarStatusReceiver;

	// handle of the scheduled status task
	private ScheduledFuture<?> mRadarStatusFuture;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            application context.
	 * @param memberId
	 *            member id
	 * @param mapId
	 *            map id
	 */
	public RadarStatusManager(final Context context,
			@NonNull final String memberId, @NonNull final String mapId) {
		mContext = context;
		// With one thread, the restore, the fetches, the parsing and the saving never overlap.
		mScheduler = (ScheduledThreadPoolExecutor) Executors
				.newScheduledThreadPool(1);
		// The preferences file takes its name from the INTENT_RADAR_STATUS value.
		mPref = mContext.getSharedPreferences(INTENT_RADAR_STATUS, Context.MODE_PRIVATE);
		mMemberId = memberId;
		mMapId = mapId;
	}

    // query radar status from the server
	@WorkerThread
	private boolean getRadarServerStatus() {
		boolean ret = false;

        try {
			// The app's string resource "radarStatusUrl", when it has one, names the status server.
			int resId = mContext.getResources().getIdentifier("radarStatusUrl", "string", mContext.getPackageName());
			// getIdentifier returns 0 when the resource is absent, and then the built-in template
			// is used. Either template takes the member id and then the map id through %s.
			String url = String.format(resId != 0 ? mContext.getString(resId) : RADAR_STATUS_URL, mMemberId, mMapId);
			String jsonStr = ServiceUtils.loadResourceAsString(url, "UTF-8");
			if (TextUtils.isEmpty(jsonStr)) {
                MapConfigInfo.e(TAG, url + ", no radar status data");
            } else {
				MapConfigInfo.d(TAG, "json length=" + jsonStr.length());

				try {
					JSONObject obj = new JSONObject(jsonStr);
					// An empty object counts as a failed fetch and leads to the one retry.
					if (obj.length() == 0) {
						MapConfigInfo.e(TAG, url + ", no radar status data");
					} else {
						parseRadarStatusJson(obj);
						ret = true;
					}
				} catch (JSONException e) {
					MapConfigInfo.e(TAG, url, e);
				}
			}
        } catch (ConnectionException e) {
            MapConfigInfo.e(TAG, RADAR_STATUS_URL, e);
        }

		return ret;
	}

	private void loadSavedRadarStatus() {

		// Runs on the scheduler thread. If nothing was saved, the map stays as it is and no
		// broadcast is sent.
		mScheduler.execute(new Runnable() {
			@Override
			public void run() {
				// restore from user preference
				Set<String> set = mPref.getStringSet(PREF_KEY_STATUS_SET, null);

				if (set != null) {
					Map<String, RadarStatus> restored = new HashMap<String, RadarStatus>();
					for (String s : set) {
						RadarStatus status = RadarStatus.createFrom(s);
						if (status != null) {
							// Lines that fail to parse are skipped. Two lines with the same
							// tesseraId leave only the one read last.
							restored.put(status.tesseraId, status);
						}
					}

					mRadarStatusSet = restored;
					MapConfigInfo.d(TAG, "Radar status restored length="
							+ mRadarStatusSet.size());

					notifyRadarStatusReady(RADAR_STATUS_READY);
				}
			}
		});
	}

	/**
	 * Listeners must register with LocalBroadcastManager for the INTENT_RADAR_STATUS action and
	 * read the string extra, which is READY or CHANGED.
	 */
	private void notifyRadarStatusReady(String status) {
		MapConfigInfo.d(TAG, "Notify ready, radards=" + mRadarStatusSet.size());
		Intent intent = new Intent(INTENT_RADAR_STATUS);
		intent.putExtra(INTENT_RADAR_STATUS_EXTRA, status);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	@WorkerThread
	private void parseRadarStatusJson(final JSONObject obj)
			throws JSONException {
		final Map<String, RadarStatus> status = new HashMap<String, RadarStatus>();
		String status_msg = RADAR_STATUS_READY;

		Set<String> keys = mRadarAttributes.keySet();

		// If "features" is missing, a JSONException is thrown. An empty array keeps the old map
		// and still broadcasts READY.
		JSONArray coll = obj.getJSONArray("features");
		if (coll != null && coll.length() > 0) {
			// A missing field in any feature throws and abandons the whole parse: the map is
			// unchanged, nothing is broadcast, and the fetch counts as failed.
			for (int i = 0; i != coll.length(); ++i) {
				final JSONObject feature = coll.getJSONObject(i);
				final RadarStatus rs = new RadarStatus();

				// the type must be present; its value is not used
				feature.getString("type");

				final JSONObject geometry = feature.getJSONObject("geometry");
				final String geoType = geometry.getString("type");
				// Coordinates come in longitude, latitude order. A geometry that is not a Point
				// leaves center null.
				if ("Point".equals(geoType)) {
					final JSONArray coordinates = geometry
							.getJSONArray("coordinates");
					final double longitude = coordinates.getDouble(0);
					final double latitude = coordinates.getDouble(1);
					rs.center = new LatLng(latitude, longitude);
				}

				final JSONObject props = feature.getJSONObject("properties");
				rs.site = props.getString("site").trim();
				rs.status = props.getString("status").trim();
				rs.lastUpdatedStr = props.getString("lastUpdated");
				rs.rangeKm = props.getInt("range");
				rs.tesseraId = props.getString("layerId").trim();

				// check against tesserta ids
				if (keys.contains(rs.tesseraId)) {
					status.put(rs.tesseraId, rs);
				}
			}

			// Check if status is changed
			if (!ObjUtils.equals(status, mRadarStatusSet)) {
				mRadarStatusSet = status;
				saveRadarStatus();
				status_msg = RADAR_STATUS_CHANGED;
			}

		}

		// Sent even when nothing changed, so listeners hear about every successful parse.
		notifyRadarStatusReady(status_msg);
	}

	private void saveRadarStatus() {
		// Each status is stored as its saveToString line in an unordered string set, and
		// loadSavedRadarStatus reads them back with createFrom.
		Set<String> set = new HashSet<String>();
		for (RadarStatus status : mRadarStatusSet.values()) {
			set.add(status.saveToString());
		}
		// save to user preference
		mPref.edit().putStringSet(PREF_KEY_STATUS_SET, set).apply();
		MapConfigInfo.d(TAG, "Radar status saved length="
				+ mRadarStatusSet.size());
	}

	/**
	 * Get radar attributes.
	 * 
	 * @return radar attributes.
	 */
	public Map<String, RadarAttributes> getRadarAttributes() {
		// The shared static map itself is returned, so a change made by the caller reaches every
		// manager.
		return mRadarAttributes;
	}

	/**
	 * Get radar site IDs.
	 * 
	 * @return radar site IDs.
	 */
	public Set<String> getRadarIds() {
		return mRadarAttributes.keySet();
	}

	/**
	 * Get radar status set.
	 * 
	 * @return the radar status set (Map)
	 */
	public Map<String, RadarStatus> getRadarStatusSet() {
		// A later fetch assigns a new map instead of changing this one, so a caller keeps the map
		// as it was when read.
		return mRadarStatusSet;
	}

	/**
	 * Start collecting radar site's information.
	 */
	public void start() {
		// The restore is queued on every call, even when fetching is already scheduled.
		loadSavedRadarStatus();

		MapConfigInfo.d(TAG, " start " + mRadarStatusReceiver
				+ " #Attributes=" + mRadarAttributes.size());
		// This check keeps repeated start calls from scheduling a second fetch task.
		if (mRadarStatusReceiver == null) {
			mRadarStatusReceiver = new RadarStatusReceiver(this);
			mRadarStatusFuture = mScheduler.scheduleWithFixedDelay(mRadarStatusReceiver, 0,
					RADAR_STATUS_INTERVAL_MILLI, TimeUnit.MILLISECONDS);

		}
	}

	/**
	 * Stop collecting radar site's information.
	 */
	public void stop() {
		MapConfigInfo.d(TAG, " stop " + mRadarStatusReceiver);
		if (mRadarStatusReceiver != null) {
			// cancel(false) lets a fetch that is already running finish. The scheduler is not shut
			// down, so start can schedule a new task later.
			mRadarStatusFuture.cancel(false);
			mRadarStatusFuture = null;
			mRadarStatusReceiver = null;
		}
	}
}
