/*
 * Declares the local persistence calls the API tasks make through getStoryManager(). These cover
 * cached item search, saving fetched items, sessions and their page views for report upload, user
 * preferences, location samples and media items. The interface fixes only the calls; how data is
 * stored is up to the implementation.
 */
package com.garrotor.capi;

import android.location.Location;

import java.util.Date;
import java.util.List;

/**
 * Interface to the Verve data store.
 * 
 */
interface DataStore {
	    public ContentPage createSession(LocaleInfo localeInfo, DisplayBlock block, int count);

	    public Date getLastUpdate(LocaleInfo localeInfo, DisplayBlock block);

	    public int insertPageView(PageView view);

	    public void updateItem(ContentItem item, int activeIndex, boolean updateLastSeen);

		/**
		 * SearchTask uses this for cache-only searches, and ContentLookupTask uses
		 * searchCachedItems for the same purpose.
		 */
		public List<ContentItem> findCachedItems(DisplayBlock block, String query);

		public UserPreferences getUserPreferences();

		public LiveStreamingItem getLiveStream(LocaleInfo locale);

		public void saveUserPreferences(UserPreferences userPrefs);

		public List<ContentItem> searchCachedItems(DisplayBlock block, String query);

		public boolean isCached(String guid);

		public ContentItem getItem(String guid);

		public void removeItem(ContentItem item);

		/**
		 * Called after each network search or lookup with every parsed item.
		 */
		public void saveItems(List<ContentItem> items);

		public void saveMediaItem(MediaItem mediaItem, int thumbWidth, int thumbHeight, int rawWidth, int rawHeight);

		public void saveLiveStream(LocaleInfo locale, DisplayBlock streamingBlock, LiveStreamingItem next);

		public List<MediaItem> getMediaItems(boolean images);

		public void removeMediaItem(MediaItem mediaItem);

		public void saveLocation(String connectionType, Location location);

		public String getImagePath(String url, int width, int height);

		/**
		 * ReportUploadTask reads these per session and deletes the session after posting it, or at
		 * once when it has none.
		 */
		public List<PageView> getPageViews(long sessionId);

		public void deleteSession(long sessionId);
		
		public ContentPage createSessionWithItems(LocaleInfo localeInfo, ContentRequest block, List<ContentItem> items);

		public void close();		
		
	    public DisplayBlock findBlock(LocaleInfo locale);

    public List<Session> getSessions();

	public void clear();

	public Session getSession(String sessionType);
}
