package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.garrotor.advert.internal.ActivityDelegate;
import com.garrotor.advert.internal.ClassNames;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.settings.ServiceLocator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * This activity delegate shows Verve splash ads on top of the application.
 * It displays the SplashAdView stored by {@link SplashAd}.
 */
public class SplashAdActivity extends ActivityDelegate implements AdListener {

    /** The default amount of time before the splash ad is timed out. */
    public static final int SPLASH_AD_TIMEOUT_MS = 1500;
    /** The default amount of time the splash ad is shown. */
    public static final int SPLASH_AD_DURATION_MS = 4000;
    
    /**
     * Holds the ad view once showAd adds it; releaseAd removes it again.
     */
    private RelativeLayout container;
    private View progressView;
    private ImageView splashImage;
    private View splashImageContainer;
    private boolean showImage;

    /**
     * Set before the request and cleared by whichever of ready, failed or timeout comes first.
     * This way only the first of them fades the splash, shows the ad or finishes.
     */
    private boolean waitingForAd = false;
    private SplashAdView adView;
    /**
     * Overridden in onCreate only when the matching intent extra is present.
     */
    private int timeoutMs = SPLASH_AD_TIMEOUT_MS;
    private int durationMs = SPLASH_AD_DURATION_MS;

    /**
     * Drawable ids are looked up by name in setupViews. 0 means no drawable with that name exists.
     */
    private int portraitImageRes = 0;
    private int landscapeImageRes = 0;
    
    /**
     * Returns the time when the last splash ad was shown.
     *
     * @param context Current application Context
     * @return The time when the last splash ad was shown, in milliseconds since epoch.
     */
    public static long getSplashAdLast(@NonNull Context context) {
    	// Returns 0 when storage is unavailable, which makes SplashAdManager's interval check
    	// pass.
    	ServiceLocator storage = VerveAdSDK.al33zq(context);
    	
    	if (storage != null) {
    		return storage.getSplashAdSettings(context).getLastShownTime();
    	}
    	
        return 0;
    }

