/*
 * Turns a parsed VAST element into a playable VideoAd and checks ad durations. buildVideoAd copies
 * impressions, error and tracking urls from the element, finds its first Linear through
 * findLinear, and for a non-wrapper calls selectMediaFile. That method filters the linear's media
 * files by delivery, api framework, screen size, mime type and the bitrate limit for the current
 * network, then keeps the highest bitrate. The config from SdkLoader drives the filters, the
 * network categories and the supported durations, and requestAd hands the request to a
 * VideoAdLoader.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.AdLog;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.NetworkTypeConfig;
import com.garrotor.advert.config.VideoBitrateConfig;
import com.garrotor.advert.config.VideoMediaConfig;
import com.garrotor.advert.internal.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Various VAST utilities
 */
public class VastUtils {

	/**
	 * Get first {@link Linear} among VAST creatives 
	 * @param ve top element to search in
	 * @param checkFiles whether to check media files
	 * @return first found {@link Linear} among creatives
	 */
	@Nullable
	@WorkerThread
	static Linear findLinear(VastElement ve, boolean checkFiles) {
		// Returns the first creative's Linear in list order; with checkFiles it skips linears
		// whose media file list is null or empty, and null means no creative qualified or the list
		// is missing.
		List<AdCreativeHolder> creatives = ve.getCreatives();
		if (creatives != null) {
			for (AdCreativeHolder c : creatives) {
				Linear linear = c.getLinear();
				if (linear != null) {
					if (checkFiles) {
						if (linear.getMediaFiles() != null && !linear.getMediaFiles().isEmpty()) {
							return linear;
						}
					} else {
						return linear;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Commas go between items only: [a, b, c] gives "a,b,c" and an empty list gives an empty
	 * string.
	 */
	public static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			sb.append(list.get(i));
			if (i < size - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Create {@link VideoAd} object from {@link VastElement} 
	 * @param ctx context
	 * @param vastAd {@link VideoAd} object to add data to (if null will instantiate)
	 * @param ve {@link VastElement} to create {@link VideoAd} from
	 * @return filled {@link VideoAd} object
	 */
	@NonNull
	@WorkerThread
	static VideoAd buildVideoAd(@NonNull Context ctx, @Nullable VideoAd vastAd, @NonNull VastElement ve) {
		VideoAd videoAd;
		// Passing an existing VideoAd adds this element's urls to it, so data from successive
		// elements builds up in one object.
		if (vastAd == null) {
			videoAd = new VideoAd();
		} else {
			videoAd = vastAd;
		}

		videoAd.addImpressions(ve.getImpressions());
		videoAd.addErrorUrl(ve.getErrorUrl());

		// Wrappers are searched without the media-file check because only their tracking data is
		// copied, while an inline element needs a linear that has files.
		Linear linear = findLinear(ve, !ve.isWrapper());
		if (linear != null) {
			videoAd.addViewableUrls(ve.getExtensions());
			videoAd.addClickTrackings(linear.getVideoClicks());
			videoAd.addTrackings(linear.getTrackingEvents());
			videoAd.addAdId(ve.getId());

			// Only an inline element sets the linear and a media file; if no file qualifies, any
			// media file already set stays.
			if (!ve.isWrapper()) {
				videoAd.setLinear(linear);
				MediaFile mf = selectMediaFile(ctx, videoAd);
				if (mf != null) {
					videoAd.setMediaFile(mf);
				}
			}
		}
		return videoAd;
	}

	/**
	 * A configured max bitrate of 0 means no bitrate limit.
	 */
	private static final int MEDIA_FILE_NO_BITRATE_CONSTRAINT = 0;

	/** Orders media files by max bitrate, then by pixel area */
	private static final class MediaFileComparator implements Comparator<MediaFile> {
		public int compareFiles(MediaFile file1, MediaFile file2) {
			// Bitrate decides first and pixel area only on a tie, with the sign of the difference
			// giving the order.
			return file1.getMaxBitrate() == file2.getMaxBitrate() ?
					file1.getWidth() * file1.getHeight() - file2.getWidth() * file2.getHeight() :
					file1.getMaxBitrate() - file2.getMaxBitrate();
		}

		@Override
		public int compare(MediaFile file1, MediaFile file2) {
			return compareFiles(file1, file2);
		}
	}

	@Nullable
	@WorkerThread
	static MediaFile selectMediaFile(@NonNull Context ctx, @NonNull VideoAd videoAd) {
		final AdConfig config = SdkLoader.loadConfig();
		final Linear linear = videoAd.getLinear();
		// The linear must be set before this call, since it is read without a null check.
		if (linear.getMediaFiles() == null || linear.getMediaFiles().isEmpty()) {
			// no media files
			return null;
		} else {
			// The copy holds the same MediaFile objects, so the scaling below also changes them in
			// the linear; removals go to the copy while the loop walks the linear's own list,
			// which is never modified.
			final ArrayList<MediaFile> compatibleFiles = new ArrayList<>(linear.getMediaFiles());
			int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
			int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
			boolean isLandscape = screenWidth > screenHeight;
			for (MediaFile mf : compatibleFiles) {
				if (mf.isScalable()) {
					int fileWidth = mf.getWidth();
					int fileHeight = mf.getHeight();
					// Scalable files with a side under 30 px are scaled to the screen keeping
					// their ratio, e.g. 16x9 on a 1920x1080 landscape screen becomes 1920x1080,
					// computed as 9 * 1920 / 16 = 1080.
					if (fileWidth > 0 && fileHeight > 0 && (fileWidth < 30 || fileHeight < 30)) { // stretch undersized scalable files to the screen
						if (isLandscape) {
							mf.setWidth(screenWidth);
							mf.setHeight(fileHeight * screenWidth / fileWidth);
						} else {
							mf.setHeight(screenHeight);
							mf.setWidth(fileWidth * screenHeight / fileHeight);
						}
					}
				}
			}
			for (MediaFile mf : linear.getMediaFiles()) {
				if (mf.getDelivery() != 1) {
					compatibleFiles.remove(mf);
					continue;
				}

				if (!TextUtils.isEmpty(mf.getApiFramework())) {
					compatibleFiles.remove(mf);
					continue;
				}

				// Non-scalable files taller or wider than the screen are dropped.
				if (!mf.isScalable() && (mf.getHeight() > screenHeight || mf.getWidth() > screenWidth)) {
					compatibleFiles.remove(mf);
					continue;
				}

				// Code 1 uses the wifi limits and codes 2 and -1 the cellular limits; any other
				// code ends the selection with null without firing the error event.
				final int connectionType = DeviceUtils.getNetworkTypeCode(ctx);
				boolean mime_is_supported;
				int max_bitrate;
				boolean file_size_rule_fails;
				switch (connectionType) {
					case 1:
						final VideoMediaConfig wifiConfig = config.getVideoWifiConfig();
						final List<String> supportedMediaTypes = wifiConfig.getSupportedMediaTypes();
						max_bitrate = wifiConfig.getMaxBitrate();

						mime_is_supported = false;
						for (String mime : supportedMediaTypes) {
							if (mf.getMimeType().equalsIgnoreCase(mime)) {
								mime_is_supported = true;
							}
						}

						// A file fails when its mime type matches no configured type, ignoring
						// case, or when a non-zero limit is set and its max bitrate is above it.
						file_size_rule_fails = !mime_is_supported
								|| (VastUtils.MEDIA_FILE_NO_BITRATE_CONSTRAINT != max_bitrate && mf.getMaxBitrate() > max_bitrate);

						if (file_size_rule_fails) {
							compatibleFiles.remove(mf);
						}
						break;
					case 2:
					case -1:
						final VideoBitrateConfig mobileConfig = config.getVideoCellularConfig();
						final List<String> supportedMediaTypes4Mobile = mobileConfig.getSupportedMediaTypes();
						int max_bitrate4Mobile;
						// The radio category picks the cellular limit: an unmatched radio type
						// (-1) gets the 3g limit and a 5g match has no limit.
						switch(getConnectionCategory(ctx)) {
							case -1:
								max_bitrate4Mobile = mobileConfig.getMaxBitrate3g();
								break;
							case 1:
								max_bitrate4Mobile = mobileConfig.getMaxBitrate2g();
								break;
							case 0:
								max_bitrate4Mobile = mobileConfig.getMaxBitrateSlow2g();
								break;
							case 3:
								max_bitrate4Mobile = mobileConfig.getMaxBitrate3g();
								break;
							case 2:
								max_bitrate4Mobile = mobileConfig.getMaxBitrateSlow3g();
								break;
							case 4:
								max_bitrate4Mobile = mobileConfig.getMaxBitrate4g();
								break;
							case 5:
								max_bitrate4Mobile = MEDIA_FILE_NO_BITRATE_CONSTRAINT;
								break;
							default:
								return null;
						}

						mime_is_supported = false;
						for (String mime : supportedMediaTypes4Mobile) {
							if (mf.getMimeType().equalsIgnoreCase(mime)) {
								mime_is_supported = true;
							}
						}

						file_size_rule_fails = !mime_is_supported
								|| (MEDIA_FILE_NO_BITRATE_CONSTRAINT != max_bitrate4Mobile && mf.getMaxBitrate() > max_bitrate4Mobile);

						if (file_size_rule_fails) {
							compatibleFiles.remove(mf);
						}
						break;
					default:
						return null;
				}
			}
			if (!compatibleFiles.isEmpty()) {
				// Sorting ascending and taking the last element gives the highest bitrate, then
				// the largest area: among bitrates 800, 1200 and 1200 with areas 2 and 3
				// megapixels for the two 1200s, the 1200 file with 3 megapixels wins.
				Collections.sort(compatibleFiles, new MediaFileComparator());
				return compatibleFiles.get(compatibleFiles.size() - 1);
			} else {
				// When every file is filtered out, event code 403 is fired for the ad and null is
				// returned.
				TrackingUrlFirer.fireAdEvent(videoAd, 403);
			}
		}
		return null;
	}

	private static int getConnectionCategory(@NonNull Context ctx) {
		// Checks the config lists in the order slow 2g, 2g, slow 3g, 3g, 4g, 5g against the radio
		// type's label and returns 0 to 5 for the first list that contains it, so a label in two
		// lists gets the earlier one; -1 means no list matched.
		final NetworkTypeConfig config = SdkLoader.loadConfig().getCellularNetworkConfig();
		DeviceUtils.RadioNetworkType radioNetworkType = DeviceUtils.getRadioNetworkType(ctx);
		if (config.getSlow2gTypes() != null && config.getSlow2gTypes().contains(radioNetworkType.getLabel())) {
			return 0;
		} else if (config.get2gTypes() != null && config.get2gTypes().contains(radioNetworkType.getLabel())) {
			return 1;
		} else if (config.getSlow3gTypes() != null && config.getSlow3gTypes().contains(radioNetworkType.getLabel())) {
			return 2;
		} else if (config.get3gTypes() != null && config.get3gTypes().contains(radioNetworkType.getLabel())) {
			return 3;
		} else if (config.get4gTypes() != null && config.get4gTypes().contains(radioNetworkType.getLabel())) {
			return 4;
		} else if (config.get5gTypes() != null && config.get5gTypes().contains(radioNetworkType.getLabel())) {
			return 5;
		} else {
			return -1;
		}
	}

    public static void requestAd(@NonNull Context context, @NonNull VideoAdRequest videoAdRequest, @Nullable String url,
                                 @Nullable Boolean autoPlay, @Nullable Boolean audioOnStart,
                                 @NonNull AdRequestListener listener) {
        // Each call builds a new VideoAdLoader.
        new VideoAdLoader().requestAd(context, videoAdRequest, url, autoPlay, audioOnStart, listener);
    }

	/**
	 * Format duration for player
	 * @param duration duration of video track in millis
	 * @return HH:MM:ss.mmm string
	 */
	static String formatDuration(long duration) {
		int MILLISECS_PER_MINUTE = 1000 * 60;
		int MILLISECS_PER_HOUR = 1000 * 60 * 60;

		// Example: 3723456 ms gives 1 hour, 62 - 60 = 2 minutes, 3723 % 60 = 3 seconds and 456 ms,
		// formatted as "01:02:03.456".
		int hours = (int)duration / MILLISECS_PER_HOUR;
		int minutes = (int)(duration / MILLISECS_PER_MINUTE - hours*60);
		int seconds = (int)(duration / 1000) % 60;
		int millis = (int)(duration % 1000);

		return String.format(Locale.US, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
	}

	public static boolean isSupportedDuration(int duration) {
		// Checks against the SDK context, so the result is false when that context is null.
		return checkDuration(DeviceUtils.getSdkContext(), duration);
	}

	public static boolean checkDuration(@Nullable Context ctx, int duration) {
		// A null context or a duration not in the configured list gives false and logs a warning.
		boolean isSupported = ctx != null && SdkLoader.loadConfig().getVastRequestConfig().getSupportedDurations().contains(duration);
		if (!isSupported) {
			AdLog.logWarning("The provided duration \"" + duration + "\" is not supported by the Ad SDK.");
		}
		return isSupported;
	}
}
