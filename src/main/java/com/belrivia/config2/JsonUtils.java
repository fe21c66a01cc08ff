/*
 * Parses text as a JSONObject, returning null rather than throwing when parsing fails.
 */
package com.belrivia.config2;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static JSONObject parseJsonObject(String text) {
		JSONObject json = null;
		
		try {
			json = new JSONObject(text);
		} catch (JSONException je) {
		
		}
		
		return json;
	}
}
