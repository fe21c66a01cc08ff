package com.garrotor.advert.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for parcelable requests
 */
public abstract class BaseRequest implements Parcelable
{
    /**
     * Replaces some characters of the encoded value with digits
     * @param character the character to map
     * @return the mapped character
     */
    private static char encodeChar(char character)
    {
        // Only the ten characters @ ` [ \ ] ^ { | } ~ are replaced, each by a different digit;
        // every other character passes through unchanged.
        switch (character)
        {
            case '@':
                return '9';
            case '`':
                return '8';
            case '[':
                return '6';
            case '\\':
                return '3';
            case ']':
                return '7';
            case '^':
                return '4';
            case '{':
                return '0';
            case '|':
                return '2';
            case '}':
                return '1';
            case '~':
                return '5';
            default:
                return character;
        }
    }

    /**
     * Encodes a single coordinate of the location
     * @param coord the latitude or longitude
     * @return the encoded coordinate value
     */
    private static String encodeCoordinate(double coord)
    {
        // shifted left by one bit, negative values are inverted
        int coordinate = (int)(coord * 1E5) << 1;
        // The int cast truncates toward zero, so the resolution is 1E-5 degrees. Example: 0.00001
        // gives 1, shifted to 2, and encodes as 'A'. -0.00001 gives -2, inverted to 1, and encodes
        // as '@', which is then mapped to '9'.
        if (coord < 0)
            coordinate = ~coordinate;

        StringBuilder coordinateBuilder = new StringBuilder();

        // five bits per character, continuation bit 0x20 set on all but the last
        while (coordinate >= 32)
        {
            // Continuation characters fall between '_' and '~' (95 to 126). The last character
            // falls between '?' and '^' (63 to 94). Both ranges include characters that encodeChar
            // remaps.
            coordinateBuilder.append(encodeChar((char) ((coordinate & 31 | 32) + 63)));
            coordinate >>= 5;
        }

        coordinateBuilder.append(encodeChar((char) (coordinate + 63)));

        return coordinateBuilder.toString();
    }

    /**
     * Encodes the latitude and longitude of the location
     * @param location the location to encode
     * @return the encoded coordinates
     */
    public static String encodeLocation(Location location)
    {
        // Latitude comes first, then longitude, joined with no separator.
        return encodeCoordinate(location.getLatitude()) + encodeCoordinate(location.getLongitude());
    }

    /**
     * Gets the SDK version
     */
    protected String getSdkVersion()
    {
        return "3.8.1";
    }

    /**
     * Gets the application version from the manifest
     * @param context the application context
     * @return the version name, or "unknown"
     */
    protected String getVersionName(Context context)
    {
        String version = "unknown";

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any failure, including a missing package, leaves the result as "unknown".
            version = packageInfo.versionName;
        }
        catch(Exception ex){}

        return version;
    }

    /**
     * Builds the user agent
     * @param context the application context
     * @return the user agent identifier
     */
    @Deprecated
    protected String buildUserAgent(Context context)
    {
        String appVersion = getVersionName(context);
        String deviceMaker = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        // startsWith is case-sensitive. Example: maker "acme" with model "acme X1" gives "Acme
        // X1", and with model "X1" also gives "Acme X1".
        String model = deviceModel.startsWith(deviceMaker)?capitalize(deviceModel):capitalize(deviceMaker) + " " + deviceModel;

        return context.getPackageName() + ":" + appVersion + ":" + model;
    }

    /**
     * Capitalizes the first letter in the string
     * @param string the string to capitalize
     * @return the capitalized string, or an empty string
     */
    private String capitalize(String string)
    {
        String result;
        // Null and empty input both give an empty string instead of throwing.
        if(string == null || string.length() == 0)
            result = "";
        else
            result = Character.toUpperCase(string.charAt(0)) + string.substring(1);

        return result;
    }

    private String advertisingId;
    private String advertisingIdSource;
    protected Location location;
    protected String postal;
    protected boolean locationOverridden;

    /**
     * Returns the advertising id for this request
     */
    protected String getAdvertisingId()
    {
        return advertisingId;
    }

    protected void setAdvertisingId(String advertisingId)
    {
        this.advertisingId = advertisingId;
    }

    protected String getAdvertisingIdSource()
    {
        return advertisingIdSource;
    }

    void setAdvertisingIdSource(String advertisingIdSource)
    {
        this.advertisingIdSource = advertisingIdSource;
    }

    /**
     * Returns the location object for this request.
     */
    public Location getLocation()
    {
        return location;
    }

    /**
     * Returns the postal (zip) code for this request.
     */
    public String getPostal()
    {
        return postal;
    }


    public void setLocation(Location location)
    {
        // The location is marked as overridden even when null is passed. buildLocationJson checks
        // only non-null request locations.
        this.locationOverridden = true;
        this.location = location;
    }


    public void setPostal(String postal)
    {
        this.postal = postal;
    }

    protected boolean isLocationFresh()
    {
        // True only for a fix with a positive timestamp strictly before now. A timestamp in the
        // future counts as not fresh.
        return location!=null && location.getTime() > 0 &&
                System.currentTimeMillis() - location.getTime() > 0;
    }
    
    protected long getLocationAgeMinutes()
    {
        // Whole minutes, truncated: a fix 150000 ms old gives 2. Long.MAX_VALUE means no usable
        // age.
        return isLocationFresh() ? (System.currentTimeMillis() - location.getTime()) / 60000 : Long.MAX_VALUE;
    }

    protected boolean hasLocationAccuracy()
    {
        return location!=null && location.hasAccuracy();
    }


    protected float getLocationAccuracy()
    {
        // 0 means no accuracy is known, not perfect accuracy.
        return hasLocationAccuracy() ? location.getAccuracy() : 0f;
    }

    protected String getDeviceName()
    {
        String deviceMaker = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;

        return deviceModel.startsWith(deviceMaker) ? capitalize(deviceModel) : capitalize(deviceMaker) + " " + deviceModel;
    }

    protected BaseRequest()
    {}

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This write order must match the read order in the Parcel constructor exactly, because
        // Parcel data carries no field names.
        out.writeString(advertisingId);
        out.writeString(advertisingIdSource);
        out.writeString(postal);
        out.writeParcelable(location, flags);
        out.writeByte((byte)(locationOverridden?1:0));
    }

    protected BaseRequest(Parcel in)
    {
        advertisingId = in.readString();
        advertisingIdSource = in.readString();
        postal = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
        locationOverridden = in.readByte()!=0;
    }
}
