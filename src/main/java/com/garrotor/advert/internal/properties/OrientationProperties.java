/*
 * Holds whether the orientation may change and which orientation is forced, converting between the
 * Orientation enum and the lowercase names "none", "landscape" and "portrait" used in JSON.
 * parseJson updates only the keys present and skips unrecognized orientation names, toJson writes
 * both fields back, and resetOrientation restores allowing changes with no forced orientation.
 */
package com.garrotor.advert.internal.properties;

import org.json.JSONException;
import org.json.JSONObject;

public class OrientationProperties {

    private boolean allowOrientationChange;
    private Orientation forceOrientation;

    public OrientationProperties(boolean allowOrientationChange, Orientation orientation) {
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = orientation;
    }

    /**
     * Maps each enum constant to its JSON name; a null orientation makes the switch throw
     * NullPointerException.
     */
    private String orientationName(Orientation orientation) {
        switch (orientation) {
            case NONE:
                return "none";
            case LANDSCAPE:
                return "landscape";
            case PORTRAIT:
                return "portrait";
        }
        return null;
    }

    /**
     * Matching is exact and case-sensitive, so "Portrait" yields null, as does any unlisted name.
     */
    private Orientation parseOrientation(String text) {
        switch (text) {
            case "none":
                return Orientation.NONE;
            case "landscape":
                return Orientation.LANDSCAPE;
            case "portrait":
                return Orientation.PORTRAIT;
        }
        return null;
    }

    public boolean isAllowOrientationChange() {
        return allowOrientationChange;
    }

    public void setAllowOrientationChange(boolean value) {
        allowOrientationChange = value;
    }

    public void setForceOrientation(Orientation value) {
        forceOrientation = value;
    }

    public void parseJson(String value) throws JSONException {
        JSONObject object = new JSONObject(value);

        if (object.has("allowOrientationChange")) {
            setAllowOrientationChange(object.getBoolean("allowOrientationChange"));
        }
        if (object.has("forceOrientation")) {
            Orientation orientation = parseOrientation(object.getString("forceOrientation"));
            // An unknown name such as "upside" is ignored rather than rejected, so the previously
            // forced orientation stays in place.
            if (orientation != null) {
                setForceOrientation(orientation);
            }
        }
    }

    public Orientation getForceOrientation() {
        return forceOrientation;
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("allowOrientationChange", isAllowOrientationChange());
        object.put("forceOrientation", orientationName(getForceOrientation()));
        return object.toString();
    }

    /**
     * Returns to the unrestricted state: orientation changes allowed and no forced orientation.
     */
    public void resetOrientation() {
        allowOrientationChange = true;
        forceOrientation = Orientation.NONE;
    }

    public enum Orientation {
        NONE,
        PORTRAIT,
        LANDSCAPE,
    }
}
