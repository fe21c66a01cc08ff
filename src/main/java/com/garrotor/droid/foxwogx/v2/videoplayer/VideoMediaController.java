/*
 * Extends the platform MediaController with a caption toggle and a small fullscreen button. Every
 * constructor creates both views hidden, and they join the controller's layout when setAnchorView
 * runs. Caption check changes are forwarded to a CaptionToggleListener. Touch down, up and cancel
 * are reported to a ControlTouchListener before normal dispatch. show re-positions the popup
 * window over its anchor on tablets below API 18 by reading MediaController's private fields
 * through reflection.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ToggleButton;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.AppUtils;

import java.lang.reflect.Field;

/**
 * Extended MediaController with custom controls and handlers.
 */
class VideoMediaController extends MediaController {
    /**
     * Package-private, so classes in the same package can reach the two views directly.
     */
    ToggleButton captionToggle;
    Button fullscreenButton;

    private ControlTouchListener touchListener;
    private CaptionToggleListener toggleListener;

    /**
     * Listener for caption.
     */
    interface CaptionToggleListener {
        /**
         * Fired when toggle is checked.
         */
        void onCaptionChecked();

        /**
         * Fired when toggle is unchecked.
         */
        void onCaptionUnchecked();
    }

    /**
     * Touch listener.
     */
    interface ControlTouchListener {
        /**
         * Touch listener.
         */
        void onTouchDown();

        /**
         * Cancel touch.
         */
        void onTouchCancel();

        /**
         * Finish touch.
         */
        void onTouchUp();
    }

    // region Construction

    public VideoMediaController(Context context) {
        // Both views are created in every constructor, so setAnchorView and the setters below can
        // rely on them being non-null.
        super(context);
        createCaptionToggle();
        initFullscreenButton();
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);

