package com.garrotor.advert.config;

import android.text.TextUtils;

/**
 * Common base class for all parsed configuration components.
 */
public abstract class BaseConfig {

	protected final String name;

	BaseConfig(String name) {
		this.name = name;
		// parse runs inside this constructor, before any subclass field initializers run. An
		// initializer on a parsed field would overwrite the parsed value.
		parse(name);
	}

	/**
	 * Implementation should parse the configuration string here.
	 *
	 * @param configName the configuration string
	 */
	abstract void parse(String configName);

	@Override
	public String toString() {
		return !TextUtils.isEmpty(name) ? name : super.toString();
	}

}
