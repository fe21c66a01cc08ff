/*
 * Serializable pair of version and build strings; the getters return them as stored, null
 * included.
 */
package com.belrivia.model2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo implements Serializable {
	private String version;
	private String build;
	
	public String getBuild() {
		return build;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setBuild(String build) {
		this.build = build;
	}
	
	public JSONObject toJson() throws JSONException {
		// A null field leaves its key out of the returned object.
		JSONObject json = new JSONObject();
		json.put("version", version);
		json.put("build", build);
		return json;
	}
}
