package com.garrotor.advert.config;

import android.text.TextUtils;

/**
 * Common base class for all parsed configuration components.
 */
public abstract class BaseConfig {

	protected final String json;

	BaseConfig(String json) {
		this.json = json;
		// parse runs inside this constructor, before any subclass field initializers run. An
		// initializer on a parsed field would overwrite the parsed value.
		parse(json);
	}

	/**
	 * Implementation should parse the configuration string here.
	 *
	 * @param json the configuration string
	 */
	abstract void parse(String json);

	@Override
	public String toString() {
		return !TextUtils.isEmpty(json) ? json : super.toString();
	}

}
