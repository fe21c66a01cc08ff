/*
 * Opens an HTTP connection for a video request by delegating to VideoRequest.openConnection with
 * the given url, params and context, passing null as its second argument and letting exceptions
 * propagate.
 */
package com.garrotor.advert;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.internal.ConnectionHelper;

import java.net.HttpURLConnection;

public class VideoConnectionFactory {
    public static HttpURLConnection openConnection(VideoRequest videoRequest, String url,
                                                   ConnectionHelper.ConnectionParams connectionParams,
                                                   @NonNull Context context) throws Exception {
        return videoRequest.openConnection(url, null, connectionParams, context);
    }
}
