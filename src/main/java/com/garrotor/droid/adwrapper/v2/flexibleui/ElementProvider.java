/*
 * Supplies the StyleSelector that describes one element for style lookup.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

public interface ElementProvider {
	StyleSelector getElement();
}
