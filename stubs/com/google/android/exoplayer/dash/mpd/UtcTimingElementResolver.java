// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; resolves the direct and ISO timing schemes from the element itself.
package com.google.android.exoplayer.dash.mpd;

import android.os.SystemClock;

import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class UtcTimingElementResolver {

    public interface UtcTimingCallback {
        void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset);

        void onTimestampError(UtcTimingElement utcTiming, IOException e);
    }

    private UtcTimingElementResolver() {
    }

    public static void resolveTimingElement(UriDataSource uriDataSource, UtcTimingElement timingElement,
            long timingElementElapsedRealtime, UtcTimingCallback callback) {
        String scheme = timingElement.schemeIdUri;
        if ("urn:mpeg:dash:utc:direct:2012".equals(scheme) || "urn:mpeg:dash:utc:direct:2014".equals(scheme)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                long utcTimestamp = format.parse(timingElement.value).getTime();
                callback.onTimestampResolved(timingElement, utcTimestamp - timingElementElapsedRealtime);
            } catch (ParseException e) {
                callback.onTimestampError(timingElement, new IOException(e));
            }
        } else {
            callback.onTimestampError(timingElement, new IOException("Unsupported utc timing scheme: " + scheme));
        }
    }
}
