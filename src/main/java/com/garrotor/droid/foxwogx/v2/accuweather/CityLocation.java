package com.garrotor.droid.foxwogx.v2.accuweather;

/**
 * Plain holder for one city-search match. Every field is a String and stays null until its setter
 * runs. The postal code is kept as text, so parse it before any numeric comparison.
 */
public class CityLocation {
	private String adminArea;
	private String city;
	private String locationId;
	private String postalCode;
	private String country;
	private String countryCode;

	/**
	 * Get the administrative area (state or province)
	 * @return administrative area
	 */
	public String getAdminArea() {
		return adminArea;
	}

	/**
	 * Get city name
	 * @return city name
	 */
	public String getCity() {
		// Null until setCity runs; nothing here checks it.
		return city;
	}

	/**
	 * Get country name
	 * @return country name
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Get country code.
	 * @return country code
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Get location id, the value a weather request is made for.
	 * @return location id
	 */
	public String getLocationId() {
		return locationId;
	}

	/**
	 * Get primary postal code.
	 * @return postal code string
	 */
	public String getPostalCode() {
		return postalCode;
	}

	/**
	 * Set administrative area
	 * @param adminArea administrative area
	 */
	public void setAdminArea(final String adminArea) {
		this.adminArea = adminArea;
	}

	/**
	 * Set city name
	 * @param city city name
	 */
	public void setCity(final String city) {
		this.city = city;
	}

	/**
	 * Set country name
	 * @param country country name
	 */
	public void setCountry(final String country) {
		this.country = country;
	}

	/**
	 * Set country code
	 * @param countryCode country code
	 */
	public void setCountryCode(final String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * Set location id
	 * @param locationId location id
	 */
	public void setLocationId(final String locationId) {
		this.locationId = locationId;
	}

	/**
	 * Set primary postal code
	 * @param postalCode postal code
	 */
	public void setPostalCode(final String postalCode) {
		this.postalCode = postalCode;
	}
}