    @Override
    public void finish() {
        super.finish();

        // disable activity's transition animations
        Activity activity = getActivity();
        if (activity != null) {
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the portrait or landscape splash image for the new orientation.
        applyOrientation(newConfig.orientation);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // get references to activity and adView            
        final Activity activity = getActivity();        
        AdRequest adRequest = null;        
        // The view comes through SplashAd's static weak reference, not the intent. If it has been
        // collected, the activity closes at once.
        adView = SplashAd.lastView != null ? SplashAd.lastView.get() : null;        
        super.onCreate(savedInstanceState);
        activity.setTheme(R.style.SplashAdActivity);

        if(adView == null) {
        	// Without the ad view we can't really do anything so just close the activity.
            activity.finish();
            return;
        }

        boolean adminMode = false;
        Intent currentIntent = activity.getIntent();

        if (currentIntent != null) {
            Bundle extras = currentIntent.getExtras();

            if (extras != null) {
                // Each extra is read only when present, so missing keys keep the field defaults.
                if (extras.containsKey(IntentBuilder.EXTRA_NAME_TIMEOUT)) {
                    timeoutMs = extras.getInt(IntentBuilder.EXTRA_NAME_TIMEOUT);
                }

                if (extras.containsKey(IntentBuilder.EXTRA_NAME_DURATION)) {
                    durationMs = extras.getInt(IntentBuilder.EXTRA_NAME_DURATION);
                }

                if (extras.containsKey(IntentBuilder.EXTRA_ADMIN_MODE)) {
                    adminMode = extras.getBoolean(IntentBuilder.EXTRA_ADMIN_MODE);
                }

                if (extras.containsKey(IntentBuilder.EXTRA_AD_REQUEST)) {
                    adRequest = extras.getParcelable(IntentBuilder.EXTRA_AD_REQUEST);
                }

                if (extras.containsKey(IntentBuilder.EXTRA_SHOW_SPLASH_IMAGE)) {
                    showImage = extras.getBoolean(IntentBuilder.EXTRA_SHOW_SPLASH_IMAGE);
                }
            }
        }

        // Makes sure there is a valid ad request.
        if (adRequest == null) {
            adRequest = new AdRequest();
        }

        setupViews();

        // The listener is set before the request starts, so a result that arrives right away still
        // finds it.
        adView.setSplashAdListener(new SplashAdListener() {

            @Override
            public void onAdFailed() {
                // Events after finish are ignored, and waitingForAd lets only the first of ready,
                // failed and timeout act.
                if (activity.isFinishing()) {
                    return;
                }
                if (waitingForAd) {
                    waitingForAd = false;
                    fadeOutSplash(activity, true);
                }
            }

            @Override
            public void onAdReady() {
                if (activity.isFinishing()) {
                    return;
                }
                if (waitingForAd) {
                    waitingForAd = false;
                    showAd();
                }
            }
        });
        
        // Must be true before the request, or the ready and failed callbacks would do nothing.
        waitingForAd = true;

        if (!adminMode) {
            adView.requestAd(adRequest);
        } else {
            // In admin mode the package-private requestAd(AdRequest, boolean) is invoked reflectively.
            requestAdReflectively(adRequest, adminMode);
        }

        // record the time the splash ad was shown
        recordLastShownTime();
        
        // start timeout countdown
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request is cancelled in every case, even after the ad is ready. Only a
                // splash that is still waiting gets faded out and the activity finished.
                if (adView != null) {
                    adView.cancelAdRequest();
                }
                
                if (activity.isFinishing()) {
                	return;
                }                

                if (waitingForAd) {
                    waitingForAd = false;
                    fadeOutSplash(activity, true);
                }
            }
        }, timeoutMs);

        // showAd sets this again once the view is added to the container.
        adView.getWebView().setActivityContext(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            // destroy web view
            adView.releaseResources();
        }
        // releaseAd clears SplashAd.lastView if it still points at this view, so the next SplashAd
        // builds a fresh SplashAdView.
        releaseAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ignore back button, so the ad isn't interrupted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed for the activity's whole life, not only while the ad is shown.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pauseOnActivityPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resumeOnActivityResume();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ignore touch events
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Activity activity = getActivity();        
        if (activity != null) {

            // disable activity's transition animations
            activity.overridePendingTransition(0, 0);
            
            // Marks the app as paused for a splash ad in storage, which
            // SplashAdSettings.isPausedForSplashAd reads. adView.onPrepare runs in onFinished,
            // after compute.
            new AsyncExecutor().execute(new AsyncExecutor.SetCallback<Void>() {
            	@Override
            	public void onResult(Void data) {
            		if (activity != null) {
            			ServiceLocator storage = VerveAdSDK.al33zq(activity);
            			
            			if (storage != null) {
            				storage.getSplashAdSettings(getActivity()).edit(activity).setPaused(true).apply();
            			}
            		}
				}

            	@Override
            	public void onFinished() {
            		if (adView != null) {
                        adView.onPrepare();
                    }
            	}
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (adView != null) {
            adView.onDispose();
        }
    }

    private void applyOrientation(int orientation) {
        // Skipped before setupViews has created splashImage and after releaseAd has cleared
        // adView.
        if (!showImage || splashImage == null || adView == null)
            return;

        // Landscape falls back to the portrait image when no landscape drawable exists.
        // portraitImageRes may be 0 when only a landscape image was found.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && landscapeImageRes > 0) {
            splashImage.setImageResource(landscapeImageRes);
        } else {
            splashImage.setImageResource(portraitImageRes);
        }
    }

    /**
     * The listeners are cleared first so no callbacks arrive while the view is removed and
     * cancelled. lastView is reset only if it still refers to this view, so a newer SplashAd's
     * view is kept.
     */
    private void releaseAd() {
        if (adView != null) {
            adView.setAdListener(null);
            adView.removeAllViews();
            container.removeView(adView);
            if (SplashAd.lastView.get() == adView) {
                SplashAd.lastView = new WeakReference<>(null);
            }
            adView.cancelAdRequest();
            adView.releaseResources();

            adView.setSplashAdListener(null);
            adView = null;
        }
    }

    /**
     * Shows the splash ad, fades out the image or progress view.
     */
    private void showAd() {
        // Reached from onAdReady, but adReady turns false again if an error or no-ad followed. In
        // that case the splash fades out and the activity finishes.
        if (adView == null || !adView.isAdReady()) {
            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // hide image and progress
                fadeOutSplash(activity, true);
            }
            return;
        }
        
        container.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        adView.getWebView().setActivityContext(getActivity());

        // fade out image and progress
        fadeOutSplash(container.getContext(), false);

        // fade in the ad, or the splash image if one is shown
        View animationView = adView;
        
        if (showImage && splashImage != null) {
            animationView = splashImage;
        }
        
        Animation fadeIn = AnimationUtils.loadAnimation(animationView.getContext(), R.anim.splash_ad_fullscreen_fade_in);
        animationView.startAnimation(fadeIn);

        // start duration countdown
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The duration countdown starts only once the ad is shown. With the default 4000
                // ms, the ad fades out about 4 s after showAd, and the activity finishes when that
                // fade ends.
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // fade out ad
                if (adView != null) {
                    Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.splash_ad_fullscreen_fade_out);
                    adView.startAnimation(fadeOut);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (activity.isFinishing()) {
                                return;
                            }

                            // close activity if not already done
                            if (adView != null) {
                                // Hidden before finishing so the view does not show again after
                                // the fade-out animation ends.
                                adView.setVisibility(View.GONE);
                            }
                            activity.finish();
                        }
                    });
                }
            }
        }, durationMs);
    }

    /**
     * Fades the inflated splash image container if there is one, otherwise the progress view.
     * finishActivity true also finishes the activity when the fade ends; showAd passes false so
     * the activity stays open for the ad.
     */
    private void fadeOutSplash(Context context, final boolean finishActivity) {
        Animation fadeOutFull = AnimationUtils.loadAnimation(context, R.anim.splash_ad_fullscreen_fade_out);
        fadeOutFull.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // close activity if not already done
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (splashImageContainer != null) {
                        splashImageContainer.setVisibility(View.GONE);
                    } else {
                        progressView.setVisibility(View.GONE);
                    }

                    if (finishActivity) {
                        activity.finish();
                    }
                }
            }
        });
        if (splashImageContainer != null) {
            splashImageContainer.startAnimation(fadeOutFull);
        } else {
            progressView.startAnimation(fadeOutFull);
        }
    }

    /**
     * Saved when the activity is created, before any ad loads, so failed or timed-out attempts
     * also count toward SplashAdManager's interval.
     */
    private void recordLastShownTime() {
    	new AsyncExecutor().execute(new AsyncExecutor.SetCallback<Void>() {
        	@Override
        	public void onResult(Void data) {
        		ServiceLocator storage = VerveAdSDK.al33zq(getActivity());
        		
				if (storage != null) {
					// Saves when current Splash ad was presented for suppression.
					storage.getSplashAdSettings(getActivity()).edit(getActivity())
							.setLastShownTime(System.currentTimeMillis()).apply();
				}
        	}
        });
    }

    /**
     * Sets up all views from the splash ad activity layout file.
     */
    void setupViews() {
        // Must run before showAd or fadeOutSplash, which use container and progressView.
        Activity activity = getActivity();
        activity.setContentView(R.layout.splash_ad_activity);
        container = activity.findViewById(R.id.splashContainer);
        progressView = activity.findViewById(R.id.progressFrameLay);
        if (showImage) {
            String packageName = activity.getPackageName();
            // Tablets try the tablet drawables first. The phone names are used only when neither
            // tablet drawable exists.
            if (DeviceUtils.isTablet(activity)) {
                portraitImageRes = activity.getResources().getIdentifier("verve_tablet_splash", "drawable", packageName);
                landscapeImageRes = activity.getResources().getIdentifier("verve_tablet_splash_land", "drawable", packageName);
            }
            if (portraitImageRes == 0 && landscapeImageRes == 0) {
                portraitImageRes = activity.getResources().getIdentifier("verve_splash", "drawable", packageName);
                landscapeImageRes = activity.getResources().getIdentifier("verve_splash_land", "drawable", packageName);
            }
            if (portraitImageRes > 0 || landscapeImageRes > 0) {
                // The stub is inflated only when at least one image exists. Otherwise
                // splashImageContainer stays null and the progress view stays visible.
                ViewStub splashImageStub = (ViewStub) activity.findViewById(R.id.splashImageStub);
                splashImageContainer = splashImageStub.inflate();
                splashImage = (ImageView) splashImageContainer.findViewById(R.id.splashImageView);
                // splash image is visible, no need to show progress view
                progressView.setVisibility(View.GONE);

                // apply correct orientation
                applyOrientation(activity.getResources().getConfiguration().orientation);
            }
        }
    }

    /**
     * Any failure, including a missing method, is swallowed. waitingForAd then stays true until
     * the timeout fades out the splash and finishes the activity.
     */
    private void requestAdReflectively(AdRequest adRequest, boolean adminMode) {
        try {
            Method requestMethod = findRequestAdMethod(adView.getClass(), "requestAd");
            requestMethod.setAccessible(true);
            requestMethod.invoke(adView, adRequest, adminMode);
        } catch (Exception e) {
            // ignored, no ad is requested
        }
    }

    /**
     * Walks up from the runtime class until requestAd(AdRequest, boolean) is found. Reaching
     * Object without it throws NoSuchMethodException.
     */
    private Method findRequestAdMethod(Class<?> clz, String methodName) throws NoSuchMethodException {
        try {
            return clz.getDeclaredMethod(methodName, AdRequest.class, boolean.class);
        } catch (NoSuchMethodException e) {
            if (clz == Object.class) {
                throw new NoSuchMethodException();
            }
        }
        return findRequestAdMethod(clz.getSuperclass(), methodName);
    }

    /**
     * Left empty; this activity reacts to the SplashAdListener set in onCreate.
     */
    @Override
    public void onAdLoaded(AdResponse response) {
    }

    @Override
    public void onNoAdReturned(AdResponse response) {
    }

    @Override
    public void onAdError(AdError error) {
    }

    @Override
    public void onAdPageFinished() {
    }

    /**
     * Builder for the Intents that start the SplashAdActivity.
     */
    static class IntentBuilder {

        /** Set to provide a timeout value for the splash Ad. */
        public static final String EXTRA_NAME_TIMEOUT = "SplashAdActivity.timeout";

        /** Set to provide a duration value for the splash Ad. */
        public static final String EXTRA_NAME_DURATION = "SplashAdActivity.duration";
        
        /** Set to provide the ad request for the splash Ad. */
        public static final String EXTRA_AD_REQUEST = "SplashAdActivity.AdRequest";

        /** Set to determine if the splash image should show or not. */
        public static final String EXTRA_SHOW_SPLASH_IMAGE = "SplashAdActivity.ShowSplashImage";

        public static final String EXTRA_ADMIN_MODE = "SplashAdActivity.adminMode";

        private final Intent intent;

        /**
         * Create a new IntentBuilder with the given context.
         *
         * @param context
         *            the context
         */
        public IntentBuilder(Context context) {
            // onCreate reads the extras below back using these same key constants.
            intent = AdActivity.createIntent(context, ClassNames.splashName, null, true);
        }

        /**
         * Sets the timeout of the SplashAdActivity.
         *
         * @param timeoutMs The timeout of the splash ad.
         * @return This IntentBuilder object.
         */
        public IntentBuilder setTimeout(int timeoutMs){
            intent.putExtra(EXTRA_NAME_TIMEOUT, timeoutMs);
            return this;
        }

        /**
         * Sets the duration of the SplashAdActivity.
         *
         * @param durationMs The duration of the splash ad.
         * @return This IntentBuilder object.
         */
        public IntentBuilder setDuration(int durationMs) {
            intent.putExtra(EXTRA_NAME_DURATION, durationMs);
            return this;
        }

        public IntentBuilder setAdminMode(boolean adminMode) {
            intent.putExtra(EXTRA_ADMIN_MODE, adminMode);
            return this;
        }

        /**
         * Determines if the splash image should display until an ad is ready or not.
         *
         * @param showImage If true, then the splash image defined in the resources will be shown until an ad is ready.
         * @return This IntentBuilder object.
         */
        public IntentBuilder setShowSplashImage(boolean showImage) {
            intent.putExtra(EXTRA_SHOW_SPLASH_IMAGE, showImage);
            return this;
        }

        public IntentBuilder setAdRequest(AdRequest adRequest) {
            intent.putExtra(EXTRA_AD_REQUEST, adRequest);
            return this;
        }

        /**
         * Constructs the Intent object with this IntentBuilder's attributes
         *
         * @return the created intent
         */
        public Intent build() {
            return intent;
        }
    }
}
