/*
 * Collects the targeting options of one ad request and turns them into query parameters on the ad
 * server URI. Package-private setters choose the ad kind (listing, inline, splash, interstitial or
 * plain banner) and its size. Public setters carry the device GUID, IP, fill network, extra info,
 * position and custom parameters. buildUri extends the superclass's builder with device and custom
 * values, and appendExtraParams adds the kind, size and position. The whole state also travels
 * through a Parcel, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.garrotor.advert;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.internal.ConnectionHelper;
import com.garrotor.advert.internal.DeviceUtils;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * AdRequest is class for holding ad targeting data which may be used while loading ads.
 */
public final class AdRequest extends VerveRequest {
    /**
     * Query names reserved by the request: it covers every name this class writes itself (size,
     * iframe, dguid, ip, ei, pos, debug, net) plus lat, long, zip, ua, model and cturl.
     */
    static final List<String> RESERVED_KEYS = Arrays.asList("size", "iframe", "dguid", "ip", "ei", "pos", "debug", "net",
            "lat", "long", "zip", "ua", "model", "cturl");

    /**
     * Only one ad kind is sent per request: appendExtraParams checks listing first, then inline,
     * splash and interstitial, so a later flag is ignored when an earlier one is set.
     */
    private boolean inline = false;
    private boolean listing = false;
    private boolean mediated;

    private String dguid;
    private String deviceIp;
    private String adFillNetwork;
    private boolean splash = false;
    private boolean interstitial = false;
    private boolean debug = false;
    private String clickTrackingUrl;

    /**
     * Starts empty so buildUri can iterate it without a null check; extraInfoParams, by contrast,
     * stays null until set.
     */
    private Hashtable<String, String> customParams = new Hashtable<>();
    private Hashtable<String, String> extraInfoParams;

    /**
     * The defaults describe a plain banner: appendExtraParams omits size for BANNER, and the PHONE
     * fullscreen size selects the inter ad unit.
     */
    private AdSize adSize = AdSize.BANNER;
    private FullscreenAdSize fullscreenAdSize = FullscreenAdSize.PHONE;

    /**
     * While this is UNKNOWN, no pos parameter is sent on the splash, interstitial or banner path.
     */
    private AdPosition position = AdPosition.UNKNOWN;

    /**
     * Matches the int against four ordinals one by one; any other value, e.g. -1 or an ordinal
     * past the end, yields UNKNOWN instead of throwing.
     */
    public static AdPosition adPositionFromInt(int position) {
        if (AdPosition.BOTTOM.ordinal() == position)
            return AdPosition.BOTTOM;
        if (AdPosition.INLINE.ordinal() == position)
            return AdPosition.INLINE;
        if (AdPosition.TOP.ordinal() == position)
            return AdPosition.TOP;
        if (AdPosition.LISTING.ordinal() == position)
            return AdPosition.LISTING;
        return AdPosition.UNKNOWN;
    }

    void setListing(boolean listing) {
        this.listing = listing;
    }

    void setInline(boolean inline) {
        this.inline = inline;
    }

    boolean isListing() {
        return listing;
    }

    @Override
    boolean isLocationOverridden() {
        return locationOverridden;
    }

    boolean isInline() {
        return inline;
    }

    void setSplash(boolean splash) {
        this.splash = splash;
    }

    void setInterstitial(boolean interstitial) {
        this.interstitial = interstitial;
    }

    void setAdSize(AdSize size) {
        adSize = size;
    }

    void setFullscreenAdSize(FullscreenAdSize size) {
        fullscreenAdSize = size;
    }

    boolean isSplash() {
        return splash;
    }

    boolean isInterstitial() {
        return interstitial;
    }

    boolean isDebug() {
        return debug;
    }

