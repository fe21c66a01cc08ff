package com.garrotor.capi;

/**
 * Search request for the CAPI.
 * 
 */
public class SearchRequest {
	
	private final DisplayBlock block;
	private String query;
	/**
	 * Defaults to false, so a new request goes to the server unless setCached(true) is called.
	 */
	private boolean cached;
	
	/**
	 * Instantiates a new search request.
	 * 
	 * @param block
	 *            content block to search in
	 * @param query
	 *            search terms
	 */
	public SearchRequest(DisplayBlock block, String query) {
		this.block = block;
		// Not validated here. SearchTask sends it as the "searchTerms" query parameter.
		this.query = query;
	}
	
	/**
	 * Gets the block to search in.
	 * 
	 * @return the block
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

}
