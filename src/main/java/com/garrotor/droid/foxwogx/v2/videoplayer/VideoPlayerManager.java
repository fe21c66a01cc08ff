package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.AppUtils;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.DetailsActivity;

/**
 * Keeps one video fragment, found by VIDEO_PLAYER_FRAGMENT_TAG, inside a placeholder view added to
 * detailsRootView. expanded is the current layout; fullscreenState is the state the user asked
 * for, kept apart so rotation can expand and later undo it.
 */
public class VideoPlayerManager implements BaseVideoFragment.FragmentCallback {
    public static final String VIDEO_PLAYER_FRAGMENT_TAG = "VideoPlayerFragmentTag";
    /**
     * Video element's width.
     */
    private int placeholderWidth;
    /**
     * Video element's height.
     */
    private int placeholderHeight;

    /**
     * Saved playback position.
     */
    private int savedPosition = -1;

    /**
     * True if fragments should be restored on the next {@link #attachToPage(DetailsActivity, int)} call.
     */
    private boolean restorePending;
    /**
     * Horizontal offset.
     */
    private int horizontalOffset;

    /**
     * Vertical offset.
     */
    private int verticalOffset;

    /**
     * Determines if video player is in fullscreen mode.
     */
    private boolean expanded;
    /**
     * Target state of the video player.
     */
    private boolean fullscreenState;
    /**
     * Determines if fragment is shown right now.
     */
    private boolean fragmentShown;

    /**
     * Root view.
     */
    private RelativeLayout placeholderView;

    /**
     * Constructor.
     * @param activity  Activity.
     */
    public VideoPlayerManager(DetailsActivity activity) {
        // A fragment that still has the tag means the activity was recreated. The placeholder is
        // rebuilt, and restorePending makes attachToPage reapply the layout once playback is
        // back at savedPosition.
        BaseVideoFragment videoFragment = (BaseVideoFragment) activity.getSupportFragmentManager().findFragmentByTag(VIDEO_PLAYER_FRAGMENT_TAG);
        if (videoFragment != null) {
            restorePending = true;

            // On tablets fullscreenState is not taken from the fragment; only phones use it in
            // attachToPage.
            if (!AppUtils.isTablet()) {
                fullscreenState = videoFragment.isFullScreen();
            }

            videoFragment.setCallback(this);
            savedPosition = videoFragment.getCurrentPosition();
            videoFragment.setPlaybackListener(activity);

            // The fragment's translationY is used as the title height, because the title may not
            // be laid out yet.
            attachPlaceholder(activity, videoFragment.isFullScreen(), (int)videoFragment.getTranslationY());

            recordState(videoFragment.isFullScreen());
        }
    }

    /**
     * Show/hide video over details page.
     * @param activity        Activity.
     * @param fromRotation    True to keep the saved target state unchanged.
     */
    private void toggleOverlay(DetailsActivity activity, boolean fromRotation) {
        // fromRotation == true marks a rotation-driven toggle. It flips only expanded, so
        // fullscreenState keeps the user's choice and portrait can collapse a rotation-only
        // expand. Requires placeholderView, so call this only after attachPlaceholder.
        expanded = !expanded;

        if (!fromRotation) {
            fullscreenState = expanded;
        }

        final View rootView = activity.findViewById(R.id.detailsRootView);
        // Collapsed, the placeholder sits just below the title; expanded, it starts at the top of
        // the root view.
        placeholderView.setTranslationY(expanded ? 0 : activity.findViewById(R.id.title).getHeight());
        placeholderView.setLayoutParams(createLayoutParams(activity, expanded, false));

        setFullscreenFlag(activity, expanded);

        rootView.invalidate();
    }

    /**
     * Method executes once video player renders for the first time. It takes saved position and brings user to original viewing
     * conditions.
     *
     * @param activity        Activity.
     * @param position        Position.
     */
    public void attachToPage(final DetailsActivity activity, int position) {
        // Runs once per restore, and only when the reported position equals savedPosition exactly;
        // any other position is ignored.
        if (restorePending && savedPosition == position) {
            restorePending = false;
            activity.layoutVideoControls(true, savedPosition);

            if (!AppUtils.isTablet()) {
                // Phones in landscape are always expanded. In portrait, an expand is undone only
                // if it came from rotation (fullscreenState false).
                if (activity.isInLandscape()) {
                    if (!expanded) {
                        toggleOverlay(activity, true);
                    }
                } else {
                    if (expanded && !fullscreenState) {
                        toggleOverlay(activity, true);
                    }
                }
            }
        }
    }

