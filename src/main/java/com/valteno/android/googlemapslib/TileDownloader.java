package com.valteno.android.googlemapslib;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches tiles over the shared OkHttp client, keeps their bytes in TileDataSource and tells the
 * listener of each. A failed tile is reported with no data, so a frame still completes.
 */
class TileDownloader
{
	private static TileDownloader instance;

	private TileDataListener listener;

	synchronized static TileDownloader getInstance()
	{
		if(instance == null)
			instance = new TileDownloader();
		return instance;
	}

	void setListener(TileDataListener value)
	{
		listener = value;
	}

	void download(List<TileRequest> requests, String layerSpec, String layerStyle)
	{
		for(final TileRequest tile : requests)
		{
			Call call = WDTSwarmManager.getInstance().getHttpClient().newCall(buildRequest(tile));
			call.enqueue(new ResponseCallback(false)
			{
				@Override
				public void onResponse(Call call, Response response, byte[] body)
				{
					TileDataSource.putTileData(tile, body);
					deliver(tile, body);
				}

				@Override
				public void onFailure(Call call, Response response, IOException exc)
				{
					deliver(tile, null);
				}
			});
		}
	}

	/**
	 * Fetches one tile on the calling thread; null when it cannot be had.
	 */
	byte[] downloadNow(TileRequest tile)
	{
		try(Response response = WDTSwarmManager.getInstance().getHttpClient()
				.newCall(buildRequest(tile)).execute())
		{
			if(response.isSuccessful() && response.body() != null)
				return response.body().bytes();
		}
		catch(IOException e)
		{
			// No tile
		}
		return null;
	}

	private Request buildRequest(TileRequest tile)
	{
		Request.Builder builder = new Request.Builder().url(tile.getUrl());
		String appId = WDTSwarmManager.getInstance().getAppId();
		String appKey = WDTSwarmManager.getInstance().getAppKey();
		if(appId != null && appKey != null)
		{
			builder.addHeader("app_id", appId);
			builder.addHeader("app_key", appKey);
		}
		String userAgent = WDTSwarmManager.getInstance().getUserAgent();
		if(userAgent.length() > 0)
			builder.header("User-Agent", userAgent);
		return builder.build();
	}

	private void deliver(TileRequest tile, byte[] data)
	{
		TileDataListener target = listener;
		if(target != null)
			target.onTileLoaded(tile, data);
	}
}
