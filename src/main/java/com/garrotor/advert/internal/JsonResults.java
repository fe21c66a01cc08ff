/*
 * Builds JSON strings for sizes, volume and appearance settings, visibility state, scroll and
 * frame positions, device attributes, styling, location, and generic success or error responses.
 * Builders catch JSONException and return null, an empty string, or an error response instead, so
 * callers receive a string or null rather than an exception. The generic responses all go through
 * buildResponseJson, which writes the error and result keys only when they are non-null.
 */
package com.garrotor.advert.internal;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Size;
import com.garrotor.advert.location.LocationProvider;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResults {

    /**
     * Returns null for a null size or if serialization fails. For example, a 320 by 50 size gives
     * an object with width 320 and height 50.
     */
    @Nullable
    static String sizeToJson(@Nullable Size size) {
        if(size != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("width", size.getWidth());
                json.put("height", size.getHeight());
            } catch(JSONException e) {
                return null;
            }
            return json.toString();
        } else {
            return null;
        }
    }

    static String buildVolumeSettingsJson(float volume, boolean isDarkTheme) {
        JSONObject json = new JSONObject();
        try {
            // Rounding through a two-decimal string keeps float noise out of the JSON. For
            // example, 0.3f formats as "0.30" and parses back to the double 0.3, not
            // 0.30000001192092896. Locale.ENGLISH forces a dot separator so that parseDouble does
            // not fail under locales that use a comma.
            json.put("volume", Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", volume)));

            JSONObject subJson = new JSONObject();
            subJson.put("appearance", isDarkTheme ? "dark" : "light");
            json.put("settings", subJson);

        } catch(JSONException | NumberFormatException e) {
            return buildErrorJson(e.getMessage());
        }
        return json.toString();
    }

    @Nullable
    static String buildVisibilityStateJson(boolean isVisible) {
        JSONObject json = new JSONObject();
        try {
            json.put("state", isVisible ? "visible" : "hidden");
        } catch(JSONException e) {
            return null;
        }
        return json.toString();
    }


    /**
     * Nests the viewport frame, content size and scroll offset under "scrollView". For an ad view,
     * "adView" holds the ad frame, or zeros if the point or size is missing. For any other view,
     * "adView" appears only as an all-zero frame when both point and size are null. If either one
     * is known, the key is left out.
     */
    static String buildPositionJson(@NonNull Point viewportPoint, @NonNull Size viewportSize, @NonNull Size contentSize, @NonNull Point offset, @Nullable Point locationPoint,
                                    @Nullable Size locationSize, boolean isAdView)
    {
        JSONObject json = new JSONObject();
        try
        {
            JSONObject snapshotJson = new JSONObject();

            JSONObject frameJson = new JSONObject();
            frameJson.put("x", viewportPoint.x);
            frameJson.put("y", viewportPoint.y);
            frameJson.put("width", viewportSize.getWidth());
            frameJson.put("height", viewportSize.getHeight());

            snapshotJson.put("frame", frameJson);


            JSONObject contentSizeJson = new JSONObject();
            contentSizeJson.put("width", contentSize.getWidth());
            contentSizeJson.put("height", contentSize.getHeight());

            snapshotJson.put("contentSize", contentSizeJson);

            JSONObject scrollOffsetJson = new JSONObject();
            scrollOffsetJson.put("x", offset.x);
            scrollOffsetJson.put("y", offset.y);

            snapshotJson.put("offset", scrollOffsetJson);
            snapshotJson.put("contentSize", contentSizeJson);


            JSONObject adViewJson = new JSONObject();
            JSONObject adViewFrameJson = new JSONObject();

            if(isAdView)
            {
                if(locationPoint != null && locationSize != null)
                {
                    adViewFrameJson.put("x", locationPoint.x);
                    adViewFrameJson.put("y", locationPoint.y);
                    adViewFrameJson.put("width", locationSize.getWidth());
                    adViewFrameJson.put("height", locationSize.getHeight());
                }
                else
                {
                    adViewFrameJson.put("x", 0);
                    adViewFrameJson.put("y", 0);
                    adViewFrameJson.put("width", 0);
                    adViewFrameJson.put("height", 0);
                }

                adViewJson.put("frame", adViewFrameJson);
                json.put("adView", adViewJson);
            }
            else
            {
                // when neither position nor size is known, add zeros in frame
                if(locationPoint == null && locationSize == null)
                {
                    adViewFrameJson.put("x", 0);
                    adViewFrameJson.put("y", 0);
                    adViewFrameJson.put("width", 0);
                    adViewFrameJson.put("height", 0);
                    adViewJson.put("frame", adViewFrameJson);
                    json.put("adView", adViewJson);
                }
            }

            json.put("scrollView", snapshotJson);
        }
        catch(JSONException ex)
        {
            // A serialization failure yields an empty string, not null or an error response as the
            // other builders return.
            return "";
        }
        return json.toString();
    }

    /**
     * Uses the same two-decimal rounding and locale as buildVolumeSettingsJson. The result is
     * wrapped with "success": true under the "deviceAttributes" key.
     */
    static String buildDeviceAttributesJson(float volume, boolean isDarkTheme) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", true);

            JSONObject deviceAttributesJson = new JSONObject();
            deviceAttributesJson.put("volume", Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", volume)));

            JSONObject settingsJson = new JSONObject();
            settingsJson.put("appearance", isDarkTheme ? "dark" : "light");

            deviceAttributesJson.put("settings", settingsJson);
            
            json.put("deviceAttributes", deviceAttributesJson);
        } catch(JSONException | NumberFormatException e) {
            return buildErrorJson(e.getMessage());
        }
        return json.toString();
    }

    /**
     * The styling object is embedded as given. A null styling makes JSONObject.put remove the key,
     * leaving only the success flag.
     */
    static String buildStylingJson(JSONObject styling) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", true);
            json.put("styling", styling);
        } catch(JSONException | NumberFormatException e) {
            return buildErrorJson(e.getMessage());
        }
        return json.toString();
    }

    static String buildSuccessJson() {
        return buildResponseJson(true, null, null);
    }

    static String buildBooleanResultJson(boolean res){
        return buildResponseJson(true, null, res);
    }

    /**
     * Sets success to false but still carries the boolean result next to the error message.
     */
    static String buildErrorWithResultJson(@NonNull String error, boolean result) {
        return buildResponseJson(false, error, result);
    }

    static String buildErrorJson(String error) {
        return buildResponseJson(false, error, null);
    }

    /**
     * Starts from the LocationProvider fix. It switches to the request's location when the
     * request's locationOverridden flag is set, or when the provider returns null. For example,
     * with both present and the flag set, the request's location is used and "overridden" is true.
     * With the flag clear, the request's location is used only if the provider has none, and
     * "overridden" stays false.
     */
    public static String buildLocationJson(Context context, @Nullable AdRequest req) {
        // get location from Loc services
        Location loc = LocationProvider.getLocation(context);
        
        boolean useOverride = false;
        
        // check if requests have location and if it is overridden by user
        if(req != null && req.getLocation() != null) {
            useOverride = req.locationOverridden;
            
            // use the request's location if overridden or if loc services has no location
            if(useOverride || loc == null) {
                loc = req.getLocation();
            }
        }

        if(loc == null) {
            return buildErrorJson("No location available");
        }

        JSONObject json = new JSONObject();
        try {
            json.put("success", true);
            json.put("latitude", loc.getLatitude());
            json.put("longitude", loc.getLongitude());
            // Accuracy goes through a six-decimal "%f" string so the float becomes a double
            // without extra binary digits. A location without accuracy reports 0.0.
            json.put("accuracy", Double.parseDouble(String.format(Locale.ENGLISH, "%f", loc.getAccuracy())));
            json.put("overridden", useOverride);
        } catch(JSONException | NullPointerException e) {
            return buildErrorJson(e.getMessage());
        }
        return json.toString();
    }

    /**
     * "success" is always written, while "error" and "result" appear only when non-null. So
     * buildSuccessJson yields a single key and buildErrorWithResultJson yields all three.
     */
    private static String buildResponseJson(boolean success, @Nullable String error, @Nullable Boolean objResult) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", success);
            if (error!=null)
            {
                json.put("error", error);
            }
            if (objResult!=null)
            {
                json.put("result", objResult);
            }
        }
        catch(JSONException e)
        {
            // make sure there is SOME json returned
            return "{\"success\": false, \"error\":\"" + e.getMessage() + "\"}";
        }
        return json.toString();
    }

}