    /**
     * Save restore pending state.
     * @param pending   Set as pending.
     */
    public void setRestorePending(boolean pending) {
        restorePending = pending;
    }

    /**
     * Stops the video player, as when the host closes the video.
     * @param activity  Activity.
     */
    public void stopPlayback(DetailsActivity activity) {
        BaseVideoFragment videoFragment = getPlayerFragment(activity);
        if (videoFragment != null) {
            videoFragment.endPlayback();
        }
    }

    /**
     * Collapse the video.
     * @param activity  Activity.
     */
    public void collapse(final DetailsActivity activity) {
        toggleOverlay(activity, false);
    }

    /**
     * Create layout parameters.
     * @param expanded      Expanded.
     * @param initial       Initial.
     * @return Layout parameters.
     */
    private RelativeLayout.LayoutParams createStandardLayoutParams(DetailsActivity activity, boolean expanded, boolean initial) {
        // MATCH_PARENT both ways when expanded, otherwise the size stored by setPlayerBounds.
        int width = expanded ? RelativeLayout.LayoutParams.MATCH_PARENT : placeholderWidth;
        int height = expanded ? RelativeLayout.LayoutParams.MATCH_PARENT : placeholderHeight;

        RelativeLayout.LayoutParams params = null;
        if (initial) {
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            // Non-initial calls edit the attached placeholder's own params, so placeholderView
            // must already be in the view tree.
            params = (RelativeLayout.LayoutParams) placeholderView.getLayoutParams();
            params.width = width;
            params.height = height;
        }

        // In portrait the width is always full, whatever was stored.
        if (!activity.isInLandscape()) {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return params;
    }

    /**
     * Create layout parameters for tablets.
     *
     * @param activity    Activity.
     * @param fullscreen  Full screen.
     * @param init        Init.
     * @return Layout parameters.
     */
    private RelativeLayout.LayoutParams createTabletLayoutParams(DetailsActivity activity, boolean fullscreen, boolean init) {
        int width = fullscreen ? RelativeLayout.LayoutParams.MATCH_PARENT : placeholderWidth;
        int height = fullscreen ? RelativeLayout.LayoutParams.MATCH_PARENT : placeholderHeight;

        RelativeLayout.LayoutParams params = null;
        if (init) {
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            params = (RelativeLayout.LayoutParams) placeholderView.getLayoutParams();
            params.width = width;
            params.height = height;
        }

        // Passing 0 clears the centering rule, because tablets position the player by margins
        // instead.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

        RelativeLayout.LayoutParams fragmentParams = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();

        // In landscape the left margin is horizontalOffset plus 10dp; in portrait the vertical
        // offset is used for both margins.
        int marginLeft = activity.isInLandscape() ? horizontalOffset + AppUtils.dpToPx(10, activity) : verticalOffset;
        fragmentParams.leftMargin = fullscreen ? 0 : marginLeft;
        fragmentParams.topMargin = fullscreen ? 0 : verticalOffset;
        fragmentContainer.setLayoutParams(fragmentParams);

        // The placeholder grows by the margins so the container inside keeps the stored size. For
        // example, 600x338 with a portrait offset of 20 gives a 620x358 placeholder and a
        // container at (20, 20).
        if (!fullscreen) {
            params.width += marginLeft;
            params.height += verticalOffset;
        }

        return params;
    }

    /**
     * Show video over details page.
     *
     * @param activity    Activity.
     * @param videoParams Video params.
     * @param position    Position.
     * @param fullscreen  Fullscreen state.
     * @param limitedAd   Limited ad tracking state.
     */
    public void play(final DetailsActivity activity, VideoPlayerParams videoParams, int position,
                          boolean fullscreen, boolean limitedAd) {
        // No-op for a missing or finishing activity, so nothing is attached to a window that is
        // going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!AppUtils.isTablet()) {
            fullscreenState = fullscreen;
        }
        savedPosition = position;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        BaseVideoFragment previousVideoFragment = (BaseVideoFragment) fragmentManager.findFragmentByTag(VIDEO_PLAYER_FRAGMENT_TAG);
        // A leftover fragment is removed synchronously to free the tag and the container. The same
        // instance is re-added below with its state, not recreated.
        if (previousVideoFragment != null) {
            AppLogger.log("Video Fragment still exists !!!");
            fragmentManager.beginTransaction().remove(previousVideoFragment).commit();
            fragmentManager.executePendingTransactions();
        }

        int titleHeight = activity.findViewById(R.id.title).getHeight();
        // The title reports 0 height before layout; the old fragment's offset is used instead.
        if (titleHeight == 0 && previousVideoFragment != null) {
            titleHeight = (int) previousVideoFragment.getTranslationY();
        }

        if (placeholderView != null) {
            ((ViewGroup) activity.findViewById(R.id.detailsRootView)).removeView(placeholderView);
        }

        // The placeholder must exist before the add transaction, because the fragment goes into
        // its videoFragmentPlaceholder child.
        attachPlaceholder(activity, fullscreen, titleHeight);

        if (previousVideoFragment == null) {
            previousVideoFragment = BaseVideoFragment.newInstance(videoParams, true, false, limitedAd);
            // Only a new instance gets the offset; a reused one keeps its own.
            previousVideoFragment.setTranslationY(titleHeight);
        }

        previousVideoFragment.setCallback(this);
        previousVideoFragment.setPlaybackListener(activity);
        previousVideoFragment.setFullScreen(fullscreen);

        fragmentManager.beginTransaction().add(R.id.videoFragmentPlaceholder, previousVideoFragment, VIDEO_PLAYER_FRAGMENT_TAG).commit();
        // Executing at once means the fragment is added before state is recorded and controls are
        // laid out.
        fragmentManager.executePendingTransactions();

        recordState(fullscreen);
        setFullscreenFlag(activity, fullscreen);
        activity.layoutVideoControls(true, position);
    }

