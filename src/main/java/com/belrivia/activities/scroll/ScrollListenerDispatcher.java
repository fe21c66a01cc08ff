/*
 * Forwards the scroll events of one AbsListView listener slot to a list of listeners. Only
 * onScroll is passed on, in the order the listeners were added; scroll state changes are dropped.
 */
package com.belrivia.activities.scroll;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers a single OnScrollListener and dispatches to multiple listeners.
 */
public class ScrollListenerDispatcher implements AbsListView.OnScrollListener{
    private final List<AbsListView.OnScrollListener> listeners = new ArrayList<>();

    public void addListener(AbsListView.OnScrollListener listener){
        // Duplicates are kept, so a listener added twice gets each event twice.
        listeners.add(listener);
    }

    public void removeListener(AbsListView.OnScrollListener listener){
        // Removes only the first occurrence of the listener.
        if(listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for(AbsListView.OnScrollListener l : listeners){
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
