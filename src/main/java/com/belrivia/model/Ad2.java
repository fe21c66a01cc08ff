package com.belrivia.model;

/**
 * Represents an ad in an ad pool
 *
 */
public class Ad2 {
	
	private String source;
	private String url;
	private int rank;
	private boolean autoFetch;
	private int timeout;

	/**
	 * Get demand source name
	 * 
	 * @return Source name
	 */
	public String getSource() {
		// A null source reads back as an empty string; setSource still stores null as given, and
		// getUrl below behaves the same.
		return source != null ? source : "";
	}
	
	/**
	 * Get ad URL
	 * 
	 * @return Ad URL
	 */
	public String getUrl() {
		return url != null ? url : "";
	}
	
	/**
	 * Check if the source is fetched automatically
	 * 
	 * @return True if autofetch is on
	 */
	public boolean isAutoFetch() {
		return autoFetch;
	}
	
	/**
	 * Get source rank
	 * 
	 * @return Source rank
	 */
	public int getRank() {
		return rank;
	}
	
	/**
	 * Set demand source name
	 * 
	 * @param source
	 *            Source name to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Set whether the source is fetched automatically
	 * 
	 * @param autoFetch
	 *            Autofetch state
	 */
	public void setAutoFetch(boolean autoFetch) {
		this.autoFetch = autoFetch;
	}

	/**
	 * Set rank
	 * 
	 * @param rank
	 *            Rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Set ad URL
	 * 
	 * @param url
	 *            Ad URL
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Timeout and rank are plain ints with no range check; both read 0 on a new ad, and autoFetch
	 * reads false.
	 */
	public int getTimeout() {
		return this.timeout;
	}

	/**
	 * Sets the timeout.
	 * 
	 * @param timeout
	 *            the new timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
