/*
 * Resizes and moves an ad view and its web view to bounds given in dp. The change happens either
 * at once or through a one-second animation. Bounds are converted to pixels first, and the last
 * applied offset is remembered so the next animated move starts from it. The immediate path sets
 * layout sizes and view translation, while the animation rewrites sizes and margins on every
 * frame.
 */
package com.garrotor.advert;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.vrvtypes.ResizeBounds;

class AdResizer {

    /**
     * Pixel offset of the previous resize. It is zero before the first call, so the first animated
     * resize slides from the origin.
     */
    private int lastX = 0;
    private int lastY = 0;

    void resize(Context context, AdView adView, ResizeBounds newBounds, boolean isAnimated) {
        int newWidth = DeviceUtils.dpToPixels(context, newBounds.getWidth());
        int newHeight = DeviceUtils.dpToPixels(context, newBounds.getHeight());
        int offsetX = DeviceUtils.dpToPixels(context, newBounds.getX());
        int offsetY = DeviceUtils.dpToPixels(context, newBounds.getY());

        // InlineAdView instances always take the immediate path, even when isAnimated is true.
        if(isAnimated && !(adView instanceof InlineAdView)) {
            Animation animation = new ResizeAnimation(adView, newWidth, newHeight, offsetX, offsetY, lastX, lastY);
            // The animation is started on the web view, but each frame writes the layout params of
            // both the ad view and the web view.
            adView.getWebView().startAnimation(animation);
        } else {
            // The web view and the ad view take the same pixel size, and each then requests a
            // layout so the changed params take effect.
            adView.getWebView().getLayoutParams().height = newHeight;
            adView.getWebView().getLayoutParams().width = newWidth;
            adView.getLayoutParams().height = newHeight;
            adView.getLayoutParams().width = newWidth;
            adView.getWebView().requestLayout();
            // This path moves the view by translation, whereas the animated path moves it through
            // margins.
            adView.setTranslationX(offsetX);
            adView.setTranslationY(offsetY);
            adView.requestLayout();
        }


        // Stored after either path, so the next animated resize interpolates from this offset.
        lastX = offsetX;
        lastY = offsetY;
    }

    /**
     * Interpolates linearly from the view's current size and the previous offset to the target
     * bounds, over 1000 ms with no repeat.
     */
    private static class ResizeAnimation extends Animation {

        private final int targetWidth;
        private final int targetHeight;
        private final int targetX;
        private final int targetY;
        private final AdView adView;
        private final int startHeight;
        private final int startWidth;
        private final int startX;
        private final int startY;

        ResizeAnimation(AdView adView, int targetWidth, int targetHeight, int targetX, int targetY, int startX, int startY) {
            this.adView = adView;
            this.targetHeight = targetHeight;
            this.targetWidth = targetWidth;
            // The start size is the view's laid-out size at the moment the animation is built, not
            // its layout params.
            this.startHeight = adView.getHeight();
            this.startWidth = adView.getWidth();
            this.startX = startX;
            this.startY = startY;
            this.targetX = targetX;
            this.targetY = targetY;

            setDuration(1000);
            setRepeatCount(0);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Each value moves linearly with interpolatedTime. For example, startHeight 100 and
            // targetHeight 300 at time 0.5 give 100 + 200 * 0.5 = 200. The int cast truncates
            // toward zero.
            int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
            int newX = (int) (startX + (targetX - startX) * interpolatedTime);
            int newY = (int) (startY + (targetY - startY) * interpolatedTime);

            // A positive Y offset goes into topMargin, and a negative one into bottomMargin as its
            // magnitude (-20 gives bottomMargin 20). The layout params must be MarginLayoutParams or
            // the cast throws.
            if (newY > 0) {
                ((ViewGroup.MarginLayoutParams) adView.getLayoutParams()).topMargin = newY;
                ((ViewGroup.MarginLayoutParams) adView.getLayoutParams()).bottomMargin = 0;
            } else {
                ((ViewGroup.MarginLayoutParams) adView.getLayoutParams()).topMargin = 0;
                ((ViewGroup.MarginLayoutParams) adView.getLayoutParams()).bottomMargin = newY * -1;
            }

            // X follows the same rule: a positive value goes into leftMargin, otherwise its
            // magnitude goes into rightMargin (-15 gives rightMargin 15).
            if (newX > 0) {
                ((ViewGroup.MarginLayoutParams) adView.getLayoutParams()).leftMargin = newX;
                ((ViewGroup.MarginLayoutParams) adView.getLayoutParams()).rightMargin = 0;
            } else {
                ((ViewGroup.MarginLayoutParams) adView.getLayoutParams()).leftMargin = 0;
                ((ViewGroup.MarginLayoutParams) adView.getLayoutParams()).rightMargin = newX * -1;
            }

            // A dimension is written only when it changes, so an unchanged height or width keeps
            // whatever layout value it had, such as MATCH_PARENT.
            if(startHeight != targetHeight) {
                adView.getWebView().getLayoutParams().height = newHeight;
                adView.getLayoutParams().height = newHeight;
            }

            if(startWidth != targetWidth) {
                adView.getWebView().getLayoutParams().width = newWidth;
                adView.getLayoutParams().width = newWidth;
            }

            // Both views request a layout on every frame so the new margins and sizes appear
            // during the animation.
            adView.getWebView().requestLayout();
            adView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
