package com.garrotor.capi;

import android.content.SharedPreferences;

/**
 * Represents entry from a list of locales offered by Content API.
 * 
 * <p>
 * Instances of this class can be created manually, if you want to hard code
 * them, instead of obtaining the list via API calls.
 * 
 */
public class LocaleInfo {

	private String key;
	private String name;
	private String iconUrl;
	private int displayOrder;

	/**
	 * Leaves key null. The key must be set before equals, hashCode or hashed collections use it,
	 * since both dereference it.
	 */
	public LocaleInfo() {
	}

	/**
	 * Instantiates a new locale info.
	 * 
	 * @param key
	 *            unique key of the locale, must not be null
	 * @param name
	 *            human readable name, may be null
	 * @param displayOrder
	 *            natural ordering of locales on the list of them
	 * @param iconUrl url to the icon of this locale
	 *            
	 */
	public LocaleInfo(String key, String name, int displayOrder, String iconUrl) {
		// Identity rests on the key alone, so a null key is rejected up front.
		if (key == null) {
			throw new IllegalArgumentException("Key must be non-null");
		}
		this.name = name;
		this.key = key;
		this.displayOrder = displayOrder;
		this.iconUrl = iconUrl;
	}

	/**
	 * Returns display order of the locale in a collection of locales.
	 * @return display order
	 */
	public int getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * Sets display order of the locale in a collection of locales.
	 * @param displayOrder display order to set
	 */
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	/**
	 * Returns URL of the icon associated with this locale.
	 * @return icon URL
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Returns key associated with this locale.
	 * @return locale key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Sets URL of the icon to be associated with this locale.
	 * @param iconUrl icon url
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * Sets locale's key.
	 * @param key locale key to set
	 */
	public void setKey(String key) {
		// Unlike the constructor, this accepts null.
		this.key = key;
	}

	/**
	 * Sets human readable nanme of this locale.
	 * @param name name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns human readable name of this locale.
	 * @return name
	 */
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object object) {
		// Only the key is compared. Entries with the same key but different names, icons or order
		// are equal.
		if (!(object instanceof LocaleInfo))
			return false;
		LocaleInfo other = (LocaleInfo) object;
		return key.equals(other.key);
	}

	@Override
	public int hashCode() {
		// Hashes the key only, consistent with equals.
		return key.hashCode();
	}

	@Override
	public String toString() {
		// May return null when no name was given.
		return name;
	}

	/**
	 * Writes all four fields in one edit. A false result from commit is turned into an exception,
	 * so callers never go on with unsaved values.
	 */
	void saveToPreferences(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("locale-key", getKey());
		editor.putString("locale-name", getName());
		editor.putInt("locale-displayOrder", getDisplayOrder());
		editor.putString("locale-iconUrl", getIconUrl());
		if (!editor.commit()) {
			throw new IllegalStateException("Cannot comit to preferences");
		}
	}

}
