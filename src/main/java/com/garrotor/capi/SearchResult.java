package com.garrotor.capi;

import java.util.List;

/**
 * Result of a search query on Content API.
 * <p>
 * Search results are returned asynchronously, this class
 * wraps them together with some metadata.
 * <p>
 * An instance of this class is created for each search call.
 * 
 */
public class SearchResult {
	
	/**
	 * Stored as given, never copied. getItems returns this same list.
	 */
	private final List<ContentItem> items;
	private final boolean fromCache;
	
	/**
	 * Instantiates new search result.
	 * 
	 * @param items matched items
	 */
	public SearchResult(List<ContentItem> items) {
		// A result built this way always reports fromCache as false.
		this(items, false);
	}
	
	public SearchResult(List<ContentItem> items, boolean fromCache) {
		this.items = items;
		this.fromCache = fromCache;
	}

	/**
	 * Gets number of items returned by the search. 
	 * @return number of items
	 */
	public int getItemCount() {
		// Items must be non-null, since this dereferences the list.
		return items.size();
	}
	
	/**
	 * Gets the items found.
	 * 
	 * @return collection of items, updated in async manner
	 */
	public List<ContentItem> getItems() {
		return items;
	}
	
	/**
	 * Checks whether this result is from cache (rather than from server).
	 * @return true if this result is from cache, or false if it's 
	 * a fresh response from Content API.
	 */
	public boolean isFromCache() {
		return fromCache;
	}
	
	/**
	 * Gets an arbitrary item from the returned collection.
	 * 
	 * @param idx
	 *            index of the item to return
	 * @return the item
	 */
    public ContentItem getItem(int idx) {
        return items.get(idx);
    }
}
