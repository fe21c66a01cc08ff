package com.garrotor.advert.config;

/**
 * Class encapsulating JSON configuration properties related to time intervals.
 * <p>
 * Expected JSON properties:
 * <dl>
 * <dt><strong>interval</strong></dt>
 * <dd>how often should this endpoint be queried?</dd>
 * </dl>
 */
public abstract class IntervalConfig extends AwakeConfig {

	private long interval;

	IntervalConfig(String config) {
		super(config);
	}

	@Override
	void parse(String json) {
		super.parse(json);
		// The default is in milliseconds, the unit getInterval reports.
		interval = JsonHelper.getDurationMinutes(json, "interval", getDefaultInterval());
	}

	/**
	 * @return interval how often should this channel be activated (in milliseconds)
	 */
	public long getInterval() {
		return interval;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// There is no super.equals call, so keepDeviceAwake takes no part in equality or in
		// hashCode.
		if (o == null || getClass() != o.getClass()) return false;
		IntervalConfig that = (IntervalConfig)o;
		return interval == that.interval;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit interval into 32 bits the same way Long.hashCode does.
		return (int)(interval ^ (interval >>> 32));
	}

	/**
	 * @return default interval between runs for the channel.
	 */
	abstract long getDefaultInterval();

}
