package com.garrotor.advert.internal;

import android.net.Uri;

import com.garrotor.advert.AdClickedListener;

/**
 * Reports clicks in an expanded ad to the AdView's click listener, which the AdView keeps
 * up to date.
 */
public class AdClickHandler implements AdClickNotifier {

    private AdClickedListener listener;

    public AdClickHandler(AdClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdClickedListener(AdClickedListener listener) {
        this.listener = listener;
    }

    /**
     * @return true when the listener handled the click itself
     */
    public boolean handleClick(String url) {
        return listener != null && url != null && listener.onAdClicked(null, Uri.parse(url));
    }
}
