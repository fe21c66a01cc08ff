package com.garrotor.advert.config;

import androidx.annotation.Nullable;

/**
 * Class encapsulating JSON configuration properties related to cloud endpoint behavior.
 * <p>
 * Expected JSON properties:
 * <dl>
 * <dt><strong>enabled</strong></dt>
 * <dd>is this endpoint enabled?</dd>
 * <dt><strong>endpoint</strong></dt>
 * <dd>endpoint to post to</dd>
 * </dl>
 */
abstract class EndpointConfig extends BaseConfig {

	private boolean enabled;
	private String endpoint;

	EndpointConfig(String json) {
		super(json);
	}

	/**
	 * The enabled flag and the endpoint fall back to the subclass defaults when the JSON lacks
	 * them.
	 */
	@Override
	void parse(String json) {
		enabled = JsonHelper.getBoolean(json, "enabled", getDefaultEnabled());
		endpoint = JsonHelper.getString(json, "endpoint", false, getDefaultEndpoint());
		// "N/A" means no endpoint
		if ("N/A".equalsIgnoreCase(endpoint)) {
			// "N/A" in any case, even when it comes from the default endpoint, leaves the endpoint
			// null.
			endpoint = null;
		}
	}

	/**
	 * @return true if this channel is enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return endpoint
	 */
	@Nullable
	public String getEndpoint() {
		return endpoint;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass comparison keeps different endpoint subclasses unequal even when their
		// values match.
		if (o == null || getClass() != o.getClass()) return false;
		EndpointConfig that = (EndpointConfig)o;
		if (enabled != that.enabled) return false;
		return endpoint != null ? endpoint.equals(that.endpoint) : that.endpoint == null;
	}

	@Override
	public int hashCode() {
		int result = (enabled ? 1 : 0);
		result = 31 * result + (endpoint != null ? endpoint.hashCode() : 0);
		return result;
	}

	/**
	 * Called during construction through parse, before subclass fields are initialized, so
	 * implementations should return constants.
	 */
	protected abstract boolean getDefaultEnabled();

	protected abstract String getDefaultEndpoint();

}
