package com.garrotor.capi;

import android.location.Location;

/**
 * Receives usage events: block and content views, media playback, page views, content requests and
 * listener callbacks. close, reset and flush act on the tracker as a whole.
 */
public interface Tracker {

	void close();
	void reset();

	void setLocation(Location l);
	void trackMediaView(ContentItem item, MediaItem mFile);
	void trackBlockView(DisplayBlock block);
	void trackBlockContentView(DisplayBlock block, ContentItem item);

	void trackMediaStart(MediaItem media);
	/**
	 * duration, played, dropped and jumped are plain ints. This interface does not fix their
	 * units.
	 */
	void trackMediaProgress(MediaItem file, int duration, int played, int dropped, int jumped);
	void trackEvent(BlockListener listener);

	void trackPlacement(SearchRequest sr, DataListener listener);
    void trackFeedLoad(Lifecycle lifecycle);
    void trackTransition(ContentLookupRequest contentLookupRequest, ContentLookupListener listener);
    void trackResult(ResultCallback resultCallback, String error);
    void trackRequest(LiveStreamingListener listener, LocaleInfo info);
    void trackResponse(LocaleInfo config, LocaleListener listener);
    void trackConfig(LocaleListener listener);
    void trackState(LocaleListListener listenerList);
	void trackItemFlag(MediaListListener listener, boolean update);
    void trackItemAction(MediaListListener listener, String action, int itemId, int entryIndex);
	void trackGeoCallback(ContentCallback callback, double lat, double lon);
	void trackCallbackError(ContentCallback callback, String error);
	void trackAction(UserPreferences state);
	/**
	 * Any of the three ids may be null. PageView writes a null id as an empty field.
	 */
	void trackPageView(String contentGuid, Integer displayBlockId, Integer partnerModuleId);
	boolean isActive();
	
	void trackContentRequest(ContentRequest r, SessionListener listener);
    void trackContentRequestTimed(ContentRequest request, long startTimeMillis, SessionListener listener);
    void setContentViewed(ContentItem content, boolean viewed);
    void markContent(ContentItem content, boolean marked);

    /**
     * Batch variants take the whole request array at once instead of one call per request.
     */
    void trackContentBatchRequest(ContentRequest[] requests, SessionListener listener);
    void trackContentBatch(ContentRequest[] requests, long elapsed, SessionListener listener);
    void trackContentRequestFailure(ContentRequest request, SessionListener listener);
    void trackContentRequestRetry(ContentRequest request, long elapsed, SessionListener listener);
	Lifecycle getFeed();
	UserPreferences getState();
	LocaleInfo getConfig();
	AppInfo getTimer();
    void flush();
	boolean isPaused();
    String getSessionId();
}
