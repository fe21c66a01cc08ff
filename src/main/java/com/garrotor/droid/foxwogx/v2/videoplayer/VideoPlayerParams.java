/*
 * Parcelable set of stream URL, MIME type, title and subtitle, carried through intents and saved
 * state. The public constructor normalises its input: it strips the query string, decides whether
 * the stream is HLS, and picks a default MIME type from the URL suffix when none is given.
 * getStreamType then classifies the stored stream, while the static detectStreamType classifies
 * any URL by substring alone.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class VideoPlayerParams implements Parcelable
{

	/**
	 * The three MIME types that isHlsContent accepts, compared case-insensitively.
	 */
	public static final String			MIME_HLS_X_MPEGURL	= "application/x-mpegurl";

	public static final String			MIME_HLS_VARIANT	= "video/m3u8-variant";
	
	public static final String          MIME_HLS_APPLE		= "application/vnd.apple.mpegurl";

	/**
	 * getStreamType and detectStreamType each return one of these four values.
	 */
	public static final int				STREAM_TYPE_DASH		= 0;

	public static final int				STREAM_TYPE_SMOOTH	= 1;

	public static final int				STREAM_TYPE_HLS		= 2;

	public static final int				STREAM_TYPE_OTHER	= 3;

	/**
	 * Creator
	 */
	public static final Parcelable.Creator<VideoPlayerParams>	CREATOR	= new Parcelable.Creator<VideoPlayerParams>()
																		{
																			@Override
																			public VideoPlayerParams createFromParcel(Parcel source)
																			{
																				return new VideoPlayerParams(source);
																			}

																			@Override
																			public VideoPlayerParams[] newArray(int size)
																			{
																				return new VideoPlayerParams[size];
																			}
																		};

	/**
	 * Set true by the public constructor; otherwise restored from the parcel.
	 */
	private boolean														ready;

	/** The stream URL */
	private String														url;

	/** MIME type of the stream */
	private String                                                      mimeType;

	/** Title for the video */
	private String														title;

	private String														subtitle;

	private boolean														hls;

	public String getMimeType()
	{
		return mimeType;
	}

	/**
	 * The hls flag wins. Otherwise the substring checks run in order, so a URL containing both
	 * ".mpd" and ".ism" reports DASH.
	 */
	public int getStreamType()
	{
		if (isHls())
		{
			return STREAM_TYPE_HLS;
		}
		else if(url.contains(".mpd"))
		{
			return STREAM_TYPE_DASH;
		}
		else if(url.contains(".ism"))
		{
			return STREAM_TYPE_SMOOTH;
		}
		else
			return STREAM_TYPE_OTHER;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}

	public boolean isReady()
	{
		return ready;
	}

	public boolean isHls()
	{
		return hls;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order is title, subtitle, url, mimeType, then the flags. It must match the
		// read order in the Parcel constructor, or every field shifts.
		dest.writeString(this.title);
		dest.writeString(this.subtitle);
		dest.writeString(this.url);
		dest.writeString(this.mimeType);

		// Both flags are packed into a two-element array, which the Parcel constructor reads back
		// into an array of the same length.
		boolean[] flagsArray = new boolean[] { this.ready, this.hls };
		dest.writeBooleanArray(flagsArray);
	}

	public void setReady(boolean ready)
	{
		this.ready = ready;
	}
	/**
	 * Common initialization
	 * @throws IllegalArgumentException If videoUrl is null
	 */
	public VideoPlayerParams(String title, String videoUrl, String subtitle, String mimeType)
	{
		if (videoUrl == null)
		{
			throw new IllegalArgumentException("invalid videoUrl");
		}

		this.mimeType = mimeType;
		this.title = title;
		this.subtitle = subtitle;

		// Make sure query params are cleaned
		int index = videoUrl.indexOf('?');
		// For example, "clip.m3u8?t=1" has '?' at index 9, so url becomes "clip.m3u8". Because the
		// query is removed first, "a.mp4?x" still matches the ".mp4" suffix below.
		if (index > -1)
		{
			videoUrl = videoUrl.substring(0, index);
		}

		url = videoUrl;
		ready = true;

		// Runs on the stripped URL, so "m3u" appearing only in the query no longer counts.
		hls = isHlsContent(url,mimeType);

        // A default applies only when mimeType is null or empty; a supplied value is kept.
        // "application/x-mpegURL" differs from MIME_HLS_X_MPEGURL only in case, so it still
        // matches isHlsContent. An unknown suffix leaves mimeType as given.
        if (TextUtils.isEmpty(this.mimeType)) {
            if (hls) {
                this.mimeType = "application/x-mpegURL";
            }
            else if(videoUrl.endsWith(".mp4") || videoUrl.endsWith(".m4v")) {
                this.mimeType = "video/mp4";
            }
            else if (videoUrl.endsWith(".3gp") || videoUrl.endsWith(".3gpp")) {
                this.mimeType = "video/3gpp";
            }
            else if(videoUrl.endsWith(".mpd")) {
                this.mimeType = "video/mp4";
            }
            else if(videoUrl.endsWith(".ism")) {
                this.mimeType = "video/mp4";
            }
        }
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	/**
	 * Ignores the MIME type and matches "m3u" anywhere in the string. An empty URL throws
	 * IllegalArgumentException.
	 */
	public static int detectStreamType(String url)
	{
		if (!url.isEmpty()) {
			if (url.contains("m3u")) {
				return VideoPlayerParams.STREAM_TYPE_HLS;
			} else if (url.contains(".mpd")) {
				return VideoPlayerParams.STREAM_TYPE_DASH;
			} else if (url.contains(".ism")) {
				return VideoPlayerParams.STREAM_TYPE_SMOOTH;
			} else
				return VideoPlayerParams.STREAM_TYPE_OTHER;
		}
		else throw new IllegalArgumentException();
	}

	/**
	 * When a MIME type is given it alone decides, so "video/mp4" with a .m3u8 URL is not HLS.
	 */
	private static boolean isHlsContent(@NonNull String url, String mimeType)
	{
        if (!TextUtils.isEmpty(mimeType)) {
            return mimeType.equalsIgnoreCase(VideoPlayerParams.MIME_HLS_X_MPEGURL) || mimeType.equalsIgnoreCase(VideoPlayerParams.MIME_HLS_VARIANT) || mimeType.equalsIgnoreCase(VideoPlayerParams.MIME_HLS_APPLE);
        }
        else {
            return url.contains("m3u");
        }
	}

	/**
	 * Private constructor used by the Parcelable mechanism
	 */
	private VideoPlayerParams(Parcel in)
	{
		title = in.readString();
		subtitle = in.readString();
        url = in.readString();
        mimeType = in.readString();

		// Reads the two flags in the order writeToParcel packed them.
		boolean[] flags = new boolean[2];
		in.readBooleanArray(flags);
		ready = flags[0];
		hls = flags[1];
	}
}
