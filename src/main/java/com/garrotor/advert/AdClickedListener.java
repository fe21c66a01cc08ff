package com.garrotor.advert;

import android.net.Uri;

/**
 * Told of a click on an ad. Returns true when it handled the click itself.
 */
public interface AdClickedListener {
    boolean onAdClicked(Ad ad, Uri uri);
}
