/*
 * Drives an on-screen playback control bar inside a root view: it finds and wires the close,
 * play/pause, fullscreen, subtitle and seek widgets, shows or hides groups of them per
 * ControlsMode, and keeps the seek bar and time labels in step with a MediaPlayerControl. Showing
 * the controls starts a self-rescheduling progress loop on UpdateHandler and, with a positive
 * timeout, a HideControlsTask that hides the root later. User actions restart the five-second hide
 * timer through resetHideTimer. setMediaControl must be called before progress, play/pause and
 * seeking have any effect, and release stops both timers.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.mediarouter.app.MediaRouteButton;

import com.garrotor.droid.core.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class PlayerControlsView {

    /**
     * Called when the subtitle toggle's checked state changes, whether from a tap or from
     * setSubtitleChecked.
     */
    interface SubtitleListener {
        void onSubtitlesOn();
        void onSubtitlesOff();
    }

    /**
     * Timeout that resetHideTimer passes to showControls, so each user action keeps the controls
     * up for another five seconds.
     */
    private static final int DEFAULT_HIDE_TIMEOUT_MS = 5000;
    /**
     * The only message code UpdateHandler reacts to; each one refreshes progress and may post the
     * next one.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;

    /**
     * setControlsMode maps each mode to one apply*Layout method. Those methods only set the
     * visibility of the views they name, so any view a mode does not touch keeps what the previous
     * mode gave it.
     */
    enum ControlsMode {
        TYPE_INLINED,
        TYPE_AD_PLAYING,
        TYPE_AD_PLAYING_INLINED,
        TYPE_MIXED_MEDIA,
        TYPE_JUST_CLOSE
    }

    /**
     * True from the start to the end of a seek-bar drag; updateProgress returns early while it is
     * set, so the loop does not pull the thumb back under the finger.
     */
    private boolean seeking;
    /**
     * Target position in ms computed from the thumb while dragging and applied by seekTo only when
     * the drag ends.
     */
    private long seekPosition;
    /**
     * Local flag flipped on every fullscreen tap to choose the icon; nothing here reads the real
     * fullscreen state back.
     */
    private boolean fullscreen;
    /**
     * Set to true only by setSubtitleVisibility(VISIBLE) and read by the inlined and mixed-media
     * layouts to decide whether the toggle and top bar appear.
     */
    private boolean subtitleShown;
    /**
     * While false, showControls does nothing, so the controls cannot reappear until
     * setControlsEnabled(true).
     */
    private boolean controlsEnabled = true;
    /**
     * Handler and task of the pending hide; both are null when no hide is scheduled.
     */
    private Handler hideHandler;
    private HideControlsTask hideTask;

    private View root;
    private ImageView playPauseButton;
    private ImageView fullscreenButton;
    private ToggleButton subtitleToggle;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar seekBar;
    private MediaRouteButton castButton;
    /**
     * formatter writes into this builder, which formatTime empties before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private MediaPlayerControl mediaControl;
    private ControlsListener controlsListener;
    private View topControls;
    private View closeButton;
    private View bottomControls;
    private SubtitleListener subtitleListener;
    private View.OnClickListener subtitleClickListener;
    private View dummyView;
    private View label;
    private PlayerProgressListener progressListener;

    /**
     * Drives the progress loop; it holds this view only weakly.
     */
    private Handler updateHandler;


    /**
     * Order matters: bindView stores the listener before initViews decides whether to attach the
     * seek listener, and the label is only found inside initViews, so it must run before the
     * showClose check. The root starts hidden.
     */
    public PlayerControlsView(
            View rootView,
            PlayerProgressListener progressListener,
            ControlsListener listener,
            boolean showClose) {
        this.progressListener = progressListener;
        bindView(rootView, listener);
        // Created after bindView; the seek callbacks read this field only when events arrive, so
        // they see it.
        updateHandler = new UpdateHandler(this);
        // showClose only affects the label here; the close button itself is still shown by the
        // inlined layout that initViews applies.
        if (!showClose) {
            label.setVisibility(View.VISIBLE);
        }
    }

    private ControlsListener getControlsListener() {
        return controlsListener;
    }

    /**
     * Hides every interactive control and both time labels; the fullscreen button, bottom bar and
     * dummyView keep their previous visibility.
     */
    private void applyAdPlayingLayout() {
        closeButton.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        subtitleToggle.setVisibility(View.GONE);
        currentTimeView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
    }

    /**
     * Like the ad layout, but the close button stays reachable and dummyView is shown in place of
     * the hidden controls.
     */
    private void applyAdPlayingInlinedLayout() {
        closeButton.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        subtitleToggle.setVisibility(View.GONE);
        currentTimeView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
        dummyView.setVisibility(View.VISIBLE);
    }

    /**
     * Full control set; the subtitle toggle appears only once setSubtitleVisibility has shown it.
     */
    private void applyInlinedLayout() {
        closeButton.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.VISIBLE);
        fullscreenButton.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        subtitleToggle.setVisibility(subtitleShown ? View.VISIBLE : View.GONE);
        bottomControls.setVisibility(View.VISIBLE);
        currentTimeView.setVisibility(View.VISIBLE);
        durationView.setVisibility(View.VISIBLE);
        dummyView.setVisibility(View.GONE);
    }

    /**
     * Only the close button and bottom bar are set; the top bar and its contents keep their
     * previous state.
     */
    private void applyJustCloseLayout() {
        closeButton.setVisibility(View.VISIBLE);
        bottomControls.setVisibility(View.GONE);
    }

    /**
     * The top bar is kept only when it has something to show: the subtitle toggle or an already
     * visible cast button.
     */
    private void applyMixedMediaLayout() {
        closeButton.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.VISIBLE);
        fullscreenButton.setVisibility(View.GONE);
        seekBar.setVisibility(View.VISIBLE);
        subtitleToggle.setVisibility(subtitleShown ? View.VISIBLE : View.GONE);
        topControls.setVisibility(subtitleShown || castButton.getVisibility() == View.VISIBLE ?
                View.VISIBLE : View.GONE);
        bottomControls.setVisibility(View.VISIBLE);
        currentTimeView.setVisibility(View.VISIBLE);
        durationView.setVisibility(View.VISIBLE);
        dummyView.setVisibility(View.GONE);
    }

    /**
     * The icon reflects isPlaying at call time; with no media control the icon is left as it is.
     */
    private void updatePlayPauseButton() {
        if (mediaControl != null) {
            playPauseButton
                    .setImageResource(mediaControl.isPlaying() ? R.drawable.video_pause :
                            R.drawable.video_play);
        }
    }

    /**
     * Returns the current position in ms, or 0 while dragging or without a media control. The seek
     * bar runs 0 to 1000, so positions are scaled to thousandths of the duration.
     */
    private int updateProgress() {
        if (seeking || mediaControl == null) {
            return 0;
        }

        final int position = mediaControl.getCurrentPosition();
        int duration = mediaControl.getDuration();
        seekBar.setEnabled(duration > 0);

        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                // Example: position 30000 of duration 120000 gives 1000 * 30000 / 120000 = 250, a
                // quarter of the bar.
                seekBar.setProgress((int) pos);
            }
            // The buffer percentage is scaled to the 1000-step bar; 40 percent becomes 400.
            final int percent = mediaControl.getBufferPercentage();
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (durationView != null) {
            durationView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }

        // UpdateHandler uses this position to time the next tick to the next whole second.
        return position;
    }

    /**
     * Example: 3725000 ms is 3725 s, so 5 s, 62 % 60 = 2 min and 1 h, giving "1:02:05"; 65000 ms
     * has no hours and gives "01:05".
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // formatter appends to the shared builder, so without this reset each result would carry
        // all earlier times in front of it.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Deactivating stops a task that has already left the queue from hiding, and removeCallbacks
     * drops one still pending; clearing both fields lets scheduleHide start fresh.
     */
    private void cancelHideTimer() {
        if (hideTask != null) {
            hideTask.deactivate();
        }
        if (hideHandler != null && hideTask != null) {
            hideHandler.removeCallbacks(hideTask);
        }
        hideTask = null;
        hideHandler = null;
    }

    /**
     * Static with a weak reference so queued messages do not keep the controls view alive; once it
     * is collected, handleMessage returns without work.
     */
    private static class UpdateHandler extends Handler {

        private final WeakReference<PlayerControlsView> ref;

        private PlayerControlsView get() {
            return ref != null && ref.get() != null ? ref.get() : null;
        }

        private UpdateHandler(PlayerControlsView controlsView) {
            this.ref = new WeakReference<>(controlsView);
        }

        @Override
        public void handleMessage(Message msg) {
            int pos;
            PlayerControlsView controlsView = get();
            if (controlsView == null) {
                return;
            }

            if (msg.what == MSG_UPDATE_PROGRESS) {
                pos = controlsView.updateProgress();
                // The loop keeps running only while not dragging, visible and playing; otherwise
                // it stops until showControls or the end of a drag sends a new message.
                if (!controlsView.isSeeking() && controlsView.isVisible() &&
                        controlsView.isPlaying()) {
                    // next update on the next whole second of playback
                    msg = obtainMessage(MSG_UPDATE_PROGRESS);
                    // Example: at 12345 ms the next update comes 1000 - 345 = 655 ms later, at
                    // 13000 ms.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
            }
        }
    }

    /**
     * Posted by scheduleHide; the active flag lets cancelHideTimer neutralise it even if it can no
     * longer be removed from the queue.
     */
    private class HideControlsTask implements Runnable {

        private volatile boolean active = true;

        public void deactivate() {
            active = false;
        }

        @Override
        public void run() {
            if (active) {
                hide();
            }
        }
    }

    ToggleButton getSubtitleToggle() {
        return subtitleToggle;
    }

    /**
     * The seek listener is attached only if a ControlsListener exists at this point, so without
     * one the bar can be dragged but never seeks. Ends in the inlined layout.
     */
    public void initViews() {
        closeButton = root.findViewById(R.id.close_video);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getControlsListener() != null) {
                    getControlsListener().onClose();
                }
            }
        });

        seekBar = (SeekBar) root.findViewById(R.id.seekBar);
        // 1000 steps; updateProgress and onProgressChanged both convert between this range and
        // milliseconds.
        seekBar.setMax(1000);
        if (getControlsListener() != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                    if (fromUser && mediaControl != null) {
                        resetHideTimer();
                        long duration = mediaControl.getDuration();
                        // Computed in long because duration is long; example: duration 120000 and
                        // value 250 give 30000 ms.
                        seekPosition = duration * value / 1000L;
                        if (currentTimeView != null) {
                            currentTimeView.setText(formatTime((int) seekPosition));
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    // A timeout of 0 shows the controls with no hide timer for the whole drag, and
                    // removing the queued updates stops the loop from moving the thumb.
                    showControls(0);
                    seeking = true;
                    updateHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    if (progressListener != null && mediaControl != null) {
                        int pos = mediaControl.getCurrentPosition();
                        // Only non-negative positions are reported as the pre-seek position.
                        if (pos > -1) {
                            progressListener.onPositionChanged(pos);
                        }
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    // Clearing seeking first lets updateProgress and the restarted loop run again;
                    // the seek and the report then use the position chosen during the drag.
                    seeking = false;
                    updateProgress();
                    resetHideTimer();
                    updateHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    if (mediaControl != null) {
                        mediaControl.seekTo((int) seekPosition);
                    }
                    if (progressListener != null) {
                        progressListener.onPositionChanged((int) seekPosition);
                    }
                }
            });
        }

        playPauseButton = (ImageView) root.findViewById(R.id.controlButton);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told first, then the control is toggled based on isPlaying at
                // the moment of the tap.
                if (getControlsListener() != null) {
                    getControlsListener().onPlayPause();
                }
                if (mediaControl != null) {
                    if (mediaControl.isPlaying()) {
                        mediaControl.pause();
                    } else {
                        mediaControl.start();
                    }
                }
                resetHideTimer();
            }
        });

        fullscreenButton = (ImageView) root.findViewById(R.id.toggleFullScreenButton);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getControlsListener() != null) {
                    getControlsListener().onFullscreenToggle();
                }
                // Flipped even when no listener is set, so the icon can change without anything
                // else reacting.
                fullscreen = !fullscreen;
                fullscreenButton.setImageResource(fullscreen ? R.drawable.video_shrink :
                        R.drawable.video_expand);
                resetHideTimer();
            }
        });

        subtitleToggle = (ToggleButton) root.findViewById(R.id.toggleSubtitleButton);
        subtitleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (subtitleListener != null) {
                    if (isChecked) {
                        subtitleListener.onSubtitlesOn();
                    } else {
                        subtitleListener.onSubtitlesOff();
                    }
                }
                resetHideTimer();
            }
        });
        // Separate from the check-change listener; a tap toggles the checked state and then calls
        // this click listener as well.
        subtitleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subtitleClickListener != null) {
                    subtitleClickListener.onClick(view);
                }
            }
        });

        castButton = (MediaRouteButton) root.findViewById(R.id.chromeCastButton);

        label = root.findViewById(R.id.exoPlayerLabel);

        topControls = root.findViewById(R.id.topControls);
        bottomControls = root.findViewById(R.id.bottomControls);
        currentTimeView = (TextView) root.findViewById(R.id.time_current);
        durationView = (TextView) root.findViewById(R.id.time_duration);
        dummyView = root.findViewById(R.id.dummyView);

        // Applied with subtitleShown still false, so the subtitle toggle starts hidden.
        setControlsMode(ControlsMode.TYPE_INLINED);
    }

    public boolean isPlaying() {
        return mediaControl != null && mediaControl.isPlaying();
    }

    public boolean isSeeking() {
        return seeking;
    }

    /**
     * Only the root's own visibility counts; the progress loop stops once this is false.
     */
    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    public void resetHideTimer() {
        showControls(DEFAULT_HIDE_TIMEOUT_MS);
    }

    public void refresh() {
        updatePlayPauseButton();
        updateProgress();
    }

    /**
     * Replaces any pending hide. new Handler() binds to the calling thread's Looper, so this must
     * run on a thread that has one.
     */
    private void scheduleHide(int timeout) {
        cancelHideTimer();
        hideHandler = new Handler();
        hideTask = new HideControlsTask();
        hideHandler.postDelayed(hideTask, timeout);
    }

    public interface ControlsListener {
        void onClose();
        void onPlayPause();
        void onFullscreenToggle();
    }

    /**
     * Disabling hides at once and makes showControls a no-op; a hide timer already pending still
     * runs, which only hides again.
     */
    public void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
        if (!enabled) {
            hide();
        }
    }

    public void setSubtitleListener(SubtitleListener subtitleListener) {
        this.subtitleListener = subtitleListener;
    }

    public void setSubtitleClickListener(View.OnClickListener subtitleClickListener) {
        this.subtitleClickListener = subtitleClickListener;
    }

    MediaRouteButton getCastButton() {
        return castButton;
    }

    /**
     * A positive timeout schedules a hide; 0 cancels any pending hide, so the controls stay until
     * hide is called. The immediate message restarts the progress loop.
     */
    private void showControls(int timeout) {
        if (controlsEnabled) {
            updateProgress();
            updatePlayPauseButton();
            root.setVisibility(View.VISIBLE);
            updateHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

            Message msg = updateHandler.obtainMessage();
            if (timeout > 0) {
                scheduleHide(timeout);
                updateHandler.sendMessageDelayed(msg, timeout);
            } else {
                cancelHideTimer();
            }
        }
    }

    public void setMediaControl(MediaPlayerControl control) {
        mediaControl = control;
    }

    private void bindView(View view, ControlsListener controlsListener) {
        this.controlsListener = controlsListener;
        root = view;
        root.setVisibility(View.GONE);

        // The formatter is created after initViews; nothing initViews runs formats a time.
        initViews();

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }


    /**
     * Clears queued progress messages and the hide timer and detaches the seek listener, so no
     * drag reaches mediaControl after this; updateHandler is null from here on.
     */
    public void release() {
        updateHandler.removeMessages(MSG_UPDATE_PROGRESS);
        updateHandler = null;
        cancelHideTimer();
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
    }

    public void setControlsMode(ControlsMode controlsMode) {
        switch (controlsMode) {
            case TYPE_INLINED:
                applyInlinedLayout();
                break;
            case TYPE_AD_PLAYING:
                applyAdPlayingLayout();
                break;
            case TYPE_AD_PLAYING_INLINED:
                applyAdPlayingInlinedLayout();
                break;
            case TYPE_MIXED_MEDIA:
                applyMixedMediaLayout();
                break;
            case TYPE_JUST_CLOSE:
                applyJustCloseLayout();
                break;
        }
    }

    /**
     * Only VISIBLE changes the flags; GONE or INVISIBLE hides the toggle but leaves subtitleShown
     * and the top bar as they were.
     */
    public void setSubtitleVisibility(int visibility) {
        subtitleToggle.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            subtitleShown = true;
            topControls.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the value changes, the check-change listener fires and calls the SubtitleListener.
     */
    public void setSubtitleChecked(boolean checked) {
        subtitleToggle.setChecked(checked);
    }

    /**
     * Positions and durations are in ms, as formatTime expects; getBufferPercentage is multiplied
     * by 10 to fit the 1000-step seek bar.
     */
    public interface MediaPlayerControl {
        void start();
        void pause();
        boolean isPlaying();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int position);
        int getBufferPercentage();
        void setCastPlayerEnabled(boolean enabled);
    }
}
