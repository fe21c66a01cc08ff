package com.garrotor.droid.foxwogx.v2.wsiweather;

/**
 * A place returned by a location search. Name and country are compared ignoring case when matching
 * a typed "city, country" query.
 */
public class WsiLocation {

	private String name;

	private String country;

	private String locationId;

	private String timeZone;

	private boolean enabled;

	private String postalCode;

	private String region;

	public WsiLocation() {
		// New locations start enabled.
		enabled = true;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getName() {
		return name;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCountry() {
		return country;
	}

	public String getRegion() {
		return region;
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

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