    @Override
    protected Uri.Builder buildUri(String hostName, @Nullable String appName, ConnectionHelper.ConnectionParams connectionParams, @NonNull Context context) throws Exception {
        // The superclass builder comes first, so the parameters below follow whatever it has
        // already appended.
        Uri.Builder builder = super.buildUri(hostName, appName, connectionParams, context);
        builder.appendQueryParameter("iframe", "false");
        if (!TextUtils.isEmpty(adFillNetwork)) {
            builder.appendQueryParameter("net", adFillNetwork);
        }
        // Unlike adFillNetwork, which is skipped when empty, an empty GUID string is still sent;
        // only null skips it.
        if (dguid != null) {
            builder.appendQueryParameter("dguid", dguid);
        }
        // The IP is sent only when it was set and DeviceUtils reports a usable location provider
        // for this context.
        boolean isIpEnabled = DeviceUtils.hasUsableLocationProvider(context);
        if (deviceIp != null && isIpEnabled) {
            builder.appendQueryParameter("ip", deviceIp);
        }
        // Joins the extra info pairs as key=value; and then drops the trailing semicolon: {a=1,
        // b=2} builds "a=1;b=2;" and is sent as ei=a=1;b=2, in the Hashtable's iteration order.
        StringBuilder extraParamBuilder = new StringBuilder("");
        if (extraInfoParams != null) {
            for (Map.Entry<String, String> entry : extraInfoParams.entrySet()) {
                extraParamBuilder.append(String.format("%s=%s;", entry.getKey(), entry.getValue()));
            }
        }
        if (extraParamBuilder.length() > 0) {
            String paramString = extraParamBuilder.toString();
            builder.appendQueryParameter("ei", paramString.substring(0, paramString.length() - 1));
        }
        if (isDebug()) {
            builder.appendQueryParameter("debug", "true");
        }

        // Custom pairs go last, and appendQueryParameter adds rather than replaces, so a custom
        // key equal to a name already written appears twice in the URI.
        if (!customParams.isEmpty()) {
            for (Map.Entry<String, String> entry : customParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    @Override
    protected void appendExtraParams(Uri.Builder builder) {
        // cc is sent with the value 2 on every request that reaches this method.
        builder.appendQueryParameter("cc", "2");

        boolean shouldIncludePosition = false;
        // Listing and inline ads fix pos to their own name and always send size from adSize, even
        // for BANNER; the position field is ignored on this path.
        if (isListing()) {
            builder.appendQueryParameter("pos", AdPosition.LISTING.getName());
            builder.appendQueryParameter("size", adSize.getAdRequestValue());
        } else if (isInline()) {
            builder.appendQueryParameter("pos", AdPosition.INLINE.getName());
            builder.appendQueryParameter("size", adSize.getAdRequestValue());
        } else {
            // Splash uses the splash ad unit, while interstitial uses inter for PHONE and tinter
            // for any other size, e.g. TABLET gives unit tinter and size 703x1024.
            if (isSplash()) {
                appendAdUnit(builder, "splash");
                builder.appendQueryParameter("size", fullscreenAdSize.getAdRequestValue());
            } else if (isInterstitial()) {
                appendAdUnit(builder, fullscreenAdSize == FullscreenAdSize.PHONE ? "inter" : "tinter");
                builder.appendQueryParameter("size", fullscreenAdSize.getAdRequestValue());
            } else {
                // A plain banner sends size only when it is not BANNER, so a default banner
                // request carries no size parameter.
                if (adSize != AdSize.BANNER) {
                    builder.appendQueryParameter("size", adSize.getAdRequestValue());
                }
            }
            shouldIncludePosition = true;
        }
        // Position reaches the URI only on the splash, interstitial and banner path, and only when
        // it is not UNKNOWN.
        if (shouldIncludePosition && position != AdPosition.UNKNOWN) {
            builder.appendQueryParameter("pos", position.getName());
        }
    }

    /**
     * @return Returns ad fill network set with {@link #setAdFillNetwork(String)} or
     * null if no networks were set.
     */
    public String getAdFillNetwork() {
        return adFillNetwork;
    }

    /**
     * @return Returns device IP address set with {@link #setDeviceIp(String)} or null if no ip address was set.
     */
    public String getDeviceIp() {
        return deviceIp;
    }

    /**
     * @return Returns device GUID set with {@link #setDguid(String)} or null if no GUID was set.
     */
    public String getDguid() {
        return dguid;
    }

    /**
     * @return Returns table containing custom parameters previously set with
     * {@link #setExtraInfoParams(Hashtable)}.
     * If no extra parameters were set, this method returns null.
     */
    public Hashtable<String, String> getExtraInfoParams() {
        return extraInfoParams;
    }

    /**
     * @return Returns position set with {@link #setPosition(AdPosition)} or
     * {@link AdPosition#UNKNOWN UNKNOWN} if position was not set.
     */
    public AdPosition getPosition() {
        return position;
    }

    boolean isMediated() {
        return mediated;
    }

    /**
     * Sets ad fill networks to be sent with this AdRequest.
     *
     * @param networks Ad fill networks
     */
    public void setAdFillNetwork(String networks) {
        adFillNetwork = networks;
    }

    /**
     * Sets device ip address for this AdRequest.
     */
    public void setDeviceIp(String ip) {
        deviceIp = ip;
    }

    /**
     * Sets device GUID for this AdRequest.
     *
     * @param guid Device GUID
     */
    public void setDguid(String guid) {
        dguid = guid;
    }

    /**
     * Associates table of custom parameters with this AdRequest. Custom parameters are standard
     * key-value pairs of <b>String, String</b> types.
     */
    public void setExtraInfoParams(Hashtable<String, String> extraInfoParams) {
        // Stores the caller's table itself, so later changes to it show up in the next built URI;
        // null removes the ei parameter.
        this.extraInfoParams = extraInfoParams;
    }

    public void setMediated(boolean mediated) {
        this.mediated = mediated;
    }

    /**
     * Sets ad position.
     */
    public void setPosition(AdPosition position) {
        this.position = position;
    }

    /**
     * Returns false and leaves the table unchanged when the key fails the VerveRequest check; a
     * repeated key replaces its earlier value, and a null value makes Hashtable.put throw
     * NullPointerException.
     */
    public boolean addCustomParameter(String key, String value) {
        if (isValidCustomKey(key)) {
            customParams.put(key, value);
            return true;
        }
        return false;
    }

    public static boolean isValidCustomKey(String key) {
        return VerveRequest.isValidCustomKey(key);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them after the superclass part;
     * booleans come back from single bytes and each enum from its ordinal, with -1 restoring null.
     */
    protected AdRequest(Parcel in) {
        super(in);
        inline = in.readByte() != 0;
        listing = in.readByte() != 0;
        splash = in.readByte() != 0;
        interstitial = in.readByte() != 0;
        debug = in.readByte() != 0;
        dguid = in.readString();
        deviceIp = in.readString();
        clickTrackingUrl = in.readString();
        adFillNetwork = in.readString();
        // The raw casts rely on writeToParcel having written Hashtable instances in these two
        // slots.
        customParams = (Hashtable) in.readSerializable();
        extraInfoParams = (Hashtable) in.readSerializable();

        int adSizeOrdinal = in.readInt();
        adSize = adSizeOrdinal == -1 ? null : AdSize.values()[adSizeOrdinal];

        int fullsizeOrdinal = in.readInt();
        fullscreenAdSize = fullsizeOrdinal == -1 ? null : FullscreenAdSize.values()[fullsizeOrdinal];

        int positionOrdinal = in.readInt();
        position = positionOrdinal == -1 ? null : AdPosition.values()[positionOrdinal];

        // mediated is written last, so it must stay last in both this constructor and
        // writeToParcel.
        mediated = in.readByte() != 0;
    }

    public AdRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first, matching the super(in) call that starts the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeByte(inline ? (byte) 1 : 0);
        dest.writeByte(listing ? (byte) 1 : 0);
        dest.writeByte(splash ? (byte) 1 : 0);
        dest.writeByte(interstitial ? (byte) 1 : 0);
        dest.writeByte(debug ? (byte) 1 : 0);
        dest.writeString(dguid);
        dest.writeString(deviceIp);
        dest.writeString(clickTrackingUrl);
        dest.writeString(adFillNetwork);
        dest.writeSerializable(customParams);
        dest.writeSerializable(extraInfoParams);
        // Enums are stored as ordinals, so reordering the AdSize, FullscreenAdSize or AdPosition
        // constants changes what an existing Parcel decodes to.
        dest.writeInt(adSize == null ? -1 : adSize.ordinal());
        dest.writeInt(fullscreenAdSize == null ? -1 : fullscreenAdSize.ordinal());
        dest.writeInt(position != null ? position.ordinal() : -1);
        dest.writeByte(mediated ? (byte) 1 : 0);
    }

    /**
     * Required by Parcelable; each request is rebuilt through the Parcel constructor.
     */
    public static final Parcelable.Creator<AdRequest> CREATOR = new Parcelable.Creator<AdRequest>() {
        @Override
        public AdRequest createFromParcel(Parcel in) {
            return new AdRequest(in);
        }

        @Override
        public AdRequest[] newArray(int size) {
            return new AdRequest[size];
        }
    };
}
