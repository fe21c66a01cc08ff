/*
 * Carries one flag that says whether a resize should animate, and converts it to and from a JSON
 * object string under the key animateTransition. Output from getJson can be passed back to
 * parseFromJson to restore the same value.
 */
package com.garrotor.advert.vrvtypes;

import com.garrotor.advert.internal.AdParseException;
import com.garrotor.advert.internal.properties.InvalidPropertyException;
import com.garrotor.advert.internal.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class ResizeAttributes {
	
	private boolean animateTransition;
	
	/**
	 * Leaves the flag false until parseFromJson or the other constructor sets it.
	 */
	public ResizeAttributes() {}
	
	public String getJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("animateTransition", animateTransition);

		return json.toString();
	}	
	
	public boolean isResizeAnimation() {
		return animateTransition;
	}

	public void parseFromJson(String json) throws JSONException, AdParseException, InvalidPropertyException {
		JSONObject jsonObj = new JSONObject(json);

		animateTransition = JsonFields.getBoolean(jsonObj, "animateTransition");
	}
	
	public ResizeAttributes(boolean animateTransition) {
		this.animateTransition = animateTransition;
	}
}
