/*
 * Animates a view in and out. fadeIn raises alpha from 0 to 1 over 500 ms and makes the view
 * visible when it starts. slideIn and slideOut move the view's RelativeLayout bottomMargin between
 * 0 and minus the offset over 500 ms, with listeners that set visibility at the start or end. Each
 * public method first clears any running animation on the target. The target's layout params must
 * be RelativeLayout.LayoutParams, or the cast in applyTransformation fails.
 */
package com.garrotor.advert;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class FadeAnimator {
    /**
     * Holds the target and the margin distance. willChangeBounds returns true because each frame
     * changes a margin and forces a relayout.
     */
    private class SlideAnimation extends Animation {

        protected final View target;
        protected final int offset;

        public SlideAnimation(View target, int bottomMargin) {
            this.target = target;
            offset = bottomMargin;
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private class SlideOutAnimation extends SlideAnimation {
        public SlideOutAnimation(View target, int bottomMargin) {
            super(target, bottomMargin);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
            // The margin goes from minus the offset to 0. With an offset of 90 it is -90 at the
            // start, -45 halfway and 0 at the end.
            layoutParams.bottomMargin = (int) (-1f * offset * (1f - interpolatedTime));
            target.requestLayout();
        }
    }

    private class SlideInAnimation extends SlideAnimation {
        public SlideInAnimation(View target, int bottomMargin) {
            super(target, bottomMargin);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
            // The margin goes from 0 to minus the offset. With an offset of 90 it is 0, then -45
            // halfway, then -90 at the end.
            layoutParams.bottomMargin = (int) (-1f * offset * interpolatedTime);
            target.requestLayout();
        }
    }

    public void fadeIn(final View target) {
        target.clearAnimation();
        Animation in = new AlphaAnimation(0f, 1f);
        in.setAnimationListener(createShowListener(target));
        in.setDuration(500);
        target.startAnimation(in);
    }

    /**
     * Sets VISIBLE in onAnimationStart, so a view that was GONE is visible for the whole
     * animation.
     */
    private Animation.AnimationListener createShowListener(final View target) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * Paired with the hide listener, so the view ends GONE after its margin reaches minus the
     * offset.
     */
    public void slideIn(final View target, int bottomMargin) {
        target.clearAnimation();
        final Animation slide = new SlideInAnimation(target, bottomMargin);
        slide.setAnimationListener(createHideListener(target));
        slide.setDuration(500);
        target.startAnimation(slide);
    }

    /**
     * Sets GONE only in onAnimationEnd, so the view stays visible while it moves.
     */
    private Animation.AnimationListener createHideListener(final View target) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * Paired with the show listener, so the view is visible from the first frame while its margin
     * returns to 0.
     */
    public void slideOut(final View target, int bottomMargin) {
        target.clearAnimation();
        final Animation slide = new SlideOutAnimation(target, bottomMargin);
        slide.setAnimationListener(createShowListener(target));
        slide.setDuration(500);
        target.startAnimation(slide);
    }

}
