package com.garrotor.advert.internal;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.garrotor.advert.R;

/**
 * The MRAID close region: a 50x50 dp control at one of the positions MRAID names ("top-right",
 * "center", ...), laid over the ad. It shows the default close indicator unless the ad draws its
 * own; the region stays clickable either way.
 */
public class CloseButton extends FrameLayout {

    private static final int CONTROL_SIZE_DP = 50;

    private final String position;
    private final ImageView control;

    public CloseButton(Context context, String position, OnClickListener listener, boolean interactable) {
        super(context);
        this.position = position != null ? position : "top-right";
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int size = DeviceUtils.dpToPixels(context, CONTROL_SIZE_DP);
        control = new ImageView(context);
        control.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        control.setOnClickListener(listener);
        control.setFocusable(interactable);
        control.setContentDescription(context.getString(R.string.verve_close));
        addView(control, new FrameLayout.LayoutParams(size, size, gravityOf(this.position)));
        setShowDefaultIndicator(true);
    }

    private static int gravityOf(String position) {
        switch (position) {
            case "top-left":
                return Gravity.TOP | Gravity.LEFT;
            case "center":
                return Gravity.CENTER;
            case "bottom-left":
                return Gravity.BOTTOM | Gravity.LEFT;
            case "bottom-right":
                return Gravity.BOTTOM | Gravity.RIGHT;
            case "top-center":
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case "bottom-center":
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case "top-right":
            default:
                return Gravity.TOP | Gravity.RIGHT;
        }
    }

    public void setShowDefaultIndicator(boolean show) {
        control.setImageDrawable(show ? ContextCompat.getDrawable(getContext(), R.drawable.vrv_icon_close) : null);
    }

    public int getControlWidthDP() {
        return CONTROL_SIZE_DP;
    }

    public int getControlHeightDP() {
        return CONTROL_SIZE_DP;
    }

    /**
     * @return the top-left corner of the control, in dp, inside an area of width x height dp
     */
    public Point getControlPosition(int width, int height) {
        int right = width - CONTROL_SIZE_DP;
        int bottom = height - CONTROL_SIZE_DP;
        int middleX = right / 2;
        int middleY = bottom / 2;
        switch (position) {
            case "top-left":
                return new Point(0, 0);
            case "center":
                return new Point(middleX, middleY);
            case "bottom-left":
                return new Point(0, bottom);
            case "bottom-right":
                return new Point(right, bottom);
            case "top-center":
                return new Point(middleX, 0);
            case "bottom-center":
                return new Point(middleX, bottom);
            case "top-right":
            default:
                return new Point(right, 0);
        }
    }

}
