/*
 * Follows the volume of one audio stream and reports it as a fraction of that stream's maximum.
 * registerObserver replaces any earlier observer and listens to every system settings change; the
 * observer compares the stream volume with the last one seen and calls the listener only when it
 * differs. getNormalizedVolume reads the value once and turns any failure or negative result into
 * a VolumeException.
 */
package com.garrotor.advert.internal;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

class VolumeMonitor {

    private VolumeObserver observer;

    static interface VolumeListener{
        void onVolumeChanged(int changedType, float newVolumeValue);
    }

    public void registerObserver(Context context, int streamType, @NonNull VolumeListener listener) {
        // Unregistering first keeps a second call from leaving the old observer attached.
        unregisterObserver(context);

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            // The no-argument Handler binds to the calling thread's Looper, so registration needs
            // a thread with one, and onChange runs on that thread.
            Handler handler = new Handler();
            observer = new VolumeObserver(handler, audio, streamType, listener);
            // Descendant URIs are included, so any settings change reaches onChange, which filters
            // by volume.
            context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
        }
    }

    public void unregisterObserver(Context context) {
        if (observer == null) {
            return;
        }

        context.getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    static float getNormalizedVolume(Context context, int streamType) throws VolumeException {
        float result;

        try {
            AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audio.getStreamVolume(streamType);
            result = normalizeVolume(audio, streamType, currentVolume);
        }
        catch (Exception e) {
            throw new VolumeException(e.getMessage());
        }

        // A negative result means the stream reported an invalid level, so it is rejected rather
        // than passed on.
        if (result < 0) {
            throw new VolumeException("Invalid volume received!");
        }

        return result;
    }

    private static float normalizeVolume(@NonNull AudioManager audio, int streamType, int vol) {
        int maxVol = audio.getStreamMaxVolume(streamType);

        // Example: volume 7 with maximum 15 gives about 0.467; a maximum below 1 returns the raw
        // volume to avoid dividing by zero.
        return maxVol < 1
                ? (float) vol
                : ((float) vol) / maxVol;
    }

    static class VolumeException extends Exception {

        private final String formattedMessage;

        VolumeException(String message) {
            super(message);

            formattedMessage = buildMessage();
        }

        private String buildMessage() {
            String message = getMessage();
            StringBuilder builder = new StringBuilder();
            // The builder is empty at this check, so the formatted message is just the message
            // text, or "null" when the message is null.
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append(", ");
            }
            builder.append(message);
            return builder.toString();
        }

        String getFormattedMessage() {
            return formattedMessage;
        }

    }

    private static class VolumeObserver extends ContentObserver {

        private final VolumeListener listener;
        private final AudioManager audioManager;
        private final int streamType;
        private int lastVolume;

        VolumeObserver(@NonNull Handler handler, @NonNull AudioManager audioManager, int streamType, @NonNull VolumeListener listener) {
            super(handler);

            this.audioManager = audioManager;
            this.streamType = streamType;
            this.listener = listener;

            // The starting volume is taken here so the first onChange reports only a real change.
            lastVolume = audioManager.getStreamVolume(streamType);
        }

        @Override
        public void onChange(boolean selfChange) {
            int vol = audioManager.getStreamVolume(streamType);
            if (vol != lastVolume) {
                lastVolume = vol;
                listener.onVolumeChanged(streamType, normalizeVolume(audioManager, streamType, vol));
            }
        }
    }

}
