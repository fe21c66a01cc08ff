/*
 * Holds a rectangle as integer x, y, width and height, and converts it to and from a JSON object
 * string whose keys match the field names, so getJson output parses back to equal values. No range
 * checks are made, so negative or zero sizes pass through unchanged.
 */
package com.garrotor.advert.vrvtypes;

import com.garrotor.advert.internal.AdParseException;
import com.garrotor.advert.internal.properties.InvalidPropertyException;
import com.garrotor.advert.internal.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class ResizeBounds  {
	private int x;
	private int y;
	private int width;
	private int height;	

	public ResizeBounds() {}
	
	public int getHeight() {
		return height;
	}
	
	public String getJson() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("x", x);
		json.put("y", y);
		json.put("width", width);
		json.put("height", height);
		
		return json.toString();
	}	
	
	public int getWidth() {
		return width;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	/**
	 * Fields are overwritten one at a time. If reading width fails after x and y were read, the
	 * object keeps the new x and y with the old width and height.
	 */
	public void parseFromJson(String json) throws JSONException, AdParseException, InvalidPropertyException {
		JSONObject jsonObj = new JSONObject(json);

		x = JsonFields.getInt(jsonObj, "x");
		y = JsonFields.getInt(jsonObj, "y");
		width = JsonFields.getInt(jsonObj, "width");
		height = JsonFields.getInt(jsonObj, "height");
	}
	
	public ResizeBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}	
	
}
