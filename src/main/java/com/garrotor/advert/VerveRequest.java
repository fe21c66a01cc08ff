package com.garrotor.advert;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.demographics.DemographicsProfile;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.internal.BaseRequest;
import com.garrotor.advert.internal.ConnectionHelper;
import com.garrotor.advert.internal.DeviceUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

abstract class VerveRequest extends BaseRequest {
    /**
     * These are the names the ad server gets from this class itself. They are compared in lower
     * case.
     */
    private static final List<String> reservedKeys = Arrays.asList("s", "b", "c", "p", "adunit", "appid", "appver", "ll",
            "la", "lacc", "z", "alv", "ui", "uis", "age", "gender", "site", "hwmdl", "cc", "sc", "sid", "loct", "db", "pm", "nwk", "flt", "ctg");
    private String partnerKeyword;
    private String portalKeyword;
    private List<Category> categories;
    // this is by default false
    boolean adminModeEnabled = false;
    private String requestUrl, customQuery;
    private int displayBlockId;
    private String partnerModuleId;


    ////
    // -   P U B L I C   I N T E R F A C E
    ////

    private boolean isAdminModeEnabled() {
        return adminModeEnabled;
    }

    /**
     * Returns true if the provided key is not reserved for the ad server, a partner or video, else false.
     *
     * @param key the custom key to check
     * @return true if this is a custom key which can be used in requests
     */
    public static boolean isValidCustomKey(String key) {
        // Locale.US keeps the lower-casing independent of the device locale, for example the
        // Turkish dotless i. A null key throws NullPointerException.
        String lowerKey = key.toLowerCase(Locale.US);
        return !(reservedKeys.contains(lowerKey) || AdRequest.RESERVED_KEYS.contains(lowerKey) || DeviceUtils.containsIgnoreCase(VideoRequest.queryParamNames, key));
    }

