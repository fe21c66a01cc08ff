/*
 * Holds the width, height, custom-close flag and modal flag of an expanded view, filled by the
 * constructor or by parseJson and written back out by toJson. The defaultSize flag starts true and
 * is cleared whenever width or height is set through its setter, so isDefaultSize reports whether
 * an explicit size was given after construction.
 */
package com.garrotor.advert.internal.properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandProperties {

    private int width;
    private int height;
    private boolean defaultSize = true;
    private Boolean useCustomClose;
    /**
     * Set to true in the constructor and final, so toJson always writes isModal as true.
     */
    private final boolean modal;

    public ExpandProperties(int width, int height, Boolean useCustomClose) {
        this.width = width;
        this.height = height;
        this.useCustomClose = useCustomClose;
        modal = true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Boolean getUseCustomClose() {
        return useCustomClose;
    }

    public boolean isModal() {
        return modal;
    }

    public boolean isDefaultSize() {
        return defaultSize;
    }

    /**
     * Clears defaultSize; parseJson goes through this setter, so a width read from JSON also marks
     * the size as explicit.
     */
    public void setWidth(int value) {
        width = value;
        defaultSize = false;
    }

    public void setHeight(int value) {
        height = value;
        defaultSize = false;
    }

    public void setUseCustomClose(Boolean value) {
        useCustomClose = value;
    }

    public void setDefaultSize(boolean value) {
        defaultSize = value;
    }

    /**
     * Only keys present in the JSON change state, and absent keys keep their earlier values:
     * {"width":320} sets width to 320 and defaultSize to false, leaving height and useCustomClose
     * as they were.
     */
    public void parseJson(String value) throws JSONException {
        JSONObject object = new JSONObject(value);

        if (object.has("width")) {
            setWidth(object.getInt("width"));
        }
        if (object.has("height")) {
            setHeight(object.getInt("height"));
        }
        if (object.has("useCustomClose")) {
            setUseCustomClose(object.getBoolean("useCustomClose"));
        }
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("width", getWidth());
        object.put("height", getHeight());
        // useCustomClose may be null, and JSONObject.put with a null value removes the key instead
        // of writing it.
        object.put("useCustomClose", getUseCustomClose());
        object.put("isModal", isModal());
        return object.toString();
    }
}
