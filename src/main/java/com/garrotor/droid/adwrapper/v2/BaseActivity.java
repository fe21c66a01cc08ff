package com.garrotor.droid.adwrapper.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garrotor.advert.SplashAdSettings;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.v2.adpreview.AdPreviewButton;
import com.garrotor.droid.foxwogx.v2.integration.SdkInitializer;

import java.util.Locale;

/**
 * Base activity of the app's screens. Applies locale, theme and transition animations,
 * handles the ad preview button, the overlay button and network status monitoring.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Keys for putting transition animation type to Intent.
     */
    protected static final String TRANSITION_EXTRA_KEY = "FragmentActivity.ApplayTransitionAnimation";

    /**
     * Transition animation types.
     */
    
    public enum TransitionAnimation {
        ANIMATION_NO_TRANSITION /**< Disables the transition animation. */, 
        ANIMATION_FULL_SCREEN_FADE /**< Screen fades in and out with no movement. */, 
        ANIMATION_SLIDE_LEFT /**< Slide left-in left-out. */, 
        ANIMATION_SLIDE_RIGHT /**< Slide right-in right-out. */, 
        ANIMATION_POPUP_THEME /**< Applies system animation for the activity with Theme.PopUp. */
    }     
    
    /** Saved state. */
    private Bundle mSavedState = null;
    
    /** Whether or not another activity is being started. */
    private boolean mStartingActivity = false;

    /**
     * Set when an intent outside this package is launched. onPause consumes it and clears it.
     */
    private boolean mStartingExternal = false;
    
	/** Network status handler. */
	private NetworkStatusHandler mNetworkHandler = null;
	
	/**  Instance of system dialog to display messages (should be class variable!) */
	private AlertDialog mDialog = null;

    /** View to display ads on top of the activities. */
    protected LiveStreamButton mOverlay;

    /** View to display ad preview button. */
    private AdPreviewButton mAdPreview;
    
    /** Transition animation for every activity extending from BaseActivity. */
    private TransitionAnimation mTransition = TransitionAnimation.ANIMATION_SLIDE_RIGHT;

    /**
     * Read from the manifest theme in onCreate. When true, the app theme is not applied and the
     * transition stays ANIMATION_POPUP_THEME.
     */
    private boolean mPopupTheme;

    /**
     * True from pauseAdPreview until applyResumeState runs again.
     */
    private boolean mPaused;

    /**
     * Gets the custom service.
     * 
     * @param name the name
     * @return the custom service
     */
    public Object getCustomService(String name) {
        // Returning null makes getSystemService fall through to the platform service. Subclasses
        // can override this to supply a named service.
        return null;
    }

    @Override
    public Object getSystemService(String name) {
        Object custom = getCustomService(name);
        return custom == null ? super.getSystemService(name) : custom;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While the app is blocked, results go to onActivityResultCustom instead of
        // handleActivityResult.
        if (!isBlocked()) {
            handleActivityResult(requestCode, resultCode, data);
        } else {
           onActivityResultCustom(requestCode, resultCode, data);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before onAfterCreate, so views it inflates resolve resources in
        // the chosen language.
        applyLocale(this);
        mSavedState = savedInstanceState;
        // Fetching initial transition animation type after first instance creation.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(TRANSITION_EXTRA_KEY)) {
                // valueOf throws if the extra is not an enum constant name, so senders must put
                // TransitionAnimation.name(). When recreated from saved state, this block is
                // skipped and the field default, slide right, applies.
                mTransition = TransitionAnimation.valueOf(getIntent().getStringExtra(TRANSITION_EXTRA_KEY));
            } else {
                mTransition = TransitionAnimation.ANIMATION_SLIDE_LEFT;
            }
        }
        mPopupTheme = isPopupTheme();
        //Check for affecting theme.style
        if (!mPopupTheme) {
            // The theme must be set before onAfterCreate builds the content. Popup-themed
            // activities keep their manifest theme.
            setTheme(VerveUtils.getAppThemeResId());
        } else {
            mTransition = TransitionAnimation.ANIMATION_POPUP_THEME;
        }
        VerveApplication.getInstance().setAdMode(false);
        VerveLogger.log("onCreate - " + this.getClass().getSimpleName());
        // Subclass hooks and the masthead run only when the app is not blocked. Otherwise onResume
        // redirects to the splash screen.
        if (!isBlocked()) {
            onAfterCreate(savedInstanceState);
            // set masthead
            ImageView logo = (ImageView) findViewById(R.id.masthead_logo);
            if (logo != null) {
                VerveUtils.setMastheadImage(logo);
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNavigation();
                    }
                });
            }
        }
    }    

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        VerveLogger.log("onDestroy - " + this.getClass().getSimpleName());
        if (mOverlay != null) {
            mOverlay = null;
        }
        
        // Stop network status monitoring.
        stopNetworkMonitor();
        
		// Dismiss alert window definitely
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}

        if (!isBlocked()) {
            onDestroyExtra();
        }

        // Only the task root that is actually finishing notifies the application, not a recreation
        // or a pause.
        if (isTaskRoot() && isFinishing()) {
            VerveApplication.getInstance().onRootActivityFinishing();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected final void onPause() {
        super.onPause();
        if (!isBlocked()) {

            // Order matters: finishing and configuration change are checked before the launch
            // flags. Each flag is reset only in the branch that reads it.
            if (isFinishing()) {
                VerveLogger.log(this.getClass().getSimpleName() + " is finishing.");
            } else if (isConfigChanging()) {
                VerveLogger
                        .log(this.getClass().getSimpleName() + " is restarting with a new configuration.");
            } else if (mStartingActivity) {
                VerveLogger.log(this.getClass().getSimpleName()
                        + " is paused. Starting another VerveActivity.");
                mStartingActivity = false;
            } else if (mStartingExternal) {
                VerveLogger.log(this.getClass().getSimpleName()
                        + " is paused. Starting external Activity.");
                // Returning from an external activity must not trigger a splash ad.
                VerveApplication.getInstance().skipNextSplashAd();
                mStartingExternal = false;
            } else {
                VerveLogger.log(this.getClass().getSimpleName() + " is paused. App -> background!");
                
            }

            SdkInitializer.deactivateAppEvents(this);

            pauseAdPreview();

            onPauseExtra();
        }
    }

    /**
     * Handle activity result. Unlike default onActivityResult it can be overridden by
     * an activity to provide custom onActivityResult handling 
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Call during on resume
     */
    protected void applyResumeState(boolean isSplashShown) {
        // A configuration refresh is started on each resume when the application reports one is
        // needed.
        if (VerveApplication.getInstance().isConfigUpdateNeeded()) {
            VerveApplication.getInstance().getConfigManager().update(false, null);
        }
        updateAdPreview();
        setupOverlay();
        mPaused = false;
    }

    /**
     * Creates and attaches the overlay button once, if this activity shows it and it is enabled.
     */
    private void setupOverlay() {
        // The mOverlay null check attaches the button at most once per instance.
        if (shouldShowOverlay() && VerveApplication.getInstance().getConfigManager().isLiveStreamEnabled()
                && mOverlay == null) {
            mOverlay = new LiveStreamButton(this);
            mOverlay.attachTo(getWindow().getDecorView().getRootView());
        }
    }

    protected void onAfterCreate(Bundle savedInstanceState) {
        
    }
    
    protected void onStartExtra() {

    }

    protected void onStopExtra() {
        
    }

    protected void onAfterSave(Bundle outState) {

    }

    protected void onAfterRestore(Bundle savedInstanceState) {
    
    }
    
    protected void onDestroyExtra() {
        
    }

    protected void onPauseExtra() {

    }
    
    protected boolean shouldShowOverlay() {
        return false;
    }

    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }    
    
    /**
     * Checks if the activity is paused.
     * 
     * @return true, if the activity was paused and not resumed since.
     */
    public boolean isPaused() {
        return mPaused;
    }
    
    /**
     * Checks if the activity is restoring configuration.
     *
     * @return True, if configuration is changing, false otherwise.
     */
    public boolean isConfigChanging() {
        // getChangingConfigurations is a bit mask of changed configuration fields. Any nonzero
        // value means the activity is being recreated for a configuration change.
        return getChangingConfigurations() > 0;
    }    
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected final void onResume() {
        super.onResume();

        // While blocked, every resume redirects to the splash screen and none of the normal resume
        // work runs.
        if (isBlocked()) {
            openSplashScreen(mSavedState);
        } else {
            VerveApplication.getInstance().setResumedActivityHash(hashCode());
            // The resume work runs in this callback. It may arrive after the activity has started
            // finishing, and the isFinishing check skips it then.
            VerveApplication.getInstance().isSplashPaused(new SplashAdSettings.GetSettingsValueCallback() {
                @Override
                public void onValueReceived(boolean isSplashPaused) {
                    if (BaseActivity.this == null || BaseActivity.this.isFinishing()) {
                        return;
                    }

                    if (isSplashPaused) {
                        VerveApplication.getInstance().setSplashPaused(false);
                    }

                    boolean isAdMode = VerveApplication.getInstance().isInAdMode();
                    if (isAdMode) {
                        VerveApplication.getInstance().setAdMode(false);
                    }


                    // This call also resets mTransition, so the opener's animation is used only
                    // once.
                    applyTransitionAnimation();
                    SdkInitializer.activateAppEvents(BaseActivity.this);
                    VerveApplication.getInstance().getFlexibleUi().apply(BaseActivity.this, null);

                    // The flag passed is true when resuming from a paused splash or from ad mode.
                    applyResumeState(isSplashPaused || isAdMode);
                }
            });
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (!isBlocked()) {
            onAfterRestore(savedInstanceState);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!isBlocked()) {
            onAfterSave(outState);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected final void onStart() {
        super.onStart();
        if (!isBlocked()) {
            onStartExtra();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected final void onStop() {
    	super.onStop();
        if (!isBlocked()) {
            onStopExtra();
        }
    }
    
    /** Apply default animation or animation choice from opener. */
    private void applyTransitionAnimation() {
        VerveLogger.log("Activity transition: " + mTransition.name());
        switch (mTransition) {
        case ANIMATION_POPUP_THEME:
            break;

        case ANIMATION_NO_TRANSITION:
            // Zero resource ids disable both the enter and exit animation.
            overridePendingTransition(0, 0);
            break;

        case ANIMATION_FULL_SCREEN_FADE:
            overridePendingTransition(R.anim.fullscreen_fade_in, R.anim.fullscreen_fade_out);
            break;
            
        case ANIMATION_SLIDE_LEFT:
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            break;

        case ANIMATION_SLIDE_RIGHT:
        default:
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }

        // Setting default transition animation (slide right for back transitions)
        if (!mPopupTheme) {
            // After the first transition, later ones, such as coming back to this screen, slide
            // right. Popup-themed activities keep the system animation.
            mTransition = TransitionAnimation.ANIMATION_SLIDE_RIGHT;
        }
    }
    
    /**
     * Start navigation screen
     */
    public void openNavigation() {
        // Reopening navigation from navigation itself happens without an animation.
        if (this instanceof NavigationActivity) {
            Intent navigation = NavigationActivity.createLaunchIntent(this);
            navigation.putExtra(BaseActivity.TRANSITION_EXTRA_KEY, BaseActivity.TransitionAnimation.ANIMATION_NO_TRANSITION.name());
            startActivity(navigation);
        } else {
            startActivity(NavigationActivity.createLaunchIntent(this));
        }
    }

    /**
     * Open splash screen activity.
     * 
     * @param savedInstanceState the saved instance state
     */
    public void openSplashScreen(Bundle savedInstanceState) {
        Intent splashIntent = SplashActivity.createRestartIntent(this);
        startActivity(splashIntent);
    }    
    
    /**
     * Checks if application is in the state when it is blocked and cannot continue (e.g. postal, splash ad).
     * 
     * @return True if application is blocked, otherwise - false.
     */
    private boolean isBlocked() {
        VerveApplication app = VerveApplication.getInstance();
        return app.getConfigManager().shouldShowSplash();
    }
    
    /**
     * Handler to check the presence of network connection.
     */
     class NetworkStatusHandler extends BroadcastReceiver {
        private Context mContext;
        private boolean mRegistered;
        /**
         * -1 means no broadcast has been seen yet, 0 means disconnected and 1 means connected.
         */
        private int mLastConnected;
        
        public NetworkStatusHandler(Context context) {
        	mContext = context;
        	mLastConnected = -1;
        }

        /**
         * Unregister network status monitor.
         */
        private void unregister() {
        	// The flag prevents a second unregisterReceiver call, which would throw
        	// IllegalArgumentException.
        	if (mRegistered) {
            	mContext.unregisterReceiver(this);
            	mRegistered = false;
            	VerveLogger.log(BaseActivity.this.getClass().getSimpleName() + " - NetworkStatusHandler stop.");
        	}
        }
        
        /**
         * Setup network status monitoring.
         * @param enabled
         */
        public void setMonitoring(boolean enabled) {
        	if (enabled) {
        		register();
        	} else {
        		unregister();
        	}
        }

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				return;
			}
			
			boolean noConn = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			
			int currentConnected = noConn ? 0 : 1;
			
			// Filter duplicates
			if (mLastConnected == -1) {
				mLastConnected = currentConnected;
				return;
			}
			
			if (mLastConnected != currentConnected) {
				mLastConnected = currentConnected;
				VerveLogger.log(BaseActivity.this.getClass().getSimpleName() + " - NetworkStatusHandler connected:" + (currentConnected != 0));
				onNetworkChanged(currentConnected != 0);
			}
		}
		
        /**
         * Registers to listen for connectivity changes.
         */
        private void register() {
            // Registers at most once per handler.
            if (!mRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                mContext.registerReceiver(this, filter);
                mRegistered = true;
                VerveLogger.log(BaseActivity.this.getClass().getSimpleName() + " - NetworkStatusHandler start.");
            }
        }        
    }
    
    /**
     * Receiver of the network connectivity changes.
     */
    public void onNetworkChanged(boolean connected) {
    	
    }

	/**
	 * Starts the mNetworkHandler.
	 */
	public void startNetworkMonitor() {
    	if (mNetworkHandler == null) {
    		mNetworkHandler = new NetworkStatusHandler(this);
    	}
    	// Reuses the current handler. A handler created after stopNetworkMonitor starts again with
    	// unknown state (-1).
    	mNetworkHandler.setMonitoring(true);
	}
	
	/**
	 * Stops the mNetworkHandler.
	 */
	public void stopNetworkMonitor() {
	    if (mNetworkHandler != null) {
	        mNetworkHandler.setMonitoring(false);
	        mNetworkHandler = null;
	    }
	}

    /**
     * Saves the ad preview position and marks the activity as paused.
     */

    protected void pauseAdPreview() {
        if (AppPreferences.getInstance().isAdPreviewEnabled()) {
            if (AppPreferences.getInstance().isAdPreviewVisible()) {
                if (mAdPreview != null) {
                    mAdPreview.savePosition();
                }
            }
        }
        mPaused = true;
    }

    @Override
    public void startActivity(Intent intent) {
        markInternalLaunch(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        markInternalLaunch(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        markInternalLaunch(intent);
        super.startActivityFromChild(child, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        markInternalLaunch(intent);
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    private void markInternalLaunch(Intent intent) {
        // Intents without an explicit component count as external, even if they resolve into this
        // app. Any package name starting with the app package counts as internal.
        if (intent.getComponent() != null && intent.getComponent().getPackageName().startsWith(getApplication().getPackageName())) {
            mStartingActivity  = true;
        } else {
            mStartingExternal = true;
        }
    }

    private boolean isPopupTheme() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
            // Only the exact PopupTheme style counts. If the activity info is not found, the
            // result is false and the app theme is applied.
            return info.theme == R.style.PopupTheme;
        } catch (PackageManager.NameNotFoundException e) {
            VerveLogger.log("Cannot get current theme resource id");
            return false;
        }
    }

    protected void updateAdPreview() {
        if (AppPreferences.getInstance().isAdPreviewEnabled()) {
            if (mAdPreview == null) {
                mAdPreview = new AdPreviewButton(this);
                mAdPreview.show();
            }
            // The button is created and attached once, and is removed entirely when ad preview is
            // disabled.
            mAdPreview.setVisible(AppPreferences.getInstance().isAdPreviewVisible());
        } else if (mAdPreview != null) {
            mAdPreview.hide();
            mAdPreview = null;
        }
    }

    public void showDialog(AlertDialog dialog) {
        // Only one dialog is kept at a time. A dialog passed while another is showing is never
        // shown.
        if (mDialog != null && mDialog.isShowing()) {
            VerveLogger.log("Opening postal dialog canceled - one is already showing.");
        } else {
            mDialog = dialog;
            mDialog.show();
        }
    }

    /**
     * Applies the stored locale, or the default locale resource if none is stored.
     */
    public static void applyLocale(Context context) {
        String serializedLocale = AppPreferences.getInstance().getAppDefaultLocale();
        if (!TextUtils.isEmpty(serializedLocale)) {
            String[] localeString = TextUtils.split(serializedLocale, "_");
            // The stored value must have one or two parts, such as "en" or "en_US". A value like
            // "en_US_x" is ignored and the locale is left unchanged.
            if (localeString != null && localeString.length == 2){
                VerveUtils.setAppLocale(context, new Locale(localeString[0], localeString[1]));
            } else if (localeString != null && localeString.length == 1) {
                VerveUtils.setAppLocale(context, new Locale(localeString[0]));
            }
        } else {
            //For default locale
            String defaultLocaleString = context.getString(R.string.default_locale);
            if (!TextUtils.isEmpty(defaultLocaleString)) {
                Locale defaultLocale = VerveUtils.parseLocale(defaultLocaleString);
                // The value is stored with underscores so the split above accepts it on later
                // launches; for example, "en-US" is stored as "en_US".
                AppPreferences.getInstance().setAppDefaultLocale(defaultLocaleString.replace("-", "_"));
                VerveUtils.setAppLocale(context, defaultLocale);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On Android 10 the root activity with an empty back stack finishes with finishAfterTransition.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                && isTaskRoot() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }
}
