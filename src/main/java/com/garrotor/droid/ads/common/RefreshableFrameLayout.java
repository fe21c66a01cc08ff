/*
 * Frame layout with pull-to-refresh. It overlays a horizontal progress bar that widens from the
 * centre as the user drags down while the scrollable content is at its top. Touch dispatch
 * measures the drag against half the layout's usable height and maps it to a 0–1 weight through
 * setCenterWeight(). Once the drag passes that length, it calls startRefreshing() and notifies the
 * listener. Callers end the refresh with stopRefreshing(), which keeps the bar up for a minimum
 * time. Lifting the finger without triggering a refresh animates the bar back to zero.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.util.Date;

public class RefreshableFrameLayout extends FrameLayout {
    /**
     * Shortest time the bar stays in refreshing mode, so a quick refresh does not just flicker.
     */
    private static final int MIN_REFRESH_DURATION_MS = 800;
    private static final int ANIMATION_DURATION_MS = 200;


    public interface OnRefreshListener {
        void onRefresh();
    }


    /**
     * Sentinel far below any real touch y. While it is set, the drag distance (y − pullStartY) is
     * negative, so the weight clamps to 0 until a new ACTION_DOWN records the real start.
     */
    private double pullStartY = 100000d;
    private boolean refreshing = false;
    private long refreshStartTime = 0l;
    private int viewTopOffset = 0;
    private boolean pullToRefreshEnabled = true;

    /**
     * The bar sits between these two spacers in a row whose weights sum to 1, so its weight is the
     * fraction of the width it fills.
     */
    private View topSpacer;
    private View bottomSpacer;
    private ProgressBar refreshBar;
    private View scrollableView;

    private OnRefreshListener refreshListener;

    /**
     * Animates the bar's weight linearly from startWeight to endWeight through setCenterWeight(),
     * which also clamps each frame to 0–1.
     */
    private class CenterWeightAnimation extends Animation {
        private final float startWeight;
        private final float weightDelta;

        public CenterWeightAnimation(float startWeight, float endWeight) {
            this.startWeight = startWeight;
            this.weightDelta = endWeight - startWeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            setCenterWeight(startWeight + (weightDelta * interpolatedTime));
        }

        @Override
        public boolean willChangeBounds() {
            // Reports bound changes because each frame edits layout params and triggers a
            // relayout.
            return true;
        }
    }


    /**
     * Check whether or not this view can be pulled vertically.
     *
     * @return true if the pull event should be processed, i.e. the view is at the top of its
     * scrollable content.
     */
    private boolean isAtTop() {
        // With pull-to-refresh off, no touch counts as a pull, so every event takes the
        // reset-and-collapse branch.
        if (!pullToRefreshEnabled) {
            return false;
        }

        // Hidden content cannot be scrolled, so it is treated as already at the top.
        if (scrollableView != null && scrollableView.getVisibility() != VISIBLE) {
            return true;
        }

        if (scrollableView instanceof AbsListView) {
            AbsListView listView = (AbsListView) scrollableView;

            int firstVisiblePosition = listView.getFirstVisiblePosition();
            View firstVisibleChild = listView.getChildAt(firstVisiblePosition);

            // A list counts as at the top only when position 0 is first and that child's top lines
            // up with viewTopOffset. A missing child counts as top 0.
            return firstVisiblePosition == 0
                    && (firstVisibleChild == null ? 0 : firstVisibleChild.getTop())
                    == viewTopOffset;
        } else if (scrollableView instanceof ScrollView) {
            return scrollableView.getScrollY() == 0;
        } else {
            // Covers a null scrollableView and any other view type; these are always treated as at
            // the top.
            return true;
        }
    }

    private void animateCollapse() {
        // A weight of 0 means the bar is already hidden, so there is nothing to collapse.
        float weight = ((LinearLayout.LayoutParams) refreshBar.getLayoutParams()).weight;
        if (weight == 0f) {
            return;
        }
        // While an animation is attached to this view, no second collapse is started on top of it.
        if (getAnimation() == null) {
            Animation collapseAnim = new CenterWeightAnimation(weight, 0f);
            collapseAnim.setDuration(ANIMATION_DURATION_MS);
            startAnimation(collapseAnim);
        }
    }

    private void setCenterWeight(float centerWeight) {
        // Clamping keeps weights in 0–1, so a negative drag or an overshoot still gives a valid
        // layout.
        if (centerWeight < 0f) {
            centerWeight = 0f;
        }
        if (centerWeight > 1f) {
            centerWeight = 1f;
        }

        // Skipping an unchanged weight avoids relayouts on every move event.
        if (((LinearLayout.LayoutParams) refreshBar.getLayoutParams()).weight == centerWeight) {
            return;
        }

        // The leftover width is split evenly, so the bar grows from the centre outward. For
        // example, 0.6 gives each spacer 0.2.
        float endSpacerWeight = (1f - centerWeight) / 2f;

        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        topParams.weight = endSpacerWeight;
        topSpacer.setLayoutParams(topParams);

        LinearLayout.LayoutParams centerParams = (LinearLayout.LayoutParams) refreshBar.getLayoutParams();
        centerParams.weight = centerWeight;
        refreshBar.setLayoutParams(centerParams);

        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        bottomParams.weight = endSpacerWeight;
        bottomSpacer.setLayoutParams(bottomParams);

        // Only a full-width bar animates as indeterminate. A partial pull shows a determinate bar
        // at progress 100, so it looks solid.
        refreshBar.setIndeterminate(centerWeight == 1f);
        refreshBar.postInvalidate();
    }

    public RefreshableFrameLayout(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int childCount = getChildCount();
        // Appends (index −1 or equal to the count) land one slot before the current last child.
        // The progress row, added first in initViews(), therefore stays last and draws over the
        // content. For example, with only the row present, a new child goes to index 0.
        int realIndex = index < 0 || index == childCount ? childCount - 1 : index;
        super.addView(child, realIndex, params);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void stopRefreshing() {
        if (!isRefreshing()) {
            return;
        }

        long delay = 0l;
        // Example: stopping 300 ms after the start gives a 500 ms delay; after 800 ms or more, the
        // reset is posted with no delay.
        long refreshingTime = new Date().getTime() - refreshStartTime;
        if (refreshingTime < MIN_REFRESH_DURATION_MS) {
            delay = MIN_REFRESH_DURATION_MS - refreshingTime;
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // refreshing stays true until this runs, so pulls during the delay are still
                // ignored.
                refreshing = false;
                refreshStartTime = 0l;
                setCenterWeight(0f);
            }
        }, delay);
    }

    public void startRefreshing() {
        if (isRefreshing()) {
            return;
        }

        // Records the start time that stopRefreshing() measures the minimum duration from, then
        // shows the full-width indeterminate bar.
        refreshing = true;
        refreshStartTime = new Date().getTime();
        setCenterWeight(1f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isAtTop()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isRefreshing()) {
                        // Example: height 1000 and offset 200 give a 400 px pull length, so a 200
                        // px drag sets weight 0.5.
                        int pullLength =
                                (getHeight() - viewTopOffset) / 2;
                        // A zero length happens when the view has no usable height yet, and would
                        // break the division below. A fixed 120 dp is used instead.
                        if (pullLength == 0) {
                            pullLength = VerveUtils.dpToPx(60 * 2, getContext());
                            VerveLogger.warnMessage("Indeterminate height of RefreshableFrameLayout (pullLength set to 120dip).");
                        }

                        if (event.getY() - pullStartY <= pullLength) {
                            setCenterWeight((float) ((event.getY() - pullStartY) / pullLength));
                        } else {
                            // Resetting the start stops further moves in this gesture from
                            // recomputing the weight. The refresh fires once per pull.
                            pullStartY = 100000d;
                            startRefreshing();

                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                        }
                    }

                    // The move is dispatched here and the method returns at once, so the child
                    // sees each move only once even though the shared call below is skipped.
                    super.dispatchTouchEvent(event);

                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    pullStartY = 100000d;
                    if (!isRefreshing()) {
                        animateCollapse();
                    }
                    break;
            }
        } else {
            // Touches while not at the top cancel any pull in progress. The bar collapses unless a
            // refresh is running.
            pullStartY = 100000d;
            if (!isRefreshing()) {
                animateCollapse();
            }
        }

        super.dispatchTouchEvent(event);

        // Every event is reported as handled, whatever the children returned.
        return true;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public boolean isPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }

    public void setPullToRefreshEnabled(boolean pullToRefreshEnabled) {
        this.pullToRefreshEnabled = pullToRefreshEnabled;
    }

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    /**
     * Sets the top offset of the scrollable content; the refresh bar is padded down by it.
     */
    public void setViewTopOffset(int offset) {
        // Padding the bar down by the offset lets it appear below any header covering the top of
        // the content. The same offset is taken as the list's top position and is subtracted from
        // the pull length.
        refreshBar.setPadding(
                refreshBar.getPaddingLeft(), offset, refreshBar.getPaddingRight(), refreshBar.getPaddingBottom());
        viewTopOffset = offset;
    }

    private void initViews(Context context) {
        LinearLayout progressBox = new LinearLayout(context);
        progressBox.setGravity(Gravity.TOP);
        progressBox.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 1 makes each weight a direct fraction of the row width.
        progressBox.setWeightSum(1f);
        addView(progressBox, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        topSpacer = new View(context);
        // The spacers start at 0.5 each and the bar at 0, so the bar is invisible until a pull.
        progressBox.addView(topSpacer, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));

        refreshBar = new ProgressBar(context, null, R.attr.refreshBarStyle);
        // Full progress makes the determinate bar look like a solid line during a partial pull.
        refreshBar.setProgress(100);
        refreshBar.setIndeterminate(false);
        progressBox.addView(refreshBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0f));

        bottomSpacer = new View(context);
        progressBox.addView(bottomSpacer, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
    }

    public RefreshableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RefreshableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
}
