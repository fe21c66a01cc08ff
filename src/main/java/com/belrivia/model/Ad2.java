package com.belrivia.model;

/**
 * Represents an ad in an ad pool
 *
 */
public class Ad2 {
	
	private String title;
	private String url;
	private int priority;
	private boolean active;
	private int score;

	/**
	 * Get ad title
	 * 
	 * @return Ad title
	 */
	public String getTitle() {
		// A null title reads back as an empty string; setTitle still stores null as given, and
		// getUrl below behaves the same.
		return title != null ? title : "";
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
	 * Check if ad is active
	 * 
	 * @return True if active
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Get ad priority
	 * 
	 * @return Ad priority
	 */
	public int getPriority() {
		return priority;
	}
	
	/**
	 * Set ad title
	 * 
	 * @param title
	 *            Title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Set active state of ad
	 * 
	 * @param active
	 *            Active status
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Set priority
	 * 
	 * @param priority
	 *            Priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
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
	 * Score and priority are plain ints with no range check; both read 0 on a new ad, and active
	 * reads false.
	 */
	public int getScore() {
		return this.score;
	}

	/**
	 * Sets the score.
	 * 
	 * @param score
	 *            the new score
	 */
	public void setScore(int score) {
		this.score = score;
	}
}
