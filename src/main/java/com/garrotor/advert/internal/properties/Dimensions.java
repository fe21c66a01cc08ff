package com.garrotor.advert.internal.properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Width and height in dips, as MRAID reports them.
 */
public class Dimensions {
    private final int width;
    private final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("width", width);
        object.put("height", height);
        return object.toString();
    }
}