    /**
     * Opens the connection which can then be read
     *
     * @param baseUrl    the url of the ad server
     * @param requestId  a unique id for this request
     * @param params     the parameters for this connection
     * @param appContext context
     * @return the connection which can be used by the implementations to stream data from it.
     * @throws Exception thrown on illegal parameters or connection errors
     */
    HttpURLConnection openConnection(String baseUrl, @Nullable String requestId, ConnectionHelper.ConnectionParams params, @NonNull Context appContext) throws Exception {
        // The admin custom query is appended before the duplicate check, so a custom query that
        // repeats a built parameter makes this throw.
        requestUrl = appendCustomQuery(buildUri(baseUrl, requestId, params, appContext).toString());
        validateQueryParameters(requestUrl);

        return requestUrl.startsWith("https://") ? ConnectionHelper.openSecureGet(requestUrl, params)
                : ConnectionHelper.openGet(requestUrl, params);
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getCustomQuery() {
        return customQuery;
    }

    public int getDisplayBlockId() {
        return displayBlockId;
    }

    public String getPartnerKeyword() {
        return partnerKeyword;
    }

    /**
     * @return the module id which identifies the request
     */
    public String getPartnerModuleId() {
        return partnerModuleId;
    }

    public void setAdminModeEnabled(boolean adminModeEnabled) {
        this.adminModeEnabled = adminModeEnabled;
    }

    /**
     * Sets the content categories for the current application.
     *
     * @param categories the content categories to assign to this app
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setCategory(Category category) {
        this.categories = new ArrayList<Category>(1);
        this.categories.add(category);

    }

    public void setCustomQuery(String customQuery) {
        this.customQuery = customQuery;
    }

    public void setDisplayBlockId(int id) {
        this.displayBlockId = id;
    }

    @Override
    public void setLocation(Location location) {
        // In admin mode the full precision is kept. Otherwise the stored location has reduced
        // precision.
        if (adminModeEnabled) {
            // in this mode, make sure we don't miss the location in any form
            super.setLocation(location);
        } else {
            // otherwise, reduce the precision of the location
            this.location = DeviceUtils.getPrecisedLocation(location);
        }
    }

    /**
     * Sets the keyword for the publisher that executes the ad request
     *
     * @param keyword the identifier for the publisher
     */
    @Deprecated
	public void setPartnerKeyword(String keyword) {
        partnerKeyword = keyword;
    }

    /**
     * Sets the module id which identifies this request
     *
     * @param moduleId the id for this ad request
     */
    public void setPartnerModuleId(String moduleId) {
        partnerModuleId = moduleId;
    }

    /**
     * This field order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.partnerKeyword);
        dest.writeString(this.portalKeyword);
        dest.writeTypedList(this.categories);
        dest.writeByte(this.adminModeEnabled ? (byte) 1 : 0);
        dest.writeString(this.requestUrl);
        dest.writeString(this.customQuery);
        dest.writeInt(this.displayBlockId);
        dest.writeString(this.partnerModuleId);
    }


    ////
    // -   I N T E R N A L   S T U F F
    ////


    // appends the custom query to the request url when admin mode is enabled
    protected String appendCustomQuery(String baseRequest) {
        if (isAdminModeEnabled()) {
            if (!TextUtils.isEmpty(customQuery)) {
                // Every '?' is removed so the custom query cannot start a second query, and it is
                // then joined with '&'. For example, "?x=1" becomes "&x=1".
                customQuery = customQuery.replaceAll("\\?", "");

                baseRequest += (customQuery.startsWith("&") ? customQuery : "&" + customQuery);
            }

            return baseRequest;
        }

        return baseRequest;
    }

    protected VerveRequest(Parcel in) {
        super(in);
        this.partnerKeyword = in.readString();
        this.portalKeyword = in.readString();
        this.categories = in.createTypedArrayList(Category.CREATOR);
        this.adminModeEnabled = in.readByte() != 0;
        this.requestUrl = in.readString();
        this.customQuery = in.readString();
        this.displayBlockId = in.readInt();
        this.partnerModuleId = in.readString();
    }

    // validates parameters to ensure the same param isn't added multiple times
    protected void validateQueryParameters(final String requestUrl) throws Exception {
        final String queryStr = Uri.parse(requestUrl).getQuery();
        final Map<String, String> queryParams = new HashMap<String, String>();
        // The query is never null here, because buildUri either appends b, c and p or finds them
        // in the base URL.
        for (final String paramKeyValue : queryStr.split("&")) {
            final String[] keyValuePair = paramKeyValue.split("=");
            // Pieces without exactly one '=' are skipped, such as "a", "a=" and "a=b=c", so
            // repeats of those go undetected.
            if (keyValuePair.length != 2) {
                continue;
            }

            // The duplicate check is case-sensitive. Only videoMime may repeat.
            if (!queryParams.containsKey(keyValuePair[0])) {
                queryParams.put(keyValuePair[0], keyValuePair[1]);
            } else if (!"videoMime".equalsIgnoreCase(keyValuePair[0])) {
                throw new IllegalArgumentException(
                        String.format("Duplicate query parameters: \"%s=%s\" and \"%s=%s\" !!!", keyValuePair[0],
                                keyValuePair[1], keyValuePair[0], queryParams.get(keyValuePair[0])));
            }
        }
    }

    protected Uri.Builder buildUri(String baseUrl, @Nullable String requestId, ConnectionHelper.ConnectionParams params, @NonNull Context appContext) throws Exception {
        Uri value = Uri.parse(baseUrl);
        Uri.Builder builder = value.buildUpon();

        boolean hasLocationProvider = DeviceUtils.hasUsableLocationProvider(appContext);

        String category;

        // set the content category to whatever user sets, and if none set, use News & Information
        if ((null == categories || categories.isEmpty())) {
            // When no category is set, it defaults to News and Information.
            category = String.valueOf(Category.NEWS_AND_INFORMATION.getId());
        } else {
            boolean first = true;
            StringBuilder sb = new StringBuilder();

            for (Category next : categories) {
                if (first) first = false;
                else sb.append(",");
                // The ids are joined with commas in list order, for example "1,2".
                sb.append(next.getId());
            }

            category = sb.toString();
        }

        String portal = portalKeyword;
        // A "p" already in the base URL takes precedence. Then portal stays null, and
        // appendRequiredParam adds nothing.
        if ((value.getQueryParameter("p") == null) && (portalKeyword == null)) {
            portal = DeviceUtils.isTablet(appContext) ? "apad" : "anap";
        }

        // Each required value is appended when non-empty. Otherwise the base URL must already
        // carry the key, or the given message is thrown as IllegalArgumentException.
        appendRequiredParam(value, builder, "b", partnerKeyword, "Missing publisher keyword");
        appendRequiredParam(value, builder, "c", category, "Missing content category id");
        appendRequiredParam(value, builder, "p", portal, "Missing portal keyword");

        // "x" is sent when cleartext traffic is allowed, and "s" otherwise.
        String sc = DeviceUtils.isCleartextTrafficAllowed() ? "x" : "s";
        appendRequiredParam(value, builder, "sc", sc, "Missing security identifier");

        String sdkVersion = getSdkVersion();
        if (sdkVersion != null) builder.appendQueryParameter("alv", sdkVersion);

        String advertisingId = getAdvertisingId();
        String advertisingIdSource = getAdvertisingIdSource();
        // "ui" and "uis" are sent together or not at all.
        if ((advertisingId != null) && (advertisingIdSource != null)) {
            builder.appendQueryParameter("ui", advertisingId);
            builder.appendQueryParameter("uis", advertisingIdSource);
        }

        builder.appendQueryParameter("appid", appContext.getPackageName());
        builder.appendQueryParameter("appver", getVersionName(appContext));
        builder.appendQueryParameter("site", buildUserAgent(appContext));
        builder.appendQueryParameter("hwmdl", getDeviceName());

        // Location data is sent only when a usable provider exists. "ll" replaces "z", so the
        // postal code goes out only without a location.
        if (hasLocationProvider) {
            if (location != null) {
                // Send the lat/lng information (required) ...
                builder.appendQueryParameter("ll", BaseRequest.encodeLocation(location));
                if (isLocationFresh()) builder.appendQueryParameter("la", String.valueOf(getLocationAgeMinutes()));
                if (hasLocationAccuracy()) builder.appendQueryParameter("lacc", String.valueOf(getLocationAccuracy()));
            } else {
                // ... otherwise send the postal code if present (maybe is null)
                if (postal != null) builder.appendQueryParameter("z", postal);
            }
        }

        // Zero means no display block, so "db" is omitted.
        String blockId = displayBlockId != 0 ? String.valueOf(displayBlockId) : null;
        if (null != blockId) builder.appendQueryParameter("db", blockId);

        // set the partner module id, if any
        if (null != partnerModuleId) builder.appendQueryParameter("pm", partnerModuleId);

        appendDemographics(appContext, builder);

        appendExtraParams(builder);

        appendSessionId(appContext, builder);

        return builder;
    }

    /**
     * Appends the session id and, when location is used, the location timestamp.
     * @param appContext context of application
     * @param builder object builder for generating new uri
     */
    private void appendSessionId(@NonNull Context appContext, Uri.Builder builder) {
        String lastTimeStamp = String.valueOf(VerveAdSDK.loadLastTimestamp(appContext));
        String sessionId = TextUtils.isEmpty(lastTimeStamp) ? String.valueOf(System.currentTimeMillis()) : lastTimeStamp;
        builder.appendQueryParameter("sid", sessionId);


        // only set the location timestamp when location itself is used
        if (appContext != null && DeviceUtils.hasUsableLocationProvider(appContext) && location != null) {
            // The location time is converted from milliseconds to whole seconds, so 90500 becomes
            // 90.
            builder.appendQueryParameter("loct", String.valueOf(location.getTime() / 1000)); // in seconds
        }
    }

    boolean isLocationOverridden() {
        return locationOverridden;
    }

    ////
    // -   P R I V A T E   S T U F F
    ////


    private void appendDemographics(Context context, Uri.Builder builder) {
        VerveAdSDK sdk = null;

        try {
            // instance() throws when the SDK is not initialized, and then no demographics are
            // sent.
            sdk = VerveAdSDK.instance();
        } catch (Exception ignore) {
            // the SDK was not instantiated, just ignore
        }

        DemographicsProfile userDemographics = null;

        if ( null != sdk ) userDemographics = sdk.getUserDemographicsInternal(context);

        if ( ( null != userDemographics) ) {
            // Age and gender go out only for an adult profile. An age of -1 and the UNKNOWN and
            // OTHER genders are omitted, and the gender is lower-cased with Locale.US.
            if (userDemographics.isAdult()) {
                if ( userDemographics.getAge() != -1 ) {
                    builder.appendQueryParameter("age", String.valueOf(userDemographics.getAge()));
                }

                if ( ( userDemographics.getGender() != VWGender.UNKNOWN && userDemographics.getGender() != VWGender.OTHER ) ) {
                    builder.appendQueryParameter("gender", userDemographics.getGender().toString().toLowerCase(Locale.US));
                }
            }
        }
    }

    private void appendRequiredParam(Uri originalUri, Uri.Builder builder, String key, String value, String error) {
        if ((null == value) || (value.length() == 0)) {
            if (originalUri.getQueryParameter(key) == null) {
                throw new IllegalArgumentException(error);
            }
        } else {
            builder.appendQueryParameter(key, value);
        }
    }

    void appendAdUnit(Uri.Builder builder, String value) {
        builder.appendQueryParameter("adunit", value);
    }

    /**
     * Appends the extra parameters from the extending classes to the provided builder
     *
     * @param builder the builder which holds the query parameters for a particular request
     */
    protected abstract void appendExtraParams(Uri.Builder builder);

    @Override
    public int describeContents() {
        return 0;
    }

    public VerveRequest() {
    }
}
