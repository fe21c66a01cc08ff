/*
 * Builds whole animation frames for one product. For each frame key it downloads the map tiles
 * that cover the camera's visible region, waits until every tile of that frame has arrived, and
 * draws them into one bitmap. setFrameListener starts the work: it reports the frame times, then
 * requestTiles computes the tile grid and hands all requests to the shared TileDownloader with
 * this class as its listener. onTileLoaded groups tiles by frame key, composeFrame draws a
 * complete set, and deliverFrame posts the bitmap to the main thread. The grid corners, counts and
 * covered bounds are fields set by the latest requestTiles call.
 */
package com.valteno.android.googlemapslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

class FrameTileComposer implements TileDataListener
{
	public static final String FRAME_KEY_PREFIX = "frame";

	private static final int SOURCE_TILE_SIZE = 256;

	/**
	 * Each 256-pixel source tile is drawn at half size, 128 pixels, in the composed frame.
	 */
	private final static int TILE_SIZE = SOURCE_TILE_SIZE / 2;

	private FrameBitmapListener frameListener;

	private ArrayList<Calendar> frameTimes;

	private ArrayList<String> frameKeys;
	private Paint paint;
	private Rect srcRect;
	private Rect dstRect;
	private int tileCountX;
	private int tileCountY;
	private HashMap<String, ArrayList<TileRequest>> pendingTiles =
			new HashMap<String, ArrayList<TileRequest>>();
	private Point minTile;
	private Point maxTile;
	private int zoom;
	private String product;
	private String layerSpec;
	private String layerStyle;
	private int frameCount;
	private GoogleMap map;
	private VisibleRegion visibleRegion;
	private LatLngBounds bounds;

	public FrameTileComposer(GoogleMap map, String product, String layerSpec,
	                         String layerStyle, ValidFrameMap frames, int frameCount)
	{
		this.frameCount = frameCount;
		this.product = product;
		this.layerSpec = layerSpec;
		this.layerStyle = layerStyle;
		this.map = map;

		paint = new Paint();
		srcRect = new Rect();
		dstRect = new Rect();

		ValidFrameMap productFrames = SwarmUtils.framesForProduct(frames, product);
		frameTimes = (ArrayList) SwarmUtils.getFrameTimes(productFrames, product, this.frameCount);
		frameKeys = SwarmUtils.getFrameKeys(productFrames, product, this.layerSpec,
		                                    this.frameCount);
	}

	public void setFrameListener(FrameBitmapListener value)
	{
		frameListener = value;
		if(frameListener != null)
		{
			frameListener.onFrameTimes(frameTimes);
			requestTiles();
		}
	}

	private void requestTiles()
	{
		// Zoom is rounded up, so a camera at 7.2 fetches zoom-8 tiles.
		zoom = (int) Math.ceil(map.getCameraPosition().zoom);
		visibleRegion = map.getProjection().getVisibleRegion();
		LatLng northeast = visibleRegion.latLngBounds.northeast;
		LatLng southwest = visibleRegion.latLngBounds.southwest;
		// The loops and counts below treat the northeast tile as having the largest x and smallest
		// y, and the southwest tile the smallest x and largest y. For example, northeast (5,2) and
		// southwest (3,4) give a 3 by 3 grid.
		minTile = SwarmUtils.tileForLatLng(northeast, zoom);
		maxTile = SwarmUtils.tileForLatLng(southwest, zoom);

		tileCountX = (minTile.x - maxTile.x + 1);
		tileCountY = (maxTile.y - minTile.y + 1);

		ArrayList<TileRequest> requests = new ArrayList<TileRequest>();
		for(String key : frameKeys)
		{
			for(int x = maxTile.x; x <= minTile.x; ++x)
			{
				for(int y = minTile.y; y <= maxTile.y; ++y)
				{
					TileRequest tile = new TileRequest(x, y, zoom, layerSpec, layerStyle, key);
					requests.add(tile);
				}
			}
		}

		double[] southwestTileEdges = SwarmUtils.tileBounds(maxTile.x, maxTile.y,
		                                           zoom);
		double[] northeastTileEdges = SwarmUtils.tileBounds(minTile.x, minTile.y,
		                                            zoom);

		// The bounds span whole tiles from the southwest tile to the northeast tile, so the frame
		// usually covers a little more than the visible region.
		bounds = new LatLngBounds(new LatLng(-southwestTileEdges[2], southwestTileEdges[1]),
		                          new LatLng(-northeastTileEdges[0], northeastTileEdges[3]));

		TileDownloader.getInstance().setListener(this);
		TileDownloader.getInstance().download(requests, layerSpec, layerStyle);
	}

	@Override
	public void onTileLoaded(TileRequest tile, byte[] data)
	{
		// A frame is complete once it has one tile per grid cell; with a 3 by 3 grid, the ninth
		// tile for a key triggers composition.
		int numTiles = tileCountX * tileCountY;

		synchronized(pendingTiles)
		{
			ArrayList<TileRequest> tileList = pendingTiles.get(tile.getFrameKey());
			if(tileList == null)
				tileList = new ArrayList<TileRequest>();
			tileList.add(tile);
			pendingTiles.put(tile.getFrameKey(), tileList);
			if(tileList.size() == numTiles)
			{
				// Removed before composing so that a later tile with the same key starts a new
				// list.
				pendingTiles.remove(tile.getFrameKey());
				composeFrame(tileList);
			}
		}
	}

	private void composeFrame(ArrayList<TileRequest> tileList)
	{
		Bitmap frame = SwarmUtils.createBitmap(TILE_SIZE * tileCountX, TILE_SIZE * tileCountY,
		                                Bitmap.Config.ARGB_8888);

		if(frame != null)
		{
			Canvas canvas = new Canvas(frame);
			for(TileRequest request : tileList)
			{
				int tileX = request.getX();
				int tileY = request.getY();

				// Offsets are relative to the grid's top-left tile: with maxTile.x 3 and minTile.y
				// 2, tile (4,4) lands at left 128, top 256.
				int left = (tileX - maxTile.x) * TILE_SIZE;
				int top = (tileY - minTile.y) * TILE_SIZE;
				srcRect.set(0, 0, SOURCE_TILE_SIZE, SOURCE_TILE_SIZE);
				dstRect.set(left, top, left + TILE_SIZE,
				            top + TILE_SIZE);

				// Tile bytes are read again from TileDataSource; a missing or undecodable tile
				// leaves its cell transparent.
				byte[] data = TileDataSource.getTileData(request);
				if(data != null)
				{
					Bitmap tileBitmap = SwarmUtils.decodeBitmap(data, 0, data.length);
					if(tileBitmap != null)
					{
						canvas.drawBitmap(tileBitmap, srcRect, dstRect, paint);
						tileBitmap.recycle();
					}
				}
			}
		}

		// Called even when the bitmap could not be created, so the listener still receives a null
		// frame for this key.
		deliverFrame(frame, tileList.get(0).getFrameKey());
	}

	private void deliverFrame(final Bitmap bitmap, final String key)
	{
		// With no listener the bitmap is recycled at once and nothing is posted.
		if(frameListener == null && bitmap != null)
		{
			bitmap.recycle();
			return;
		}

		Context context = WDTSwarmManager.getInstance().getContext();
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The frame number is the key's position in frameKeys, which the overlay uses as
				// the cache index.
				int frameNum = frameKeys.indexOf(key);
				if(frameListener != null)
					frameListener.onFrameBitmap(bitmap, frameNum, bounds);
				// Recycled right after the listener returns, so the listener must finish with the
				// bitmap during the call.
				if(bitmap != null)
					bitmap.recycle();
			}
		});
	}
}
