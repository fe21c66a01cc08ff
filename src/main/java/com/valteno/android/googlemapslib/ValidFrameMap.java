package com.valteno.android.googlemapslib;

import java.util.HashMap;
import java.util.List;

/**
 * The valid frame times of each product, oldest first, as the frame list service gives them.
 */
class ValidFrameMap extends HashMap<String, List<String>>
{
	public void putFrames(String product, List<String> frames)
	{
		put(product, frames);
	}

	public List<String> getFrames(String product)
	{
		return get(product);
	}
}
