// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; keeps the user agent and redirect setting of its requests.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements UriDataSource {
    private final TransferListener listener;
    private final String userAgent;
    private final boolean allowCrossProtocolRedirects;

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent,
            boolean allowCrossProtocolRedirects) {
        this.listener = listener;
        this.userAgent = userAgent;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    TransferListener getListener() {
        return listener;
    }
}
