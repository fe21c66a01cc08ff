/*
 * Receives the id of the options menu row that was tapped.
 */
package com.garrotor.droid.ads.common;

public interface OptionsMenuListener {

    void onItemSelected(int id);

}
