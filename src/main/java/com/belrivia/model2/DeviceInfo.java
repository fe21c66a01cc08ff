/*
 * Serializable snapshot of device details (system, OS version, type, model, carrier, connection,
 * screen size and dimensions, orientation), with toJson producing a flat JSON object of ten keys.
 * Nothing links the fields, and each setter stores its value unchecked.
 */
package com.belrivia.model2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements Serializable {
	private String carrierName;
	private String connectionType;
	private String deviceModel;
	private String deviceType;
	private String orientation;
	private String osVersion;
	/**
	 * Text form of the screen size, kept apart from screenWidth and screenHeight; nothing keeps
	 * them in agreement.
	 */
	private String screenSize;
	/**
	 * Both dimensions default to 0 until set.
	 */
	private int screenHeight;
	private int screenWidth;
	private String systemName;
	
	/**
	 * Like getConnectionType, getDeviceModel and getOsVersion, this returns "" rather than null
	 * when unset.
	 */
	public String getCarrierName() {
		if (carrierName != null) {
			return carrierName;
		} else {
			return "";
		}
	}
	
	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}
	
	public String getConnectionType() {
		if (connectionType != null) {
			return connectionType;
		} else {
			return "";
		}
	}
	
	public String getDeviceModel() {
		if (deviceModel != null) {
			return deviceModel;
		} else {
			return "";
		}
	}

	/**
	 * Returns null when unset, as do getOrientation, getScreenSize and getSystemName.
	 */
	public String getDeviceType() {
		return deviceType;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getOsVersion() {
		if (osVersion != null) {
			return osVersion;
		} else {
			return "";
		}
	}
	
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}
	
	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
	
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getSystemName() {
		return systemName;
	}
	
	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}
	
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	
	public JSONObject toJson() throws JSONException {
		// String fields are written raw, so a null one is left out of the object rather than
		// mapped to "" as the getters do; the two ints are always present.
		JSONObject json = new JSONObject();
		json.put("systemName", systemName);
		json.put("osVersion", osVersion);
		json.put("deviceType", deviceType);
		json.put("deviceModel", deviceModel);
		json.put("carrierName", carrierName);
		json.put("connectionType", connectionType);
		json.put("screenSize", screenSize);
		json.put("screenWidth", screenWidth);
		json.put("screenHeight", screenHeight);
		json.put("orientation", orientation);
		return json;
	}
}
