/*
 * Works out which of ten app-info fields may be reported, using an include list and an exclude
 * list. Any key outside the fixed set from getKnownKeys is dropped. setLists builds includedKeys
 * and excludedKeys. loadFlags turns them into one cached boolean per field through isAllowed, and
 * the getters return those booleans. The flags therefore match the lists only if loadFlags runs
 * after setLists.
 */
package com.garrotor.advert.config;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App-info specific additional data and configuration.
 */
public class AppInfoConfig extends DataGroup {

	/**
	 * Each flag is set only by loadFlags and stays false until it runs.
	 */
	private boolean includeName;
	private boolean includeAppVersion;
	private boolean includeSdkVersion;
	private boolean includeAdditionalSdks;
	private boolean includeInsecureTraffic;
	private boolean includeGooglePlayServicesVersion;
	private boolean includeTargetApiLevel;
	private boolean includeMinApiLevel;
	private boolean includePermissions;
	private boolean includeProgLanguages;

	AppInfoConfig() {
		super();
	}

	AppInfoConfig(List<String> incl, List<String> excl) {
		super(incl, excl);
	}

	@Override
	protected void setLists(List<String> incl, List<String> excl) {
		active = incl == null || incl.isEmpty();
		// Excluded keys are narrowed to known ones. An empty exclude list yields null from
		// filterKnownKeys, and a non-empty one yields a list that may be empty.
		if (excl != null) {
			excludedKeys = filterKnownKeys(excl);
		}
		// A non-empty include list wins outright and the exclude list is not applied to it: incl
		// [name, foo] with excl [name] gives includedKeys [name].
		if (incl != null && !incl.isEmpty()) {
			includedKeys = filterKnownKeys(incl);
		} else {
			includedKeys = getKnownKeys();
			if (excludedKeys != null && !excludedKeys.isEmpty()) {
				// Arrays.asList returns a fixed-size list, and its removeAll throws when it would
				// remove an element, so the list is copied first. For example, excl [permissions]
				// leaves the other nine keys.
				includedKeys = new ArrayList<String>(includedKeys);
				includedKeys.removeAll(excludedKeys);
			}
		}
		// includedKeys is never null here, so active is false only when no known key survives,
		// e.g. incl [foo] gives an empty list.
		active = includedKeys.size() > 0;
	}

	/**
	 * Returns null for an empty input, because the result list is created inside the loop.
	 * Otherwise it returns the known keys in input order, keeping duplicates, possibly as an empty
	 * list.
	 */
	private List<String> filterKnownKeys(@NonNull List<String> keys) {
		List<String> knownKeys = getKnownKeys();
		List<String> result = null;
		for (String key : keys) {
			if (result == null) {
				result = new ArrayList<String>();
			}
			if (knownKeys.contains(key)) {
				result.add(key);
			}
		}
		return result;
	}

	private List<String> getKnownKeys() {
		return Arrays.asList(
				"name",
				"appVersion",
				"sdkVersion",
				"additionalSDKs",
				"insecureTrafficAllowed",
				"googlePlayServicesVersion",
				"targetAPILevel",
				"minAPILevel",
				"permissions",
				"progLanguages"
		);
	}

	@Override
	String getPrefix() {
		// Known keys in this group have no prefix, unlike the "battery_" and "applicationDetails_"
		// keys of the other groups.
		return "";
	}

	@Override
	protected boolean isAllowed(String key) {
		// && binds tighter than ||. Once includedKeys is set, only membership in it counts. While
		// it is null, a key passes only when an exclude list exists and does not contain it.
		return includedKeys != null && includedKeys.contains(key) || includedKeys == null && excludedKeys != null && !excludedKeys.contains(key);
	}

	@Override
	void loadFlags() {
		includeName = isAllowed("name");
		includeAppVersion = isAllowed("appVersion");
		includeSdkVersion = isAllowed("sdkVersion");
		includeAdditionalSdks = isAllowed("additionalSDKs");
		includeInsecureTraffic = isAllowed("insecureTrafficAllowed");
		includeGooglePlayServicesVersion = isAllowed("googlePlayServicesVersion");
		includeTargetApiLevel = isAllowed("targetAPILevel");
		includeMinApiLevel = isAllowed("minAPILevel");
		includePermissions = isAllowed("permissions");
		includeProgLanguages = isAllowed("progLanguages");
	}

	public boolean isNameIncluded() {
		return includeName;
	}

	public boolean isAppVersionIncluded() {
		return includeAppVersion;
	}

	public boolean isSdkVersionIncluded() {
		return includeSdkVersion;
	}

	public boolean isAdditionalSdksIncluded() {
		return includeAdditionalSdks;
	}

	public boolean isInsecureTrafficIncluded() {
		return includeInsecureTraffic;
	}

	public boolean isGooglePlayServicesVersionIncluded() {
		return includeGooglePlayServicesVersion;
	}

	public boolean isTargetApiLevelIncluded() {
		return includeTargetApiLevel;
	}

	public boolean isMinApiLevelIncluded() {
		return includeMinApiLevel;
	}

	public boolean isPermissionsIncluded() {
		return includePermissions;
	}

	public boolean isProgLanguagesIncluded() {
		return includeProgLanguages;
	}

	@Override
	public boolean equals(Object o1) {
		if (this == o1) return true;
		// The class must match exactly, so subclass instances never compare equal. The parent
		// state is compared first, then every flag, the same fields hashCode combines.
		if (o1 == null || AppInfoConfig.class != o1.getClass()) return false;
		if (!super.equals(o1)) return false;

		AppInfoConfig that = (AppInfoConfig)o1;

		if (includeName != that.includeName) return false;
		if (includeAppVersion != that.includeAppVersion) return false;
		if (includeSdkVersion != that.includeSdkVersion) return false;
		if (includeAdditionalSdks != that.includeAdditionalSdks) return false;
		if (includeInsecureTraffic != that.includeInsecureTraffic) return false;
		if (includeGooglePlayServicesVersion != that.includeGooglePlayServicesVersion) return false;
		if (includeTargetApiLevel != that.includeTargetApiLevel) return false;
		if (includeMinApiLevel != that.includeMinApiLevel) return false;
		if (includePermissions != that.includePermissions) return false;
		return includeProgLanguages == that.includeProgLanguages;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (includeName ? 1 : 0);
		result = 31 * result + (includeAppVersion ? 1 : 0);
		result = 31 * result + (includeSdkVersion ? 1 : 0);
		result = 31 * result + (includeAdditionalSdks ? 1 : 0);
		result = 31 * result + (includeInsecureTraffic ? 1 : 0);
		result = 31 * result + (includeGooglePlayServicesVersion ? 1 : 0);
		result = 31 * result + (includeTargetApiLevel ? 1 : 0);
		result = 31 * result + (includeMinApiLevel ? 1 : 0);
		result = 31 * result + (includePermissions ? 1 : 0);
		result = 31 * result + (includeProgLanguages ? 1 : 0);
		return result;
	}
}
