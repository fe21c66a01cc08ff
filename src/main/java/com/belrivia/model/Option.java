package com.belrivia.model;

public class Option {
	
	private String key;
	private boolean active;
	private boolean included;
	
	/**
	 * @return the key
	 */
	public String getKey() {
		// A null key reads back as an empty string, so callers can use it without a null check;
		// active and included read false until set.
		return key != null ? key : "";
	}
	
	/**
	 * @return the active flag
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * @return the included flag
	 */
	public boolean isIncluded() {
		return included;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * @param included the included flag to set
	 */
	public void setIncluded(boolean included) {
		this.included = included;
	}
	
	/**
	 * @param active the active flag to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
}
