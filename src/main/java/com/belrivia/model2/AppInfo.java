/*
 * Serializable description of an app: name, package name, version string and integer build number,
 * convertible to JSON.
 */
package com.belrivia.model2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements Serializable {
	private String name;
	private String packageName;
	private String version;
	private int build;
	
	public int getBuild() {
		return build;
	}
	
	/**
	 * The name, package name and version getters return "" for null.
	 */
	public String getName() {
		if (name != null) {
			return name;
		} else {
			return "";
		}
	}
	
	public String getPackageName() {
		if (packageName != null) {
			return packageName;
		} else {
			return "";
		}
	}
	
	public String getVersion() {
		if (version != null) {
			return version;
		} else {
			return "";
		}
	}
	
	public JSONObject toJson() throws JSONException {
		// Uses the raw fields, so a null string drops its key from the object, while build is
		// always written, as 0 if never set.
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("packageName", packageName);
		json.put("version", version);
		json.put("build", build);
		return json;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
