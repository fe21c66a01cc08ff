/*
 * Draws an overlay of playback controls (play/pause, close, mute, info, a progress bar and elapsed
 * and remaining time) and turns taps into calls on abstract methods that a subclass maps to its
 * player. setup() must run first: it creates the Handler and the ProgressTicker, which every 100
 * ms redraws progress and time labels and slides the top and bottom groups out once the user has
 * been idle past the hide delay. onClick routes each tap by the tapped view's tag, first resetting
 * that idle timer, then acting. The fields controlsHidden and playing are shared between the click
 * path and the ticker, and pauseControls() and resumeControls() switch the buttons and the ticker
 * together.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.DrawableRes;

import com.garrotor.advert.AdLog;
import com.garrotor.advert.R;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * A custom View for playback controls.
 *
 * <p>Public methods are:
 * <ul>
 * <li>{@link #setup(long, long, boolean)}
 * <li>{@link #pauseControls()}
 * <li>{@link #resumeControls() resumeControls()}</p>
 */
abstract class VideoPlayerControlsView extends FrameLayout implements View.OnClickListener {

    /**
     * Helper task, which ensures the hide controls at a certain period of inactivity and also updates the playback progress.
     */
    private static final class ProgressTicker implements Runnable {
        /**
         * Weak references let the view and handler be collected even while this runnable is still
         * queued on the handler.
         */
        private WeakReference<VideoPlayerControlsView> viewRef;
        private WeakReference<Handler> handlerRef;
        private long delay;
        private long lastTick;
        /**
         * When set, run() still does one last update but does not post itself again.
         */
        private boolean paused = false;

        ProgressTicker(VideoPlayerControlsView owner, Handler handler, long delay)
        {
            viewRef = new WeakReference<>(owner);
            handlerRef = new WeakReference<>(handler);
            // Starts the idle timer at construction; resetTimer() restarts it on each tap.
            lastTick = System.currentTimeMillis();
            this.delay = delay;
        }

        void pause()
        {
            paused = true;
        }

        void resetTimer()
        {
            lastTick = System.currentTimeMillis();
        }

        void resume()
        {
            paused = false;
        }

        @Override
        public void run()
        {
            VideoPlayerControlsView owner = viewRef.get();

            // A delay of zero or less turns auto-hide off.
            boolean hideControls = delay > 0;

            // Hides only while both the view's playing flag and the subclass report playback and
            // the idle time exceeds the delay; e.g. with delay 3000 and the last tap at 10000 ms,
            // the first tick after 13000 hides the controls.
            if (owner != null && owner.playing && hideControls && lastTick + delay < System.currentTimeMillis() && owner.isPlaying()) {
                owner.hideControls();
            }

            if (owner != null) {
                // Position is cast to int to match the progress bar, whose max setup() sets from
                // the duration.
                owner.setProgress((int)owner.getCurrentPosition());
                owner.updateTimeLabels();

                // Reposts itself every 100 ms, which forms the update loop.
                if (!paused && handlerRef.get() != null)
                    handlerRef.get().postDelayed(this, 100);
            }
        }
    }

    /**
     * Tags that onClick reads to route taps; TAG_WAKE marks this view itself.
     */
    private static final String TAG_PLAY_PAUSE = "Play_Pause";
    private static final String TAG_CLOSE = "Close";
    private static final String TAG_INFO = "Info";
    private static final String TAG_MUTE_UNMUTE = "Mute_UnMute";
    private static final String TAG_WAKE = "Wake";

    private ProgressTicker ticker;
    private Handler handler;

    private ImageView playButton;
    private ImageView closeButton;
    private ImageView muteButton;
    private ImageView infoButton;
    private ProgressBar progressBar;
    private TextView startTimeText;
    private TextView endTimeText;

    private ViewGroup topControls;
    private ViewGroup bottomControls;
    private FrameLayout animationLayout;

    /**
     * Set by the hide methods and cleared by the show methods; the animated variants run only on a
     * real change.
     */
    private boolean controlsHidden = false;
    /**
     * Records whether setButtonsEnabled was last called with true, so pause and resume toggle the
     * buttons only on change.
     */
    private boolean buttonsEnabled = false;
    /**
     * Set by setup and by the play/pause tap and read by the ticker, so auto-hide stops after the
     * user pauses.
     */
    private boolean playing = false;

