/*
 * Declares one callback that receives a name when a selection changes.
 */
package com.garrotor.droid.foxwogx.v2.wdt;

public interface SelectionListener {
    void onSelectionChanged(String name);
}
