// Stand-in for com.google.android.gms.cast.RemoteMediaPlayer (Play services Cast, not served): the
// media channel to a receiver. With no device nothing is ever loaded; requests fail as not connected.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private OnStatusUpdatedListener statusListener;

    public interface MediaChannelResult extends Result {
    }

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }

    public interface OnPreloadStatusUpdatedListener {
        void onPreloadStatusUpdated();
    }

    public interface OnQueueStatusUpdatedListener {
        void onQueueStatusUpdated();
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
    }

    public void setOnPreloadStatusUpdatedListener(OnPreloadStatusUpdatedListener listener) {
    }

    public void setOnQueueStatusUpdatedListener(OnQueueStatusUpdatedListener listener) {
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public long getApproximateStreamPosition() {
        return 0;
    }

    public long getStreamDuration() {
        return 0;
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo info, boolean autoplay, long playPosition) {
        return failed();
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return failed();
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return failed();
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position, int resumeState) {
        return failed();
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        return failed();
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        if (statusListener != null) {
            statusListener.onStatusUpdated();
        }
    }

    private static PendingResult<MediaChannelResult> failed() {
        return PendingResults.immediatePendingResult((MediaChannelResult) new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return Cast.NOT_CONNECTED;
            }
        });
    }
}
