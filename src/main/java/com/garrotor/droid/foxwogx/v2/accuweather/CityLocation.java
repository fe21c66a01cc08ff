package com.garrotor.droid.foxwogx.v2.accuweather;

/**
 * Plain holder for one city-search match. Every field is a String and stays null until its setter
 * runs. Rank is kept as text, so parse it before any numeric comparison.
 */
public class CityLocation {
	private String name;
	private String key;
	private String type;
	private String rank;
	private String region;
	private String country;

	/**
	 * Get location name
	 * @return location name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get location key
	 * @return location key
	 */
	public String getKey() {
		// Null until setKey runs; nothing here checks it.
		return key;
	}

	/**
	 * Get Region code
	 * @return region code
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * Get country name.
	 * @return country name
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Get City type.
	 * @return City type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Get rank.
	 * @return rank string
	 */
	public String getRank() {
		return rank;
	}

	/**
	 * Set Location name
	 * @param name location name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Set location key
	 * @param key location key
	 */
	public void setKey(final String key) {
		this.key = key;
	}

	/**
	 * Set region code
	 * @param region region code
	 */
	public void setRegion(final String region) {
		this.region = region;
	}

	/**
	 * Set Country name
	 * @param country country name
	 */
	public void setCountry(final String country) {
		this.country = country;
	}

	/**
	 * Set City type
	 * @param type city type
	 */
	public void setType(final String type) {
		this.type = type;
	}

	/**
	 * Set city rank
	 * @param rank city rank
	 */
	public void setRank(final String rank) {
		this.rank = rank;
	}
}
