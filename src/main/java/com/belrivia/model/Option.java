package com.belrivia.model;

public class Option {
	
	private String key;
	private boolean required;
	private boolean visible;
	
	/**
	 * @return the key
	 */
	public String getKey() {
		// A null key reads back as an empty string, so callers can use it without a null check;
		// required and visible read false until set.
		return key != null ? key : "";
	}
	
	/**
	 * @return the required
	 */
	public boolean isRequired() {
		return required;
	}
	
	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * @param required the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}
}
