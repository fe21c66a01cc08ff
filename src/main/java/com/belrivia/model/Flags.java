package com.belrivia.model;

/**
 * Both flags read false until set; neither setter touches the other flag.
 */
public class Flags {
	
	private boolean gdpr;
	private boolean coppa;
	
	/**
	 * @return the gdpr flag
	 */
	public boolean isGdpr() {
		return gdpr;
	}
	
	/**
	 * @return the coppa flag
	 */
	public boolean isCoppa() {
		return coppa;
	}
	
	/**
	 * @param gdpr the gdpr flag to set
	 */
	public void setGdpr(boolean gdpr) {
		this.gdpr = gdpr;
	}
	
	/**
	 * @param coppa the coppa flag to set
	 */
	public void setCoppa(boolean coppa) {
		this.coppa = coppa;
	}
}
