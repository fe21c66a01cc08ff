package com.garrotor.advert.internal.properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Position and size of a view in dips, as MRAID reports them.
 */
public class Position {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Position(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("x", x);
        object.put("y", y);
        object.put("width", width);
        object.put("height", height);
        return object.toString();
    }
}
