/*
 * Loads the top-level DisplayBlock hierarchy for the API's current locale and prefers the copy
 * held in the DataStore while that locale's timestamp in SharedPreferences is younger than the
 * TTL. On a miss or an expired entry, call() does a GET on the URL built in the constructor, then
 * parses the response. It saves the block and the live-stream item to the store, stamps the time
 * and returns the block. onSuccess forwards the block, and onFailure forwards a ContentError built
 * from the exception, to the same BlockListener.
 */
package com.garrotor.capi;

import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

class HierarchyTask extends ApiTask<DisplayBlock> {
	/**
	 * Evaluates to 950,400,000 ms, which is 11 days; the long literal makes the last
	 * multiplication long arithmetic.
	 */
	private static final long CACHE_TTL_MS = 11 * 24 * 60 * 60 * 1000l;
	private final BlockListener callback;
	private final String hierarchyUrl;
	
	public HierarchyTask(BlockListener callback , String apiUri, String upn) {
		this.callback = callback;
		// Gives apiUri plus the path segment "hierarchy" and a pageName query parameter;
		// appendQueryParameter encodes upn, while the path is appended as already encoded.
		Uri.Builder builder = Uri.parse(apiUri).buildUpon();
   	    builder.appendEncodedPath("hierarchy");
		builder.appendQueryParameter("pageName", upn);
		hierarchyUrl = builder.toString();
	}
	
	/**
	 * With no stored stamp getLastUpdate returns 0, so the difference equals the current epoch
	 * time and the locale counts as expired.
	 */
	static boolean isCacheExpired(SharedPreferences prefs, LocaleInfo li) {
		return System.currentTimeMillis() - getLastUpdate(prefs, li) > CACHE_TTL_MS;
	}
	
	@Override
	public void onSuccess(DisplayBlock result) {
		callback.onDisplayBlock(result);
	}

	@Override
	public DisplayBlock call() throws Exception {
		//first try and use persisted hierarchy data
		SharedPreferences prefs = getPreferences();
		LocaleInfo li = getApi().getLocale();
    	DataStore manager = getStoryManager();
    	//don't use data store if TTL expired
    	DisplayBlock db = isCacheExpired(prefs, li) ? null : manager.findBlock(li);
    	if(db != null) {
			Logger.log("Using cached hierarachy, top level displayBlock:" + db.getId());
    		return db;
    	}
    	//otherwise fetch from network
		HttpResponse resp = null;
		try {
			resp = getRequester().get(hierarchyUrl);
			Logger.log("Fetching hiearchy from the server");
			InputStream is = Logger.wrapStream("Hieararchy response:", openContentStream(resp));
			// Any status other than 200 throws an IOException carrying the status line, which
			// reaches onFailure; the finally block still consumes the entity.
			checkStatus(resp);
			ApiResponse apiResp = new ApiResponse();
			apiResp.parse(is);
			db = apiResp.getFirstBlock();
			// Turns Logger debug mode on only when the response yielded a block.
			Logger.setDebug(db != null);
			manager.saveLiveStream(li, db, apiResp.getLiveStreamingItem());
			//store updated time of the hierarchy
			setLastUpdate(prefs, li, System.currentTimeMillis());
			reportStatus(apiResp.getStatus());
			return db;
		} finally {
			// Runs on both success and failure; resp is still null if the GET itself threw.
			ApiUtils.consumeEntity(resp);
		}
	}

	private void checkStatus(HttpResponse resp) throws IOException {
		int code = resp.getStatusLine().getStatusCode();
		if(code != HttpStatus.SC_OK) {
			throw new IOException(resp.getStatusLine().toString());
		}
    }

	@Override
	public void onFailure(Exception e) {
		callback.onItem(ContentError.fromException(e));
	}
    
	static long getLastUpdate(SharedPreferences prefs, LocaleInfo li) {
		// The key is per locale, so each locale expires on its own; 0 is returned when the key is
		// absent.
		return prefs.getLong("hierachy_update_"+li.getKey(), 0l);
	}

	static void setLastUpdate(SharedPreferences prefs, LocaleInfo li, long val) {
		String key = "hierachy_update_"+li.getKey();
		SharedPreferences.Editor editPrefs = prefs.edit();
		// A non-positive value deletes the key, which makes isCacheExpired treat that locale as
		// expired.
		if(val <= 0) {
			editPrefs.remove(key);
		} else {
			editPrefs.putLong(key, val);
		}
		// commit writes synchronously, so the stamp is persisted before call() returns.
		editPrefs.commit();
	}
}
