/*
 * Declares callbacks for a location list: a row dismissed by its view holder, and item moves in
 * progress or finished, given as from and to positions.
 */
package com.garrotor.droid.foxwogx.v2.wdt;

import com.garrotor.droid.foxwogx.v2.wdt.forecast.WDTLocationManagerFragment;

/**
 * Receives moves and removals of location list items.
 */
public interface ItemChangeListener {
    void onItemDismiss(WDTLocationManagerFragment.LocationAdapter.LocationViewHolder locationViewHolder);

    void onItemMoveFinished(int fromPosition, int toPosition);

    void onItemMove(int fromPosition, int toPosition);
}
