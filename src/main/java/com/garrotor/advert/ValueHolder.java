package com.garrotor.advert;

/**
 * Simple holder for a single string value.
 */
public class ValueHolder {
	/**
	 * Null until setValue() runs. It then holds only the last value set.
	 */
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
