package com.valteno.android.googlemapslib;

/**
 * Told of each tile TileDownloader has fetched; the data is also kept by TileDataSource.
 */
interface TileDataListener
{
	void onTileLoaded(TileRequest tile, byte[] data);
}
