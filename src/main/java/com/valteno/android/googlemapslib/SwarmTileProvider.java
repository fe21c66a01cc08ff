package com.valteno.android.googlemapslib;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.util.List;

/**
 * Live tile overlay of the latest valid frame of the product.
 */
class SwarmTileProvider implements TileProvider
{
	private final int width;
	private final int height;
	private final String layerSpec;
	private final String layerStyle;
	private final String frameKey;

	SwarmTileProvider(int width, int height, String product, String layerSpec, String layerStyle,
	                  ValidFrameMap frames)
	{
		this.width = width;
		this.height = height;
		this.layerSpec = layerSpec;
		this.layerStyle = layerStyle;
		List<String> keys = SwarmUtils.getFrameKeys(SwarmUtils.framesForProduct(frames, product),
		                                            product, layerSpec, 1);
		frameKey = keys.isEmpty() ? null : keys.get(0);
	}

	@Override
	public Tile getTile(int x, int y, int zoom)
	{
		if(frameKey == null)
			return NO_TILE;
		byte[] data = TileDownloader.getInstance().downloadNow(
				new TileRequest(x, y, zoom, layerSpec, layerStyle, frameKey));
		return data == null ? NO_TILE : new Tile(width, height, data);
	}
}
