package com.valteno.android.googlemapslib;

import java.util.Locale;

/**
 * One map tile of one frame: tile x, y and zoom, the layers with their styles and the frame key
 * (the frame times of the layers).
 */
class TileRequest
{
	private final int x;
	private final int y;
	private final int zoom;
	private final String layerSpec;
	private final String layerStyle;
	private final String frameKey;

	TileRequest(int x, int y, int zoom, String layerSpec, String layerStyle, String frameKey)
	{
		this.x = x;
		this.y = y;
		this.zoom = zoom;
		this.layerSpec = layerSpec;
		this.layerStyle = layerStyle;
		this.frameKey = frameKey;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getZoom()
	{
		return zoom;
	}

	public String getFrameKey()
	{
		return frameKey;
	}

	/**
	 * Example: "https://maps.example/swarmweb/tile/lowaltradarcontours/2024-01-01T10:00:00/6/17/23.png".
	 */
	public String getUrl()
	{
		String url = String.format(Locale.US, "%s/swarmweb/tile/%s/%s/%d/%d/%d.png",
		                           WDTSwarmManager.getInstance().getBaseUrl(), layerSpec,
		                           frameKey, zoom, x, y);
		if(layerStyle != null)
			url += "?styles=" + layerStyle;
		return url;
	}
}
