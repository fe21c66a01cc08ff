/*
 * Ad formats, each with a fixed number that toString returns, so REWARDED prints as "2".
 */
package com.belrivia.ad;

public enum AdType {
	INTERSTITIAL(1), REWARDED(2), BANNER(3);

	private final int value;

	private AdType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
