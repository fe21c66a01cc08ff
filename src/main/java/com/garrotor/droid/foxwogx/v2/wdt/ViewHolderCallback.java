package com.garrotor.droid.foxwogx.v2.wdt;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked to start dragging a RecyclerView view holder.
 */
public interface ViewHolderCallback {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
