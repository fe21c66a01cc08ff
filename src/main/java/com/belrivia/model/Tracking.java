/*
 * Plain holder for four independent string fields, stored exactly as set with no validation,
 * trimming or empty-string fallback.
 */
package com.belrivia.model;

/**
 * Carries the same four fields as Links but shares no supertype with it, so values move between
 * them field by field.
 */
public class Tracking {
	
	/**
	 * Every getter may return null.
	 */
	private String method;
	private String logLevel;
	private String uriContent;
	private String baseUri;

	public String getBaseUri() {
		return baseUri;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public String getMethod() {
		return method;
	}
	
	public String getUriContent() {
		return uriContent;
	}

	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}
	
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}
	
	public void setMethod(String method) {
		this.method = method;
	}
	public void setUriContent(String uriContent) {
		this.uriContent = uriContent;
	}
}
