package com.belrivia.activities.scroll;

import android.view.View;
import android.widget.AbsListView;

/**
 * Tracks a list view's scroll progress.
 */
public class ListScrollTracker implements AbsListView.OnScrollListener{
    /**
     * This view is used to track the physical scroll progress of the list.
     * It can change, so it's never stored longer than necessary,
     * and each time it's recalculated.
     */
    private View anchorView; //scrolling

    /**
     * The position of the anchor View used to accurately track scrolling.
     */
    private int anchorPosition; //scrolling

    /**
     * The top of the anchor View, used to accurately track scrolling.
     */
    private int anchorTop; //scrolling

    /**
     * The amount that the list has been scrolled, accumulated from the anchor's movement.
     */
    private int accumulatedScroll = 0; //scrolling

    /**
     * Caches the item at the anchor index along with its Y position and list position.
     */
    private void updateAnchor(AbsListView list){
        // With no children the previous anchor fields are kept as they were.
        if (list.getChildCount() > 0) {
            anchorView = getCenterChild(list);
            anchorTop = anchorView.getTop();
            anchorPosition = list.getPositionForView(anchorView);
        }
    }

    private View getCenterChild(AbsListView list) {
        // Middle child by index, e.g. 5 children gives index 2.
        return list.getChildAt(list.getChildCount()/2);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //if the view is scrolling or flinging and the anchor is null, reset the anchor element
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
            if(anchorView == null){ //if we have no anchorView, update it
                updateAnchor(view);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        /*
         * Update the scroll progress each time the list is scrolled.
         * Each scroll event, the anchor is scrolled by the same amount as the list.
         * We use that to calculate how much the list has scrolled.
         */
        if(anchorView == null){ //nothing to track
            updateAnchor(view);
        }
        else {
            // The anchor counts only while it is still a child of this list and still bound to the
            // same adapter position; a recycled view fails this check.
            boolean anchorStillInView = anchorView.getParent() == view && view.getPositionForView(anchorView) == anchorPosition;
            //if the anchor view is still in view and the anchor view is not null update the list view scroll position
            if(anchorStillInView) {
                float pixelsScrolled = anchorView.getTop() - anchorTop;
                // The sign is flipped so content moving up adds: a top going from 300 to 280 adds
                // 20.
                accumulatedScroll += pixelsScrolled * -1;
                updateAnchor(view);
            }
            else{ //We can't track the view, so it's scroll is as unknown as ours. Ignore it.
                // The movement from this event is lost; the next onScroll picks a new anchor.
                anchorView = null;
            }
        }
    }
}
