package com.garrotor.advert.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.advert.AdLog;
import com.garrotor.advert.AdPosition;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Category;
import com.garrotor.advert.R;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.vast.VastUtils;
import com.garrotor.advert.vast.VideoAdRequest;

import java.util.Hashtable;
import java.util.Map;

/**
 * Publisher targeting and video options passed into mediation adapters as a Parcelable.
 */
public class VerveExtras implements Parcelable {

    public static final Parcelable.Creator<VerveExtras> CREATOR = new Parcelable.Creator<VerveExtras>() {
        @Override
        public VerveExtras createFromParcel(Parcel source) {
            return new VerveExtras(source);
        }

        @Override
        public VerveExtras[] newArray(int size) {
            return new VerveExtras[size];
        }
    };

    /**
     * Bundle key under which the DFP helper looks up the parceled extras.
     */
    public static final String EXTRAS_LABEL = "Verve Ad Network";

    private String partnerKeyword;

    private int displayBlockId;

    private String partnerModuleId;

    private String dguid;

    private String deviceIp;

    /**
     * Hashtable rejects nulls, so adding a custom parameter with a null value throws
     * NullPointerException.
     */
    private Hashtable<String, String> customParameters = new Hashtable<>();

    /**
     * UNKNOWN means no position is sent with the request.
     */
    private AdPosition adPosition = AdPosition.UNKNOWN;

    private Category category;

    private String postal;

    private Location location;

    /**
     * Boxed types: null means unset, so no default is forced on the ad.
     */
    private Boolean allowVideoAutoPlay;

    private Boolean audioOnStart;

    private Integer duration;
    private Integer minDuration;
    private Integer maxDuration;

    protected VerveExtras() {}

    public static VerveExtras emptyExtras() {
        return new VerveExtras();
    }

    /**
     * Sets the keyword for querying and retrieving custom campaigns
     *
     * @param adKeyword The keyword for querying and retrieving custom campaigns
     */
    public void setAdKeyword(String adKeyword) {
        partnerKeyword = adKeyword;
    }

    /**
     * Sets the keyword for querying and retrieving custom campaigns
     *
     * @param partnerKeyword to be used when requesting an ad
     * @deprecated Replaced by {@link #setAdKeyword(String)}.
     */
    @Deprecated
    public void setPartnerKeyword(String partnerKeyword) {
        setAdKeyword(partnerKeyword);
    }

    public void setDisplayBlockId(int displayBlockId) {
        this.displayBlockId = displayBlockId;
    }

    public void setPartnerModuleId(String partnerModuleId) {
        this.partnerModuleId = partnerModuleId;
    }

