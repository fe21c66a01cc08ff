/*
 * Keeps three flags for whether battery state, battery level and low-power mode may be reported.
 * loadFlags fills them from the inherited isAllowed check on the "battery_"-prefixed keys, and the
 * getters read them back.
 */
package com.garrotor.advert.config;

import java.util.List;

/**
 * Battery state specific additional data and configuration.
 */
public class BatteryStateConfig extends DataGroup {

	private boolean batteryStateIncluded;
	public boolean batteryLevelIncluded;
	private boolean lowPowerModeIncluded;

	BatteryStateConfig() {
		super();
	}

	BatteryStateConfig(List<String> incl, List<String> excl) {
		super(incl, excl);
	}

	@Override
	String getPrefix() {
		return "battery";
	}

	@Override
	void loadFlags() {
		// The flags are a snapshot of the include and exclude lists at this call. If the lists
		// change later, the flags keep the old answers until loadFlags runs again.
		batteryStateIncluded = isAllowed("battery_state");
		batteryLevelIncluded = isAllowed("battery_level");
		lowPowerModeIncluded = isAllowed("battery_lowPowerMode");
	}

	public boolean isBatteryStateIncluded() {
		return batteryStateIncluded;
	}

	public boolean isBatteryLevelIncluded() {
		return batteryLevelIncluded;
	}

	public boolean isLowPowerModeIncluded() {
		return lowPowerModeIncluded;
	}

	@Override
	public boolean equals(Object o1) {
		if (this == o1) return true;
		// Only the three flags are compared here, with an exact class match, and hashCode combines
		// the same three.
		if (o1 == null || BatteryStateConfig.class != o1.getClass()) return false;
		BatteryStateConfig that = (BatteryStateConfig)o1;
		if (batteryStateIncluded != that.batteryStateIncluded) return false;
		if (batteryLevelIncluded != that.batteryLevelIncluded) return false;
		return lowPowerModeIncluded == that.lowPowerModeIncluded;
	}

	@Override
	public int hashCode() {
		int result = (batteryStateIncluded ? 1 : 0);
		result = 31 * result + (batteryLevelIncluded ? 1 : 0);
		result = 31 * result + (lowPowerModeIncluded ? 1 : 0);
		return result;
	}
}