    /**
     * Record activity state.
     * @param fullscreen    Fullscreen state.
     */
    private void recordState(boolean fullscreen) {
        fragmentShown = true;
        expanded = fullscreen;
    }

    /**
     * Check if fragment is shown right now.
     * @return  Fragment shown state.
     */
    public boolean isActive() {
        return fragmentShown;
    }

    /**
     * Find video fragment.
     * @param activity    Activity.
     * @return Video player fragment.
     */
    public BaseVideoFragment getPlayerFragment(BaseActivity activity) {
        return (BaseVideoFragment) activity.getSupportFragmentManager().findFragmentByTag(VIDEO_PLAYER_FRAGMENT_TAG);
    }

    /**
     * Check if placeholder created.
     * @return  Placeholder availability.
     */
    public boolean isPlayerVisible() {
        return placeholderView != null;
    }

    /**
     * Video fragment placeholder.
     */
    private FrameLayout fragmentContainer;

    /**
     * Attach video player root.
     * @param activity      Activity.
     * @param fullscreen    Fullscreen state.
     * @param titleHeight   Title height.
     */
    private void attachPlaceholder(DetailsActivity activity, boolean fullscreen, int titleHeight) {
        // Inflated with no parent; its layout params come from createLayoutParams when it is
        // added. fragmentContainer is set here before that call, because the tablet path reads it.
        placeholderView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.video_player_placeholder, null);
        fragmentContainer = (FrameLayout) placeholderView.findViewById(R.id.videoFragmentPlaceholder);

        // A fullscreen player starts at the top, with no title offset.
        if (!fullscreen) {
            placeholderView.setTranslationY(titleHeight);
        }