        // Added after the superclass call so they are later children of this FrameLayout and draw
        // on top of the standard controls.
        addView(captionToggle);
        addView(fullscreenButton);
    }

    public VideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        createCaptionToggle();
        initFullscreenButton();
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        // Runs after super.show, so it overrides the window position that show has just applied.
        fixPosition();
    }

    /**
     * Moves the controller window over the anchor on older tablets.
     */
    private void fixPosition() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Acts only below API 18 on tablets; everywhere else the superclass placement stands.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && AppUtils.isTablet()) {
            try {
                // Private fields are read by name. Any failure here, such as a missing field or a
                // null value, is caught and logged, leaving the default position.
                Field anchorField = MediaController.class.getDeclaredField("mAnchor");
                anchorField.setAccessible(true);
                View _mAnchor = (View) anchorField.get(this);

                Field decorField = MediaController.class.getDeclaredField("mDecor");
                decorField.setAccessible(true);
                View _mDecor = (View) decorField.get(this);

                Field decLayoutParams = MediaController.class.getDeclaredField("mDecorLayoutParams");
                decLayoutParams.setAccessible(true);
                WindowManager.LayoutParams _mDecorLayoutParams = (WindowManager.LayoutParams) decLayoutParams.get(this);

                Field windowManager = MediaController.class.getDeclaredField("mWindowManager");
                windowManager.setAccessible(true);
                WindowManager _mWindowManager = (WindowManager) windowManager.get(this);

                int[] anchorPos = new int[2];
                _mAnchor.getLocationOnScreen(anchorPos);

                // Measuring the decor within the anchor's size makes getMeasuredHeight usable for
                // the y calculation below.
                _mDecor.measure(MeasureSpec.makeMeasureSpec(_mAnchor.getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(_mAnchor.getHeight(), MeasureSpec.AT_MOST));

                _mDecorLayoutParams.width = _mAnchor.getWidth();
                if (landscape) {
                    // In landscape, shifts left by half the screen width minus half the anchor
                    // width, then right by 40 dp in pixels. For example, a 1280 px screen and an
                    // 800 px anchor give -(640 - 400) = -240 before the 40 dp is added.
                    _mDecorLayoutParams.x = -(getResources().getDisplayMetrics().widthPixels / 2 - _mAnchor.getWidth() / 2) + AppUtils.dpToPx(40, getContext());
                }
                // Bottom-aligns the window with the anchor: an anchor at y 100 with height 400 and
                // a decor measuring 80 gives y = 420.
                _mDecorLayoutParams.y = anchorPos[1] + _mAnchor.getHeight() - _mDecor.getMeasuredHeight();

                _mWindowManager.updateViewLayout(_mDecor, _mDecorLayoutParams);

            } catch (Exception e) {
                AppLogger.log("VideoPlayerMediaController::fixPosition - " + e.getMessage());
            }
        }
    }

    /**
     * Create fullscreen button.
     */
    @SuppressLint("RtlHardcoded")
    public void initFullscreenButton() {
        fullscreenButton = new Button(getContext());
        fullscreenButton.setText("E");
        fullscreenButton.setTextSize(6);
        fullscreenButton.setTextColor(0x60FFFFFF);
        fullscreenButton.setBackgroundColor(Color.TRANSPARENT);
        // Not clickable, so it does not take taps as its own clicks. It is 16 by 32 dp at the top
        // left and starts GONE.
        fullscreenButton.setClickable(false);

        int btnWidth = AppUtils.dpToPx(16, getContext());
        int btnHeight = AppUtils.dpToPx(32, getContext());
        FrameLayout.LayoutParams btnLayoutParams = new FrameLayout.LayoutParams(btnWidth, btnHeight, Gravity.LEFT | Gravity.TOP);
        btnLayoutParams.setMargins(0, 0, 0, 0);

        fullscreenButton.setPadding(0, 0, 0, 0);

        fullscreenButton.setLayoutParams(btnLayoutParams);
        fullscreenButton.setVisibility(GONE);
    }

    /**
     * Set fullscreen button visible.
     *
     * @param visible Visibility state.
     */
    public void setFullscreenButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        fullscreenButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Create caption icon.
     */
    @SuppressLint("RtlHardcoded")
    private void createCaptionToggle() {
        captionToggle = new ToggleButton(getContext());

        // The look comes from the drawable; all three texts are emptied so no label shows in
        // either state.
        captionToggle.setButtonDrawable(R.drawable.btn_video_toggle_cc);
        captionToggle.setBackgroundColor(Color.TRANSPARENT);
        captionToggle.setText("");
        captionToggle.setTextOn("");
        captionToggle.setTextOff("");
        // Unchecked before the change listener is attached, so this initial state fires no
        // callback.
        captionToggle.setChecked(false);
        captionToggle.setVisibility(View.GONE);

        int togglePaddingRight = AppUtils.dpToPx(6, getContext());
        int togglePaddingTop = AppUtils.dpToPx(14, getContext());
        int toggleSize = AppUtils.dpToPx(32, getContext());

        FrameLayout.LayoutParams toggleLayoutParams = new FrameLayout.LayoutParams(toggleSize, toggleSize, Gravity.RIGHT | Gravity.TOP);
        // A 32 dp square at the top right, 14 dp from the top and 6 dp from the right edge.
        toggleLayoutParams.setMargins(0, togglePaddingTop, togglePaddingRight, 0);

        captionToggle.setLayoutParams(toggleLayoutParams);

        captionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // toggleListener is read at change time, so a listener set later still receives
                // events. With none set, changes are ignored.
                if (toggleListener != null) {
                    if (isChecked) {
                        toggleListener.onCaptionChecked();
                    } else {
                        toggleListener.onCaptionUnchecked();
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // Only observes the touch: every event still goes to super. getAction is compared
            // without masking, so actions such as MOVE or extra-pointer events are not reported.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchListener.onTouchDown();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchListener.onTouchCancel();
                    break;
                case MotionEvent.ACTION_UP:
                    touchListener.onTouchUp();
                    break;
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    // endregion Construction

    // region Interface

    /**
     * Update caption check state.
     *
     * @param checked Checked state.
     */
    public void setCaptionChecked(boolean checked) {
        // CompoundButton fires its change listener only when the state actually changes, so this
        // reaches toggleListener only in that case.
        captionToggle.setChecked(checked);
    }

    /**
     * Update caption visibility.
     *
     * @param visibility Caption visibility state.
     */
    public void setCaptionVisibility(int visibility) {
        // Takes a View visibility constant such as VISIBLE or GONE.
        captionToggle.setVisibility(visibility);
    }

    /**
     * Set touch listener.
     *
     * @param touchListener Touch listener.
     */
    public void setTouchListener(ControlTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Set toggle listener.
     *
     * @param toggleListener Toggle listener.
     */
    public void setToggleListener(CaptionToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    // endregion Interface

    public VideoMediaController(Context context, boolean useFastForward) {
        // useFastForward is passed straight to MediaController, which uses it to decide whether to
        // show its fast-forward and rewind buttons.
        super(context, useFastForward);
        createCaptionToggle();
        initFullscreenButton();
    }
}
