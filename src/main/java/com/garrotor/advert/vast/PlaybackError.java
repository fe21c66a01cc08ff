/*
 * VAST error built from an ExoPlayer playback failure, with its code chosen by the kind of
 * failure.
 */
package com.garrotor.advert.vast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.net.SocketTimeoutException;

class PlaybackError extends VastError {

     PlaybackError(ExoPlaybackException exception)
     {
         // The 900 passed to the superclass is replaced right after by the mapped code.
         super(900);
         this.code = mapErrorCode(exception);
     }

    /**
     * Only source failures are told apart: a socket timeout gives 402 and any other HTTP data
     * source failure gives 401; everything else, including other source exceptions, gives 405.
     */
    private int mapErrorCode(ExoPlaybackException exception)
    {
        if (exception.type == ExoPlaybackException.TYPE_SOURCE) {
            IOException sourceException = exception.getSourceException();
            if (sourceException instanceof SocketTimeoutException)
                return 402;
            else if (sourceException instanceof HttpDataSource.HttpDataSourceException)
                return 401;
        }
        return 405;
    }
}
