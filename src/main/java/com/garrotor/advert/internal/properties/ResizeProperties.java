/*
 * Holds the size, offset, close-button position and offscreen flag of a resize request. parseJson
 * fills every field from JSON, defaulting the close position to "top-right" and allowOffscreen to
 * true when absent, and toJson writes them all back. The close position is limited to the
 * POSITIONS list by its setter, which throws InvalidPropertyException for anything else, so a
 * rejected value never replaces the stored one.
 */
package com.garrotor.advert.internal.properties;

import com.garrotor.advert.internal.AdParseException;
import com.garrotor.advert.internal.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class ResizeProperties {

    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private String customClosePosition;
    private boolean allowOffscreen;

    /**
     * The only close positions setCustomClosePosition accepts; the array is also handed to
     * InvalidPropertyException so the error can list the valid choices.
     */
    private static final String[] POSITIONS = {
            "top-left", "top-right", "center", "bottom-left", "bottom-right", "top-center", "bottom-center"
    };

    /**
     * All fields are primitives or an immutable String, so this field-by-field copy shares no
     * mutable state with the original.
     */
    public ResizeProperties copy() {
        ResizeProperties properties = new ResizeProperties();
        properties.width = width;
        properties.height = height;
        properties.offsetX = offsetX;
        properties.offsetY = offsetY;
        properties.customClosePosition = customClosePosition;
        properties.allowOffscreen = allowOffscreen;
        return properties;
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("width", getWidth());
        object.put("height", getHeight());
        object.put("offsetX", getOffsetX());
        object.put("offsetY", getOffsetY());
        object.put("customClosePosition", getCustomClosePosition());
        object.put("allowOffscreen", isAllowOffscreen());
        return object.toString();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public String getCustomClosePosition() {
        return customClosePosition;
    }

    public boolean isAllowOffscreen() {
        return allowOffscreen;
    }

    public void setOffsetX(int value) {
        offsetX = value;
    }

    public void setOffsetY(int value) {
        offsetY = value;
    }

    /**
     * Fields are assigned in this order, so a failure partway leaves the earlier ones already
     * changed: an invalid "customClosePosition" throws after width, height and both offsets have
     * been replaced.
     */
    public void parseJson(String value) throws JSONException, AdParseException, InvalidPropertyException {
        JSONObject object = new JSONObject(value);

        setWidth(JsonFields.getInt(object, "width"));
        setHeight(JsonFields.getInt(object, "height"));
        setOffsetX(JsonFields.getInt(object, "offsetX"));
        setOffsetY(JsonFields.getInt(object, "offsetY"));
        setCustomClosePosition(JsonFields.getString(object, "customClosePosition", "top-right"));
        setAllowOffscreen(JsonFields.getBoolean(object, "allowOffscreen", true));
    }

    public void setWidth(int value) {
        width = value;
    }

    public void setHeight(int value) {
        height = value;
    }

    /**
     * Matches by exact, case-sensitive equals against each entry; a null value matches none and
     * throws, and on rejection the field keeps its previous value.
     */
    public void setCustomClosePosition(String value) throws InvalidPropertyException {
        for (String position : POSITIONS) {
            if (position.equals(value)) {
                customClosePosition = value;
                return;
            }
        }

        throw new InvalidPropertyException("customClosePosition", value, POSITIONS);
    }

    public void setAllowOffscreen(boolean value) {
        allowOffscreen = value;
    }
}
