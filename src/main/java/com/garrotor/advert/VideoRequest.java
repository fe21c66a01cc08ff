/*
 * Adds video parameters to the request URI built by VerveRequest and carries them through a
 * Parcel. buildUri appends the optional durations and mime types only when they are set. It always
 * appends delivery type, skip, placement, auto-play and audio flags. appendExtraParams adds the cc
 * version and the "vastlinear" ad unit. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.garrotor.advert;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.internal.ConnectionHelper;
import com.garrotor.advert.vast.VastParsers;
import com.garrotor.advert.vast.VastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for building video requests
 * 
 */
@SuppressWarnings({ "MismatchedReadAndWriteOfArray", "WeakerAccess" })
public abstract class VideoRequest extends VerveRequest {

    // Names of the nine query parameters that buildUri can append.
    static final List<String> queryParamNames = Arrays.asList("duration", "minDuration", "maxDuration", "videoMime", "deliveryType", "skip", "autoPlay", "audioOnStart", "videoPlacement");

    // Null means unset, and an unset duration is not sent; writeValue and readValue keep null
    // across parceling.
    protected Integer duration;
    protected Integer minDuration;
    protected Integer maxDuration;
    // Each entry becomes its own videoMime parameter, so a list of two mime types sends the key
    // twice; a null or empty list sends none.
    protected List<Integer> videoMimes;
    protected int deliveryType;
    protected boolean skip;
    protected boolean autoPlay;
    protected boolean audioOnStart;
    // Default 4; it is sent as the name from VastParsers.PlacementType.placementName.
    @IntRange(from = 0, to = 4)
    private int videoPlacement;
    // The range allows only 2, so cc is always the version string for 2.
    @IntRange(from = 2, to = 2)
    private int ccPolicy;

    public VideoRequest() {
        super();

        // Defaults: delivery type 1, auto-play on, audio off, placement 4; skip stays false.
        deliveryType = 1;
        autoPlay = true; // default
        audioOnStart = false;
        videoPlacement = 4;
        ccPolicy = 2;
    }

    @Override
    protected void appendExtraParams(Uri.Builder builder) {
        builder.appendQueryParameter("cc", VastParsers.VastVersion.toVersionString(ccPolicy));
        appendAdUnit(builder, "vastlinear");
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    protected Uri.Builder buildUri(String host, @Nullable String adUnit, ConnectionHelper.ConnectionParams params, @NonNull Context ctx) throws Exception {

        Uri.Builder builder = super.buildUri(host, adUnit, params, ctx);

        if (duration != null) {
            builder.appendQueryParameter("duration", String.valueOf(duration));
        }

        if (minDuration != null) {
            builder.appendQueryParameter("minDuration", String.valueOf(minDuration));
        }

        if (maxDuration != null) {
            builder.appendQueryParameter("maxDuration", String.valueOf(maxDuration));
        }

        if (videoMimes != null) {
            for (Integer videoMime : videoMimes) {
                builder.appendQueryParameter("videoMime", VastParsers.MimeTypes.formatMimeType(videoMime));
            }
        }

        builder.appendQueryParameter("deliveryType", VastParsers.DeliveryParser.deliveryName(deliveryType));

        builder.appendQueryParameter("skip", String.valueOf(skip));
        builder.appendQueryParameter("videoPlacement", VastParsers.PlacementType.placementName(videoPlacement));
        builder.appendQueryParameter("autoPlay", String.valueOf(autoPlay));
        builder.appendQueryParameter("audioOnStart", String.valueOf(audioOnStart));
        return builder;
    }

    // Values that VastUtils.isSupportedDuration rejects are dropped without notice, keeping the
    // previous value or null.
    public void setDuration(int seconds) {
        if (VastUtils.isSupportedDuration(seconds))
            this.duration = seconds;
    }

    public void setMaxDuration(int seconds) {
        if (VastUtils.isSupportedDuration(seconds))
            this.maxDuration = seconds;
    }

    public void setMinDuration(int seconds) {
        if (VastUtils.isSupportedDuration(seconds))
            this.minDuration = seconds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This order must match the reads in VideoRequest(Parcel); each boolean goes out as one
        // byte, 1 or 0.
        dest.writeValue(duration);
        dest.writeValue(minDuration);
        dest.writeValue(maxDuration);
        dest.writeList(videoMimes);
        dest.writeInt(deliveryType);
        dest.writeByte(skip ? (byte) 1 : (byte) 0);
        dest.writeByte(autoPlay ? (byte) 1 : (byte) 0);
        dest.writeByte(audioOnStart ? (byte) 1 : (byte) 0);
        dest.writeInt(videoPlacement);
        dest.writeInt(ccPolicy);
    }

    protected VideoRequest(Parcel in) {
        super(in);

        deliveryType = 1;
        autoPlay = true; // default
        audioOnStart = false;
        videoPlacement = 4;
        ccPolicy = 2;

        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        minDuration = (Integer) in.readValue(Integer.class.getClassLoader());
        maxDuration = (Integer) in.readValue(Integer.class.getClassLoader());
        // A fresh list is created for readList to fill, so videoMimes is non-null after
        // unparcelling.
        videoMimes = new ArrayList<>();
        in.readList(videoMimes, Integer.class.getClassLoader());
        deliveryType = in.readInt();
        // Any nonzero byte reads back as true.
        skip = in.readByte() != 0;
        autoPlay = in.readByte() != 0;
        audioOnStart = in.readByte() != 0;
        videoPlacement = in.readInt();
        ccPolicy = in.readInt();
    }
}
