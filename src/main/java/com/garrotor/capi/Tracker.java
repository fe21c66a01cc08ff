/*
 * Declares the client's operations. Most load and lookup methods return nothing and report through
 * the listener or callback passed in. Content loads are described by ContentRequest, with
 * overloads that add a ttlMillis value, and the track methods take the items or ids they record.
 */
package com.garrotor.capi;

import android.location.Location;

/**
 * Client of the content API: registration, the block hierarchy, content, search, saved items and
 * the tracking of block, content and page views. close, reset and flush act on the client as a
 * whole.
 */
public interface Tracker {

	void close();
	void reset();

	void setLocation(Location location);
	void trackMediaView(ContentItem item, MediaItem mediaItem);
	void trackBlockView(DisplayBlock block);
	void trackBlockContentView(DisplayBlock block, ContentItem item);

	void removeSavedMedia(MediaItem media);
	/**
	 * Saves the media item with its thumbnail and full image, downloaded at these sizes.
	 */
	void saveMedia(MediaItem item, int thumbWidth, int thumbHeight, int rawWidth, int rawHeight);
	void loadHierarchy(BlockListener listener);

	void search(SearchRequest sr, DataListener listener);
    void setLifecycle(Lifecycle lifecycle);
    void lookupContent(ContentLookupRequest contentLookupRequest, ContentLookupListener listener);
    void checkMediaSaved(ResultCallback resultCallback, String url);
    void loadLiveStream(LiveStreamingListener listener, LocaleInfo info);
    void register(LocaleInfo locale, LocaleListener listener);
    void register(LocaleListener listener);
    void loadLocales(LocaleListListener listenerList);
	void loadSavedMedia(MediaListListener listener, boolean images);
    void loadImagePath(MediaListListener listener, String imageUrl, int width, int height);
	/**
	 * Both lookups answer through ContentCallback, with ContentDetails on success or a
	 * ContentError.
	 */
	void lookupLocation(ContentCallback callback, double lat, double lon);
	void lookupPostalCode(ContentCallback callback, String postalCode);
	void uploadUserPreferences(UserPreferences prefs);
	/**
	 * The boxed ids allow null, matching PageView's constructor, whose toString leaves a null id
	 * as an empty field.
	 */
	void trackPageView(String contentGuid, Integer displayBlockId, Integer partnerModuleId);
	boolean isHierarchyExpired();
	
	/**
	 * ContentRequest defaults to 20 items on page 0 with offline results allowed.
	 */
	void loadContent(ContentRequest r, SessionListener listener);
    void loadContent(ContentRequest request, long ttlMillis, SessionListener listener);
    void addSavedItem(ContentItem content, boolean video);
    void removeSavedItem(ContentItem content, boolean video);

    /**
     * A whole array of requests shares one SessionListener.
     */
    void loadContentBatch(ContentRequest[] requests, SessionListener listener);
    void loadContentBatch(ContentRequest[] requests, long ttlMillis, SessionListener listener);
    void loadContentWithHighlights(ContentRequest request, SessionListener listener);
    void loadContentWithHighlights(ContentRequest request, long ttlMillis, SessionListener listener);
	Lifecycle getLifecycle();
	UserPreferences getUserPreferences();
	LocaleInfo getLocale();
	AppInfo getAppInfo();
    void flush();
	boolean isRegistered();
    String getDeviceId();
}
