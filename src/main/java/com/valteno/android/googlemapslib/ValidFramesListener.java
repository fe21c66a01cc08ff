/*
 * Receives either the parsed valid-frame map or an error message.
 */
package com.valteno.android.googlemapslib;

interface ValidFramesListener
{
	void onFramesLoaded(ValidFrameMap frames);

	void onFramesError(String errorMessage);
}
