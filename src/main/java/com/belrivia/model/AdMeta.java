package com.belrivia.model;

/**
 * Meta object for ad features and attributes
 *
 */
public class AdMeta {
	
	private String applicationName;
	private String publisherId;
	private String applicationId;
	private String category;
	private boolean enabled;
	
	/**
	 * Get application name
	 * 
	 * @return Name of the application
	 */
	public String getApplicationName() {
		// Application name, publisher id and application id read back as empty strings when unset,
		// so callers can compare them without a null check.
		return applicationName != null ? applicationName : "";
	}
	
	/**
	 * Get publisher id
	 * 
	 * @return Publisher id
	 */
	public String getPublisherId() {
		return publisherId != null ? publisherId : "";
	}

	/**
	 * Unlike application name, publisher id and application id, category has no empty-string
	 * fallback and may return null.
	 */
	public String getCategory() {
		return this.category;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public String getApplicationId() {
		return this.applicationId != null ? this.applicationId : "";
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Set publisher id
	 * 
	 * @param publisherId
	 *            Publisher id
	 */
	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}
}