        final View rootView = activity.findViewById(R.id.detailsRootView);
        ((ViewGroup) rootView).addView(placeholderView, createLayoutParams(activity, fullscreen, true));
        rootView.invalidate();
    }

    /**
     * Create layout parameters.
     * @param expanded      Expanded.
     * @param initial       Initial.
     * @return Layout parameters.
     */
    private RelativeLayout.LayoutParams createLayoutParams(DetailsActivity activity, boolean expanded, boolean initial) {
        // Tablets use margin-based params, phones centered params.
        if (AppUtils.isTablet()) {
            return createTabletLayoutParams(activity, expanded, initial);
        } else {
            return createStandardLayoutParams(activity, expanded, initial);
        }
    }

    /**
     * Update layout size.
     * @param activity          Activity.
     * @param placeholderWidth  Placeholder width.
     * @param placeholderHeight Placeholder height.
     * @param horizontalOffset  Horizontal offset.
     * @param verticalOffset    Vertical offset.
     */
    public void setPlayerBounds(DetailsActivity activity,int placeholderWidth, int placeholderHeight, int horizontalOffset, int verticalOffset) {
        this.placeholderWidth = placeholderWidth;
        this.placeholderHeight = placeholderHeight;
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;

        // Sizes are applied at once only while a restore is pending; otherwise they take effect on
        // the next toggle or attach.
        if (restorePending && placeholderView != null) {
            placeholderView.setLayoutParams(createLayoutParams(activity, expanded, false));
        }
    }

    /**
     * Hide the video.
     * @param activity  Activity.
     */
    public void closePlayer(DetailsActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (placeholderView != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            BaseVideoFragment videoFragment = (BaseVideoFragment) fragmentManager.findFragmentByTag(VIDEO_PLAYER_FRAGMENT_TAG);
            if (videoFragment != null) {
                recordState(false);
                videoFragment.setFullScreen(false);

                setFullscreenFlag(activity, false);
                activity.layoutVideoControls(false, savedPosition);

                // Paused before removal so the ad stops playing while the fragment is being torn
                // down.
                videoFragment.pauseAd();
                fragmentManager.beginTransaction().remove(videoFragment).commit();
                fragmentManager.executePendingTransactions();

                fragmentShown = false;
                expanded = false;
            }

            ((ViewGroup) activity.findViewById(R.id.detailsRootView)).removeView(placeholderView);
            fragmentContainer = null;
            placeholderView = null;
        }

        // Reset so a later attachToPage cannot restore a hidden player.
        savedPosition = -1;
        restorePending = false;
    }

    /**
     * Set fullscreen flag.
     * @param activity      Activity.
     * @param fullscreen    Fullscreen.
     */
    private void setFullscreenFlag(BaseActivity activity, boolean fullscreen) {
        Window window = activity.getWindow();
        if (fullscreen) {
            // FLAG_FULLSCREEN hides the status bar while the player is expanded.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Check if video player is expanded.
     * @return  Expanded state.
     */
    public boolean isFullscreen() {
        return expanded;
    }

    /**
     * Set placeholder x.
     * @param x     Pixels to move.
     */
    public void setOffset(int x) {
        if (placeholderView != null) {
            placeholderView.setX(x);
        }
    }

    @Override
    public void onNativePlayerFallback(BaseActivity activity) {
        // Replaces the fragment with one built with the third newInstance flag set. Fullscreen,
        // limited ad tracking and the video paths are copied from the old one, and the old
        // fragment is removed synchronously first so the tag is free.
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            BaseVideoFragment oldFragment = (BaseVideoFragment) fragmentManager.findFragmentByTag(VIDEO_PLAYER_FRAGMENT_TAG);
            if (oldFragment != null) {
                boolean fullScreen = oldFragment.isFullScreen();
                boolean limitedAd = oldFragment.isLimitedAdTracking();
                VideoPlayerParams params = new VideoPlayerParams(oldFragment.getVideoTitle(), oldFragment.getContentVideoPath(), oldFragment.getVideoSubtitle(), oldFragment.getVideoMimeType());

                AppLogger.log("Native player callback - Removind old fragment");
                fragmentManager.beginTransaction().remove(oldFragment).commit();
                fragmentManager.executePendingTransactions();

                BaseVideoFragment newFragment = BaseVideoFragment.newInstance(params, true, true, limitedAd);

                if (activity instanceof DetailsActivity) {
                    newFragment.setPlaybackListener((DetailsActivity)activity);
                }

                newFragment.setFullScreen(fullScreen);
                fragmentManager.beginTransaction().add(R.id.videoFragmentPlaceholder, newFragment, VIDEO_PLAYER_FRAGMENT_TAG).commit();
                fragmentManager.executePendingTransactions();

                recordState(fullScreen);

                if (activity instanceof DetailsActivity) {
                    ((DetailsActivity) activity).layoutVideoControls(true, savedPosition);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown.
            AppLogger.log("onNativePlayerFallback exception: " + e.getMessage());
        }
    }
}
