package com.belrivia.model;

/**
 * Each getter returns the stored value as is, so an unset value reads null, unlike the Ad2 and
 * AdMeta getters that fall back to an empty string.
 */
public class Links {
	
	private String method;
	private String baseUri;
	private String logLevel;
	private String uriContent;
	
	/**
	 * @return the uriContent
	 */
	public String getUriContent() {
		return uriContent;
	}
	
	/**
	 * @return the method
	 */
	public String getMethod() {
		return method;
	}
	
	/**
	 * @return the logLevel
	 */
	public String getLogLevel() {
		return logLevel;
	}

	/**
	 * @return the baseUri
	 */
	public String getBaseUri() {
		return baseUri;
	}
	
	/**
	 * @param uriContent the uriContent to set
	 */
	public void setUriContent(String uriContent) {
		this.uriContent = uriContent;
	}
	
	/**
	 * @param method the method to set
	 */
	public void setMethod(String method) {
		this.method = method;
	}
	
	/**
	 * @param logLevel the logLevel to set
	 */
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	/**
	 * @param baseUri the baseUri to set
	 */
	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}
}
