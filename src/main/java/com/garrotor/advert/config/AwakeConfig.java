package com.garrotor.advert.config;

/**
 * Channel that got remotely controlled on whether keeps CPU awake.
 */
abstract class AwakeConfig extends BaseConfig {

	boolean keepDeviceAwake;
	/**
	 * Default awake behavior
	 */
	boolean defaultKeepAwake = false;

	AwakeConfig(String json) {
		super(json);
	}

	@Override
	void parse(String configString) {
		// A subclass that wants a different default must set defaultKeepAwake before this line
		// runs.
		keepDeviceAwake = JsonHelper.getBoolean(configString, "keep_device_awake", defaultKeepAwake);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AwakeConfig that = (AwakeConfig)o;
		return keepDeviceAwake == that.keepDeviceAwake;
	}

	/**
	 * @return whether this config keeps device CPU awake
	 */
	public boolean isEnabled() {
		return keepDeviceAwake;
	}

	@Override
	public int hashCode() {
		return keepDeviceAwake ? 1 : 0;
	}

}