    public VideoPlayerControlsView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Views are built in the constructor, so subclass overrides called from initViews run
        // before the subclass's own fields are set.
        initViews();
    }

    @RequiresApi(api = 19)
    private void animateLayoutChange()
    {
        // Fade-out over 300 ms, used to animate the indicator image away.
        TransitionSet transitions = new TransitionSet()
                .addTransition(new Fade(Fade.MODE_OUT))
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setDuration(300L);
        TransitionManager.beginDelayedTransition(animationLayout, transitions);
    }

    private void slideOutTop()
    {
        // Each slide helper skips a group the layout did not provide.
        if (topControls != null)
            hideGroup(topControls, Gravity.TOP);
    }

    private void slideInTop()
    {
        if (topControls != null)
            showGroup(topControls, Gravity.TOP);
    }

    private void slideOutBottom()
    {
        if (bottomControls != null)
            hideGroup(bottomControls, Gravity.BOTTOM);
    }

    private void slideInBottom()
    {
        if (bottomControls != null)
            showGroup(bottomControls, Gravity.BOTTOM);
    }

    private void initViews()
    {
        // Inflated without a parent and then added, so the layout becomes a child of this
        // FrameLayout.
        View rootView = inflate(getContext(), R.layout.verve_interstitial_video_ad_controls, null);
        addView(rootView);

        animationLayout = rootView.findViewById(R.id.animationLayout);
        topControls = rootView.findViewById(R.id.topControls);
        bottomControls = rootView.findViewById(R.id.bottomControls);
        playButton = rootView.findViewById(R.id.imageViewPlay);
        closeButton = rootView.findViewById(R.id.imageViewClose);
        infoButton = rootView.findViewById(R.id.imageViewInfo);
        muteButton = rootView.findViewById(R.id.imageViewMute);
        progressBar = rootView.findViewById(R.id.progressBar);
        startTimeText = rootView.findViewById(R.id.textViewStart);
        endTimeText = rootView.findViewById(R.id.textViewEnd);

        playButton.setTag(TAG_PLAY_PAUSE);
        closeButton.setTag(TAG_CLOSE);
        infoButton.setTag(TAG_INFO);
        muteButton.setTag(TAG_MUTE_UNMUTE);
        // Tagging the view itself lets a tap anywhere outside the buttons toggle the controls.
        setTag(TAG_WAKE);

        playButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        setOnClickListener(this);

        progressBar.setProgress(0);
        // This calls the subclass's getDuration() during construction; DefaultVideoControlsView
        // returns 0 here because its player is not yet set, and setup() replaces the max later.
        progressBar.setMax((int)getDuration());

        // The drawable is mutated first so the white SRC_IN tint applies to this bar only and not
        // to others sharing the same drawable state.
        Drawable layerDrawable = progressBar.getProgressDrawable().mutate();
        layerDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(layerDrawable);
    }

    private void showControls()
    {
        if (controlsHidden) {
            controlsHidden = false;
            slideInTop();
            slideInBottom();
        }
    }

    /**
     * Sets visibility with no animation; setup uses the immediate variants for the initial state.
     */
    private void showControlsImmediately()
    {
        controlsHidden = false;
        topControls.setVisibility(View.VISIBLE);
        bottomControls.setVisibility(View.VISIBLE);
    }

    private void hideControls()
    {
         if (!controlsHidden) {
             controlsHidden = true;
             slideOutTop();
             slideOutBottom();
         }
    }

    private void hideControlsImmediately()
    {
        controlsHidden = true;
        topControls.setVisibility(View.INVISIBLE);
        bottomControls.setVisibility(View.INVISIBLE);
    }

    private void showPlayButton()
    {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.vrv_video_control_play);
            playButton.setContentDescription(getResources().getString(R.string.videoAdPlay_description_play));
        }
        else {
            AdLog.logDebug("setPlayButtonState: button reference null.");
        }
    }


    private void showPauseButton()
    {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.vrv_video_control_pause);
            playButton.setContentDescription(getResources().getString(R.string.videoAdPlay_description_pause));
        }
        else {
            AdLog.logDebug("setPauseButtonState: button reference null.");
        }
    }

    private void updateTimeLabels()
    {
        long currentTime = getCurrentPosition();
        if (startTimeText != null)
            startTimeText.setText(formatTime(currentTime, false));
        // The end label shows remaining time; e.g. duration 30000 and position 12000 give "00:12"
        // and "- 00:18".
        if (endTimeText != null)
            endTimeText.setText(formatTime(getDuration() - currentTime, true));
    }


    private void showPlayIndicator()
    {
        showIndicator(R.drawable.vrv_player_indicator_play);
    }

    private void showPauseIndicator()
    {
        showIndicator(R.drawable.vrv_player_indicator_pause);
    }

    /**
     * Shows the mute icon and its description; onClick calls it just before mute() when audio is
     * on.
     */
    void showMuteButton()
    {
        if (muteButton != null) {
            muteButton.setImageResource(R.drawable.vrv_video_control_mute);
            muteButton.setContentDescription(getResources().getString(R.string.videoAdMute_description_mute));
        }
        else {
            AdLog.logDebug("setMuteButtonState: button reference null.");
        }
    }

    void showUnmuteButton()
    {
        if (muteButton != null) {
            muteButton.setImageResource(R.drawable.vrv_video_control_unmute);
            muteButton.setContentDescription(getResources().getString(R.string.videoAdMute_description_unmute));
        }
        else {
            AdLog.logDebug("setMuteButtonState: button reference null.");
        }
    }


    /**
     * Does nothing before setup(), which creates the handler and ticker; otherwise clears the
     * pause flag and posts the ticker to run at once.
     */
    void startTicker()
    {
        if (handler != null && ticker != null) {
            ticker.resume();
            handler.post(ticker);
        }
    }

    /**
     * Only stops reposting; a tick already queued still runs once.
     */
    void stopTicker()
    {
        if (ticker != null)
            ticker.pause();
    }

    /**
     * Disables the play, close and mute buttons and stops the ticker; the info button and the wake
     * tap stay active.
     */
    public void pauseControls()
    {
        if (buttonsEnabled) {
            setButtonsEnabled(false);
            buttonsEnabled = false;
        }

        stopTicker();
    }

    /**
     * Enables the buttons if they were disabled and restarts the ticker; setup() ends by calling
     * it.
     */
    public void resumeControls()
    {
        if (!buttonsEnabled) {
            setButtonsEnabled(true);
            buttonsEnabled = true;
        }

        startTicker();
    }

    /**
     * All view actions should happen here.
     */
    @Override
    public void onClick(View view)
    {
        try {
            String tag = (String)view.getTag();

            // First pass: every tagged tap restarts the idle timer, and a tap on the view itself
            // also toggles the controls.
            switch (tag) {
                case TAG_WAKE:
                    if (controlsHidden)
                        showControls();
                    else
                        hideControls();
                    if (ticker != null)
                        ticker.resetTimer();
                    break;
                case TAG_PLAY_PAUSE:
                case TAG_CLOSE:
                case TAG_MUTE_UNMUTE:
                case TAG_INFO:
                    if (ticker != null)
                        ticker.resetTimer();
                    break;
            }

            // Second pass performs the action; TAG_WAKE has no case here.
            switch (tag) {
                case TAG_PLAY_PAUSE:
                    // Decides from the subclass's isPlaying(), not the playing field, then updates
                    // the field so the ticker's auto-hide follows the user's choice.
                    if (isPlaying()) {
                        playing = false;
                        showPlayButton();
                        pause();
                        // Pausing flashes the pause indicator over the video; starting flashes the
                        // play indicator.
                        showPauseIndicator();
                    }
                    else {
                        playing = true;
                        showPauseButton();
                        startOrResume();
                        showPlayIndicator();
                    }
                    break;
                case TAG_MUTE_UNMUTE:
                    // The icon is switched before the subclass call, based on the audio state read
                    // beforehand.
                    if (isAudioOn()) {
                        showMuteButton();
                        mute();
                    }
                    else {
                        showUnmuteButton();
                        unmute();
                    }
                    break;
                case TAG_CLOSE:
                    close();
                    break;
                case TAG_INFO:
                    openInfo();
                    break;
            }
        }
        catch (ClassCastException ex) {
            AdLog.logDebug("VideoPlayerControlsView: onClick - Cannot cast tag.");
        }
    }

    /**
     * Subclass hooks that supply player state and carry out each action; formatTime treats
     * positions and durations as milliseconds.
     */
    abstract boolean isPlaying();
    abstract boolean isAudioOn();
    abstract long getCurrentPosition();
    abstract long getDuration();
    abstract void startOrResume();
    abstract void pause();
    abstract void close();
    abstract void unmute();
    abstract void mute();
    abstract void openInfo();

    /**
     * Flashes an indicator image: any earlier indicator is removed, the new one fills
     * animationLayout, and it is set invisible right away so it fades out.
     */
    private void showIndicator(@DrawableRes int drawableId)
    {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(drawableId);
        animationLayout.removeAllViews();
        animationLayout.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // On API 19 and up the transition must begin before the visibility change so the change is
        // animated; below that an AlphaAnimation is attached instead.
        if (Build.VERSION.SDK_INT >= 19)
            animateLayoutChange();
        else
            fadeOut(imageView);

        imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run before the ticker can work; the no-argument Handler binds to the calling thread's
     * Looper, and the ticker updates views on that thread.
     */
    public void setup(long duration, long controlsHideDelay, boolean soundEnabled)
    {
        handler = new Handler();
        ticker = new ProgressTicker(this, handler, controlsHideDelay);

        if (progressBar != null)
            progressBar.setMax((int)duration);
        showPauseButton();
        playing = true;

        // A hide delay of 0 starts the controls hidden; any other value shows them, but only a
        // positive delay lets the ticker hide them later, so a negative one keeps them shown.
        if (controlsHideDelay != 0)
            showControlsImmediately();
        else
            hideControlsImmediately();

        // Sound on shows the unmute icon and sound off the mute icon, the same pairing onClick
        // leaves after a tap.
        if (soundEnabled)
            showUnmuteButton();
        else
            showMuteButton();

        resumeControls();
    }

    /**
     * From API 19 a fade transition is used, with a slide from the given edge added on 21 and up;
     * below 19 a view animation runs; visibility is set after the transition begins so the change
     * is animated.
     */
    private void showGroup(ViewGroup group, int direction)
    {
        if (Build.VERSION.SDK_INT >= 19) {
            TransitionSet transitions = new TransitionSet();
            transitions
                    .addTransition(new Fade(Fade.MODE_IN))
                    .setInterpolator(new LinearOutSlowInInterpolator())
                    .setDuration(300L);

            if (Build.VERSION.SDK_INT >= 21)
                transitions.addTransition(new Slide(direction));

            TransitionManager.beginDelayedTransition(group, transitions);
        }
        else
            animateGroup(group, true, direction == Gravity.TOP);

        group.setVisibility(View.VISIBLE);
    }

    /**
     * The info button is left untouched.
     */
    private void setButtonsEnabled(boolean enabled)
    {
        if (playButton != null) {
            playButton.setEnabled(enabled);
        }

        if (closeButton != null) {
            closeButton.setEnabled(enabled);
        }

        if (muteButton != null) {
            muteButton.setEnabled(enabled);
        }
    }

    private void setProgress(int progress)
    {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; e.g. 3723000 gives "01:02:03" and 83000
     * gives "01:23", with "- " prefixed when toDisplay is true. Hours wrap at 24.
     */
    private String formatTime(long duration, boolean toDisplay)
    {
        int totalSeconds = (int)(duration / 1000) % 60;
        int totalMinutes = (int)((duration / (1000*60)) % 60);
        int totalHours = (int)((duration / (1000*60*60)) % 24);

        String format;
        if (totalHours > 0) {
            format = "%02d:%02d:%02d";
            if (toDisplay)
                format = "- " + format;
            return String.format(Locale.ENGLISH, format, totalHours, totalMinutes, totalSeconds);
        }
        else {
            format = "%02d:%02d";
            if (toDisplay)
                format = "- " + format;
            return String.format(Locale.ENGLISH, format, totalMinutes, totalSeconds);
        }
    }

    private void fadeOut(ImageView view)
    {
        // Fades from fully opaque to transparent over 300 ms.
        AlphaAnimation animation = new AlphaAnimation(1.f, 0.f);
        animation.setDuration(300L);
        animation.setInterpolator(new LinearInterpolator());
        view.setAnimation(animation);
        view.animate();
    }

    /**
     * Mirror of showGroup: the group fades out, sliding toward its edge on API 21 and up, and is
     * then made invisible.
     */
    private void hideGroup(ViewGroup group, int direction)
    {
        if (Build.VERSION.SDK_INT >= 19) {
            TransitionSet transitions = new TransitionSet();
            transitions
                    .addTransition(new Fade(Fade.MODE_OUT))
                    .setInterpolator(new LinearOutSlowInInterpolator())
                    .setDuration(300L);

            if (Build.VERSION.SDK_INT >= 21)
                transitions.addTransition(new Slide(direction));

            TransitionManager.beginDelayedTransition(group, transitions);
        }
        else
            animateGroup(group, false, direction == Gravity.TOP);

        group.setVisibility(View.INVISIBLE);
    }

    private void animateGroup(ViewGroup group, boolean in, boolean up)
    {
        // True makes every animation in the set share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // Alpha goes 0 to 1 when showing and 1 to 0 when hiding; fillAfter keeps the end alpha
        // once the animation ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(in ? 0 : 1, in ? 1 : 0);
        alphaAnimation.setFillAfter(true);

        float fromY, toY;
        // The top group moves by its full height, from -1 to 0 when showing; the bottom group
        // moves only a tenth of its height downward.
        if (up) {
            fromY = in ? -1 : 0;
            toY = in ? 0 : -1;
        }
        else {
            fromY = in ? 0.1f : 0f;
            toY = in ? 0f : 0.1f;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                fromY,
                Animation.RELATIVE_TO_SELF,
                toY
        );

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300L);
        animationSet.setInterpolator(new LinearInterpolator());
        group.startAnimation(animationSet);
    }
}
