/*
 * Holds two flags saying whether application capabilities and mode may be reported. loadFlags
 * derives each one from the inherited isAllowed check on keys formed from the prefix, an
 * underscore and the field name.
 */
package com.garrotor.advert.config;

import java.util.List;

/**
 * General app data.
 */
public class ApplicationDetailsConfig extends DataGroup {

	private boolean capabilitiesIncluded;
	private boolean modeIncluded;

	ApplicationDetailsConfig() {
		super();
	}

	ApplicationDetailsConfig(List<String> incl, List<String> excl) {
		super(incl, excl);
	}

	@Override
	String getPrefix() {
		return "applicationDetails";
	}

	@Override
	void loadFlags() {
		// The keys are written out in full rather than built from getPrefix, so changing getPrefix
		// alone does not change which keys are checked.
		capabilitiesIncluded = isAllowed("applicationDetails_capabilities");
		modeIncluded = isAllowed("applicationDetails_mode");
	}

	public boolean isCapabilitiesIncluded() {
		return capabilitiesIncluded;
	}

	public boolean isModeIncluded() {
		return modeIncluded;
	}

	@Override
	public boolean equals(Object o1) {
		if (this == o1) return true;
		if (o1 == null || ApplicationDetailsConfig.class != o1.getClass()) return false;
		if (!super.equals(o1)) return false;

		ApplicationDetailsConfig that = (ApplicationDetailsConfig)o1;

		if (capabilitiesIncluded != that.capabilitiesIncluded) return false;
		return modeIncluded == that.modeIncluded;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// hashCode combines the same two flags that equals compares after super.equals.
		result = 31 * result + (capabilitiesIncluded ? 1 : 0);
		result = 31 * result + (modeIncluded ? 1 : 0);
		return result;
	}
}
