/*
 * Holds six lists of mobile radio technology names, grouped into tiers from slow 2G to 5G. They
 * are read from the JSON keys slow_2g, 2g, slow_3g, 3g, 4g and 5g when the object is constructed.
 * Each key falls back to a built-in array, and the 5G fallback is empty. Getters return the stored
 * lists, and equals and hashCode compare all six while treating null safely.
 */
package com.garrotor.advert.config;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Segmenting network types.
 */
public class NetworkTypeConfig extends BaseConfig {

	private static final String[] SLOW_2G_TYPES = new String[]{
		"GSM",
		"GPRS",
	};
	private static final String[] TYPES_2G = new String[]{
		"iDen",
		"1xRTT",
		"CDMA",
		"TD_SCDMA",
	};
	private static final String[] SLOW_3G_TYPES = new String[]{
		"EDGE",
		"UMTS",
	};
	private static final String[] TYPES_3G = new String[]{
		"EVDO revision 0",
		"EVDO revision A",
		"HSPA",
		"HSDPA",
		"EVDO revision B",
		"HSPAP",
		"HSUPA",
		"eHRPD",
	};
	private static final String[] TYPES_4G = new String[]{
		"LTE",
		"LTE_CA",
	};
	/**
	 * Empty, so the 5G fallback supplies no technology names at all.
	 */
	private static final String[] TYPES_5G = new String[]{
	};

	/**
	 * Assigned in parse while the superclass constructor runs. Adding initializers here would
	 * overwrite the parsed lists.
	 */
	private List<String> slow2gTypes;
	private List<String> types2g;
	private List<String> slow3gTypes;
	private List<String> types3g;
	private List<String> types4g;
	private List<String> types5g;

	NetworkTypeConfig(String json) {
		super(json);
	}

	@Override
	void parse(String configString) {
		slow2gTypes = JsonHelper.getStringList(configString, "slow_2g", false, SLOW_2G_TYPES);
		types2g = JsonHelper.getStringList(configString, "2g", false, TYPES_2G);
		slow3gTypes = JsonHelper.getStringList(configString, "slow_3g", false, SLOW_3G_TYPES);
		types3g = JsonHelper.getStringList(configString, "3g", false, TYPES_3G);
		types4g = JsonHelper.getStringList(configString, "4g", false, TYPES_4G);
		types5g = JsonHelper.getStringList(configString, "5g", false, TYPES_5G);
	}

	/**
	 * Each getter returns the stored list itself rather than a copy, so callers share one instance
	 * with this config.
	 */
	@Nullable
	public List<String> getSlow2gTypes() {
		return slow2gTypes;
	}

	@Nullable
	public List<String> get2gTypes() {
		return types2g;
	}

	@Nullable
	public List<String> getSlow3gTypes() {
		return slow3gTypes;
	}

	@Nullable
	public List<String> get3gTypes() {
		return types3g;
	}

	@Nullable
	public List<String> get4gTypes() {
		return types4g;
	}

	@Nullable
	public List<String> get5gTypes() {
		return types5g;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || NetworkTypeConfig.class != o.getClass()) return false;
		NetworkTypeConfig that = (NetworkTypeConfig)o;
		if (slow2gTypes != null ? !slow2gTypes.equals(that.slow2gTypes) : that.slow2gTypes != null) return false;
		if (types2g != null ? !types2g.equals(that.types2g) : that.types2g != null) return false;
		if (slow3gTypes != null ? !slow3gTypes.equals(that.slow3gTypes) : that.slow3gTypes != null) return false;
		if (types3g != null ? !types3g.equals(that.types3g) : that.types3g != null) return false;
		if (types4g != null ? !types4g.equals(that.types4g) : that.types4g != null) return false;
		// The negated conditional is true exactly when both lists are null or both are equal,
		// matching the checks above.
		return !(types5g != null ? !types5g.equals(that.types5g) : that.types5g != null);
	}

	@Override
	public int hashCode() {
		// Null lists hash as 0, consistent with equals treating two nulls as equal.
		int result = slow2gTypes != null ? slow2gTypes.hashCode() : 0;
		result = 31 * result + (types2g != null ? types2g.hashCode() : 0);
		result = 31 * result + (slow3gTypes != null ? slow3gTypes.hashCode() : 0);
		result = 31 * result + (types3g != null ? types3g.hashCode() : 0);
		result = 31 * result + (types4g != null ? types4g.hashCode() : 0);
		result = 31 * result + (types5g != null ? types5g.hashCode() : 0);
		return result;
	}
}