    public void setDguid(String dguid) {
        this.dguid = dguid;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    /**
     * Invalid keys are not stored and the call returns false. The warning is logged only when an
     * SDK context exists.
     */
    public boolean addCustomParameter(String key, String value) {
        if (AdRequest.isValidCustomKey(key)) {
            customParameters.put(key, value);

            return true;
        } else {
            Context context = DeviceUtils.getSdkContext();
            if (context != null) {
                AdLog.logWarning(context.getString(R.string.warning_addCustomParameter, key));
            }

            return false;
        }
    }

    /**
     * Sets the parameter for the position of the ad
     * @param position The proposed position for the ad
     */
    public void setPosition(AdPosition position) {
        adPosition = position;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public void setLocation(Location location) {
        // The value stored, and later returned, is the result of getPrecisedLocation, not the
        // Location passed in.
        this.location = DeviceUtils.getPrecisedLocation(location);
    }

    /**
     * Let the player start immediately.
     *
     * @param auto {@code false} - disable auto play
     *            {@code true} - enable auto play
     */
    public void setAllowAutoPlay(boolean auto) {
        allowVideoAutoPlay = auto;
    }

    /**
     * Whether the video should play audio when started or not
     *
     * @param audioOnStart {@code false} - the video will be muted
     *                     {@code true} - the audio will start on video start
     */
    public void setAllowAudioOnStart(boolean audioOnStart) {
        this.audioOnStart = audioOnStart;
    }

    /**
     * Allows the publisher to specify the exact duration of the video ad it would like to receive.
     *
     * @param duration The playing duration to request.
     */
    public void setDuration(int duration) {
        // Unsupported durations are ignored and the previous value is kept. Min and max are not
        // checked against each other.
        if (VastUtils.isSupportedDuration(duration)) {
            this.duration = duration;
        }
    }

    /**
     * Allows the publisher to specify the minimum duration of the video ad they would like to receive.
     *
     * @param minDuration The minimum playing duration to request.
     */
    public void setMinDuration(int minDuration) {
        if (VastUtils.isSupportedDuration(minDuration)) {
            this.minDuration = minDuration;
        }
    }

    /**
     * Allows the publisher to specify the maximum duration of the video ad they would like to receive.
     *
     * @param maxDuration The maximum playing duration to request.
     */
    public void setMaxDuration(int maxDuration) {
        if (VastUtils.isSupportedDuration(maxDuration)) {
            this.maxDuration = maxDuration;
        }
    }

    public String getPartnerKeyword() {
        return partnerKeyword;
    }

    public int getDisplayBlockId() {
        return displayBlockId;
    }

    public String getPartnerModuleId() {
        return partnerModuleId;
    }

    public String getDguid() {
        return dguid;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public AdPosition getPosition() {
        return adPosition;
    }

    public Category getCategory() {
        return category;
    }

    public String getPostal() {
        return postal;
    }

    public Location getLocation() {
        return location;
    }

    public Boolean getAllowVideoAutoPlay() {
        return allowVideoAutoPlay;
    }

    public Boolean getAudioOnStart() {
        return audioOnStart;
    }

    public AdRequest createAdRequest() {
        AdRequest adRequest = new AdRequest();

        if (category != null) {
            adRequest.setCategory(category);
        }

        // Zero or negative counts as unset.
        if (displayBlockId > 0) {
            adRequest.setDisplayBlockId(displayBlockId);
        }

        if (partnerModuleId != null) {
            adRequest.setPartnerModuleId(partnerModuleId);
        }

        if (dguid != null) {
            adRequest.setDguid(dguid);
        }

        if (deviceIp != null) {
            adRequest.setDeviceIp(deviceIp);
        }

        // Entries go through AdRequest.addCustomParameter, which applies its own rules again.
        if (!customParameters.isEmpty()) {
            for (Map.Entry<String, String> entry : customParameters.entrySet()) {
                adRequest.addCustomParameter(entry.getKey(), entry.getValue());
            }
        }

        if (adPosition != AdPosition.UNKNOWN) {
            adRequest.setPosition(adPosition);
        }

        if (postal != null) {
            adRequest.setPostal(postal);
        }

        if (location != null) {
            adRequest.setLocation(location);
        }

        // Every request built from these extras is flagged as mediated.
        adRequest.setMediated(true);

        return adRequest;
    }

    public VideoAdRequest createVideoRequest() {
        VideoAdRequest videoAdRequest = new VideoAdRequest();

        if (duration != null) {
            videoAdRequest.setDuration(duration);
        }

        if (minDuration != null) {
            videoAdRequest.setMinDuration(minDuration);
        }

        if (maxDuration != null) {
            videoAdRequest.setMaxDuration(maxDuration);
        }

        return videoAdRequest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in exactly the order the Parcel constructor reads them. A new field
        // needs a matching change in both places, at the same position.
        dest.writeInt(displayBlockId);

        dest.writeString(partnerKeyword);
        dest.writeString(partnerModuleId);
        dest.writeString(dguid);
        dest.writeString(deviceIp);

        // Enums are stored as ordinals, with -1 for null, so reader and writer must share the same
        // constant order.
        dest.writeInt(adPosition == null ? -1 : adPosition.ordinal());
        dest.writeString(postal);
        dest.writeParcelable(location, flags);

        dest.writeInt(category != null ? category.ordinal() : -1);

        // writeValue writes a type tag and accepts null, which keeps unset Boolean and Integer
        // fields null after unparceling.
        dest.writeValue(allowVideoAutoPlay);
        dest.writeValue(audioOnStart);

        dest.writeValue(duration);
        dest.writeValue(minDuration);
        dest.writeValue(maxDuration);
        dest.writeSerializable(customParameters);
    }

    protected VerveExtras(Parcel in) {
        displayBlockId = in.readInt();

        partnerKeyword = in.readString();
        partnerModuleId = in.readString();
        dguid = in.readString();
        deviceIp = in.readString();

        int tmpAdPosition = in.readInt();
        // -1 restores null here, not UNKNOWN.
        adPosition = tmpAdPosition == -1 ? null : AdPosition.values()[tmpAdPosition];

        postal = in.readString();

        location = in.readParcelable(Location.class.getClassLoader());

        int tmpCategory = in.readInt();
        category = tmpCategory == -1 ? null : Category.values()[tmpCategory];

        allowVideoAutoPlay = (Boolean) in.readValue(Boolean.class.getClassLoader());
        audioOnStart = (Boolean) in.readValue(Boolean.class.getClassLoader());

        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        minDuration = (Integer) in.readValue(Integer.class.getClassLoader());
        maxDuration = (Integer) in.readValue(Integer.class.getClassLoader());
        // Raw cast: the map's key and value types are not checked on read.
        customParameters = (Hashtable) in.readSerializable();
    }
}
