package com.garrotor.capi;

/**
 * Search (content lookup) request for the CAPI.
 * 
 */
public class ContentLookupRequest {
	
	/**
	 * Same as SearchRequest, but used by ContentLookupTask, which sends the query as "target".
	 */
	private final DisplayBlock block;
	private String query;
	/**
	 * Defaults to false, so a new request goes to the server unless setCached(true) is called.
	 */
	private boolean cached;
	/**
	 * A global lookup names no block: the server looks in every block.
	 */
	private boolean globalSearch;
	
	/**
	 * Instantiates new content lookup request.
	 * 
	 * @param block
	 *            type of items to be searched on
	 * @param query
	 *            search terms
	 */
	public ContentLookupRequest(DisplayBlock block, String query) {
		this.block = block;
		this.query = query;
	}
	
	/**
	 * Gets the type of items.
	 * 
	 * @return type of items
	 */
	public DisplayBlock getBlock() {
		return block;
	}
	
	/**
	 * Gets the search terms.
	 * 
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}
	
	/**
	 * Checks whether this request is intended to search in the 
	 * content cache.
	 * 
	 * @return the cached
	 */
	public boolean isCached() {
		return cached;
	}
	
	/**
	 * Sets whether this request should search in cache only
	 * 
	 * @param cached
	 *            the cached to set
	 */
	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public boolean isGlobalSearch() {
		return globalSearch;
	}

	public void setGlobalSearch(boolean globalSearch) {
		this.globalSearch = globalSearch;
	}

}
