package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * {@link SwipeRefreshLayout} displaying a {@link RecyclerView} with a grid layout manager.
 */
public class VerveSwipeRefreshLayout extends SwipeRefreshLayout {

    private RecyclerView recyclerView;

    public VerveSwipeRefreshLayout(Context context) {
        super(context);
    }

    public VerveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // Without a recycler view or a layout manager, fall back to the default child scroll
        // check.
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return super.canChildScrollUp();
        }

        // Any non-null layout manager is cast to GridLayoutManager below, so other managers throw
        // ClassCastException.
        int count = recyclerView.getChildCount();

        if (count > 0) {
            // Scrolled up when the first completely visible item is not the first one,
            // or the first child is above the top padding.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            boolean showingFull = layoutManager.findFirstCompletelyVisibleItemPosition() > 0;

            return showingFull || recyclerView.getChildAt(0).getTop() < recyclerView.getPaddingTop();
        } else {
            // An empty list counts as being at the top, so pull-to-refresh can start.
            return false;
        }
    }

    /**
     * The argument must not be null; nested scrolling is turned off on it.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setNestedScrollingEnabled(false);
    }
}
