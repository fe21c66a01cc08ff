package com.valteno.android.googlemapslib;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Calendar;
import java.util.List;

/**
 * Receives the frame times and each composed frame from FrameTileComposer.
 */
interface FrameBitmapListener
{
	void onFrameTimes(List<Calendar> times);

	void onFrameBitmap(Bitmap frame, int frameNum, LatLngBounds bounds);
}
