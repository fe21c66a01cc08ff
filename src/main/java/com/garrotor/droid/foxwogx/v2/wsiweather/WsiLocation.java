/*
 * Plain data holder filled only through setters; nothing here checks or normalizes the strings, so
 * each is stored exactly as given and stays null until set.
 */
package com.garrotor.droid.foxwogx.v2.wsiweather;

/**
 * A place returned by a location search. Name and state name are compared ignoring case when
 * matching a typed "city, state" query.
 */
public class WsiLocation {

	private String name;

	/**
	 * Must hold the full state name for a typed "city, state" query to match, since the
	 * abbreviation is kept separately.
	 */
	private String stateName;

	private String locationId;

	private String countryCode;

	/**
	 * Starts true from the constructor and changes only through setEnabled.
	 */
	private boolean enabled;

	private String stateAbbr;

	private String zipCode;

	public WsiLocation() {
		enabled = true;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getName() {
		return name;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getStateAbbr() {
		return stateAbbr;
	}

	public String getStateName() {
		return stateName;
	}

	public String getZipCode() {
		return zipCode;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setLocationId(String id) {
		this.locationId = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setStateAbbr(String stateAbbr) {
		this.stateAbbr = stateAbbr;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
