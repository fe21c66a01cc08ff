package com.garrotor.advert.config;

import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.internal.DeviceUtils;

import java.util.List;

/**
 * Parent class for configs that provide lists of values as a filter.
 */
abstract class FilterConfig extends AwakeConfig {

	List<String> values;
	List<String> filterValues;
	boolean allowAll;

	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	FilterConfig(String json) {
		super(json);
	}

	@Override
	void parse(String configString) {
		// Must be set before super.parse, which reads it as the keep_device_awake default. Filters
		// therefore stay awake unless the JSON says otherwise.
		defaultKeepAwake = true;
		super.parse(configString);
		parseFilters(configString);
		// Runs after parseFilters, so it normalizes the freshly parsed lists.
		normalize();
	}

	/**
	 * Normalize the lists as they're parsed: empty lists become null.
	 * We also check for whether the filter values contain "all".
	 */
	private void normalize() {
		allowAll = false;

		if (values != null && values.isEmpty()) {
			values = null;
		}
		if (filterValues != null) {
			if (filterValues.isEmpty()) {
				filterValues = null;
			} else if (DeviceUtils.containsIgnoreCase(filterValues, "all")) { // super-profile "all" scenario
				// "all" matches in any case. filterValues keeps its contents, so callers see both
				// the list and the flag.
				allowAll = true;
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Also compares keepDeviceAwake through AwakeConfig.
		if (!super.equals(o)) return false;

		FilterConfig that = (FilterConfig)o;

		if (allowAll != that.allowAll) return false;
		if (values != null ? !values.equals(that.values) : that.values != null) return false;
		return filterValues != null ? filterValues.equals(that.filterValues) : that.filterValues == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (values != null ? values.hashCode() : 0);
		result = 31 * result + (filterValues != null ? filterValues.hashCode() : 0);
		result = 31 * result + (allowAll ? 1 : 0);
		return result;
	}

	/**
	 * Should get filter values and assign to <code>values</code>,
	 * and optionally <code>filterValues</code>
	 * @param configString json config
	 */
	abstract void parseFilters(String configString);

}
