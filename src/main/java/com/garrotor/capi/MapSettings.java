/*
 * Backs SettingsBase with an in-memory map; getString returns the default when a key is absent or
 * was stored as null.
 */
package com.garrotor.capi;

import java.util.HashMap;
import java.util.Map;

class MapSettings extends SettingsBase {

	private Map<String, String> values = new HashMap<String, String>();

	@Override
	public String getString(String key, String def) {
		String value = values.get(key);
		if(value == null) return def;
		return value;
	}
	
	public void putString(String key, String value) {
		values.put(key, value);
	}
	
}
