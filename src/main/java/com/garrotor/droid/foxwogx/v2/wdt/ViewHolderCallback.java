package com.garrotor.droid.foxwogx.v2.wdt;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Called after a RecyclerView view holder has been bound.
 */
public interface ViewHolderCallback {
    void onViewHolderBound(RecyclerView.ViewHolder holder);
}
