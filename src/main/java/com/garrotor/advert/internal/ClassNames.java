/*
 * Exposes the fully qualified names of the interstitial, splash, expansion and video activity
 * classes as string constants, each resolved from its class literal when this class is
 * initialized.
 */
package com.garrotor.advert.internal;

import com.garrotor.advert.InterstitialAdActivity;
import com.garrotor.advert.SplashAdActivity;
import com.garrotor.advert.internal.webview.VideoActivity;

public class ClassNames
{
    public static final String interstitialName = InterstitialAdActivity.class.getName();
    public static final String splashName = SplashAdActivity.class.getName();
    public static final String expansionName = Expansion.class.getName();
    public static final String videoName = VideoActivity.class.getName();
}
