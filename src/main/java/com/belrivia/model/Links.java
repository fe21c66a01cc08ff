package com.belrivia.model;

/**
 * Each getter returns the stored value as is, so an unset link reads null, unlike the Ad2 and
 * AdMeta getters that fall back to an empty string.
 */
public class Links {
	
	private String privacyUrl;
	private String storeUrl;
	private String shareUrl;
	private String helpUrl;
	
	/**
	 * @return the helpUrl
	 */
	public String getHelpUrl() {
		return helpUrl;
	}
	
	/**
	 * @return the privacyUrl
	 */
	public String getPrivacyUrl() {
		return privacyUrl;
	}
	
	/**
	 * @return the shareUrl
	 */
	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * @return the storeUrl
	 */
	public String getStoreUrl() {
		return storeUrl;
	}
	
	/**
	 * @param helpUrl the helpUrl to set
	 */
	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}
	
	/**
	 * @param privacyUrl the privacyUrl to set
	 */
	public void setPrivacyUrl(String privacyUrl) {
		this.privacyUrl = privacyUrl;
	}
	
	/**
	 * @param shareUrl the shareUrl to set
	 */
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * @param storeUrl the storeUrl to set
	 */
	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}
}
