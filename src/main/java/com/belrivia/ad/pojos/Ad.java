/*
 * Carries one loaded ad: markup, creative tag, copy, VAST data and the hosted flag set by the
 * loaders, plus id, SDK type, bridge URL, assets and payload. Being Parcelable it can be passed in
 * Android Bundles and Intents; the Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package com.belrivia.ad.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Ad implements Parcelable {

    /**
     * JsonAdLoader stores the whole JSON response text here.
     */
    private String adId;
    private String sdkType;

    private String creativeTag;
    private String bridgeUrl;
    private String html;
    private ArrayList<String> assets;
    private Copy copy;
    private Payload payload;
    private VastAd vast;

    private boolean hosted;

    public Ad() {
    }

    /**
     * Rebuilds an Ad from a Parcel written by writeToParcel; reading in any other order would
     * misassign every later field.
     */
    protected Ad(Parcel in) {
        adId = in.readString();
        sdkType = in.readString();
        creativeTag = in.readString();
        bridgeUrl = in.readString();
        html = in.readString();
        // A leading flag byte distinguishes a null list (0x00) from a present one (0x01), so null
        // survives the round trip instead of becoming an empty list.
        byte tmpAssets = in.readByte();
        if (tmpAssets == 0x01) {
            assets = new ArrayList<String>();
            in.readList(assets, String.class.getClassLoader());
        } else {
            assets = null;
        }
        // readValue returns objects stored with writeValue, using each class loader to find the
        // stored type.
        copy = (Copy) in.readValue(Copy.class.getClassLoader());
        payload = (Payload) in.readValue(Payload.class.getClassLoader());
        vast = (VastAd) in.readValue(VastAd.class.getClassLoader());
        // Any non-zero byte reads as true; writeToParcel only writes 0x01 or 0x00.
        hosted = in.readByte() != 0x00;
    }


    /**
     * Required by Parcelable: Android uses it to create Ad instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    public String getAdId() {
        return adId;
    }

    public ArrayList<String> getAssets() {
        return assets;
    }

    public String getBridgeUrl() {
        return bridgeUrl;
    }

    public void setBridgeUrl(String bridgeUrl) {
        this.bridgeUrl = bridgeUrl;
    }

    public Copy getCopy() {
        return copy;
    }

    public void setCreativeTag(String creativeTag) {
        this.creativeTag = creativeTag;
    }

    public String getCreativeTag() {
        return creativeTag;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getHtml() {
        return html;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setAssets(ArrayList<String> assets) {
        this.assets = assets;
    }

    public void setCopy(Copy copy) {
        this.copy = copy;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public Payload getPayload() {
        return payload;
    }

    public VastAd getVast() {
        return vast;
    }

    public void setVast(VastAd vastAd) {
        this.vast = vastAd;
    }

    public boolean isHosted() {
        return hosted;
    }

    public void setHosted(boolean hosted) {
        this.hosted = hosted;
    }

    @Override
    public String toString() {
        // adId is left out of this text.
        return "Ad{" +
                ", sdkType='" + sdkType + '\'' +
                ", creative_tag='" + creativeTag + '\'' +
                ", bridge_url='" + bridgeUrl + '\'' +
                ", html='" + html + '\'' +
                ", assets=" + assets +
                ", copy=" + copy +
                ", payload=" + payload +
                ", vast=" + vast +
                ", hosted=" + hosted +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adId);
        dest.writeString(sdkType);
        dest.writeString(creativeTag);
        dest.writeString(bridgeUrl);
        dest.writeString(html);
        // Writes the flag byte the Parcel constructor expects before the optional list.
        if (assets == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(assets);
        }
        dest.writeValue(copy);
        dest.writeValue(payload);
        // VastAd is Serializable, so writeValue stores it in serialized form together with its
        // item lists.
        dest.writeValue(vast);
        dest.writeByte((byte) (hosted ? 0x01 : 0x00));
    }
}
