package com.garrotor.droid.foxwogx.v2.wdt;

import com.garrotor.droid.foxwogx.v2.wdt.forecast.WDTLocationManagerFragment;

/**
 * Receives selection events and range insert or remove events for location list items.
 */
public interface ItemChangeListener {
    void onItemSelected(WDTLocationManagerFragment.LocationAdapter.LocationViewHolder locationViewHolder);

    void onItemRangeInserted(int position, int itemCount);

    void onItemRangeRemoved(int position, int itemCount);
}
