package com.valteno.android.googlemapslib;

import androidx.collection.LruCache;

/**
 * Holds the bytes of the tiles TileDownloader has fetched, by tile URL, until they are composed.
 */
class TileDataSource
{
	private static final int MAX_BYTES = 8 * 1024 * 1024;

	private static final LruCache<String, byte[]> tiles = new LruCache<String, byte[]>(MAX_BYTES)
	{
		@Override
		protected int sizeOf(String key, byte[] value)
		{
			return value.length;
		}
	};

	static void putTileData(TileRequest request, byte[] data)
	{
		tiles.put(request.getUrl(), data);
	}

	static byte[] getTileData(TileRequest request)
	{
		return tiles.get(request.getUrl());
	}
}
