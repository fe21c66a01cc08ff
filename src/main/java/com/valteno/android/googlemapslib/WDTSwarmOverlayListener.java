/*
 * Receives loading progress, the time of each displayed frame, and fetch errors.
 */
package com.valteno.android.googlemapslib;

import java.util.Calendar;

@SuppressWarnings("unused")
public interface WDTSwarmOverlayListener
{
	void onProgress(int framesCompleted, int totalFrames);

	void onFrameChanged(Calendar frameTime);

	void onError(String message);
}
