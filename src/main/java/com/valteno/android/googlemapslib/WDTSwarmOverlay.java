/*
 * Animated weather overlay for one product on the shared GoogleMap. start posts a
 * FrameListFetcher. When onFramesLoaded sees changed frames, rebuildOverlay clears map state and
 * adds a tile overlay or starts a FrameTileComposer, whose bitmaps arrive through onFrameBitmap.
 * Frames are cached under "frame" plus their number. animationTask, rescheduled every 500 ms on
 * handler, steps frameIndex through them and reports each frame time to the listener and to
 * observers. With useBitmapFrames set, one GroundOverlay has its image swapped; otherwise each
 * frame is a hidden GroundOverlay shown in turn.
 */
package com.valteno.android.googlemapslib;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.TimeZone;

@SuppressWarnings("unused")
public final class WDTSwarmOverlay extends Observable
		implements FrameBitmapListener, ValidFramesListener
{
	private static final int MAX_FRAMES = 8;
	private static final int DEFAULT_FRAME_COUNT = 6;
	private static final long FRAME_DELAY_MS = 500;
	/**
	 * Chooses between one GroundOverlay whose image is swapped (true) and one GroundOverlay per
	 * frame toggled visible (false).
	 */
	private static boolean useBitmapFrames = true;

	private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	private String product;
	private String layerSpec;
	private String layerStyle;

	private LruCache<String, GroundOverlay> groundOverlays;
	private LruCache<String, BitmapDescriptor> frameBitmaps;
	private TileOverlay tileOverlay;
	private GroundOverlay groundOverlay;
	private Handler handler;
	private ArrayList<Calendar> frameTimes;
	private int frameIndex;
	private int frameCount;
	private int framesLoaded;
	private boolean composeFrames;
	private float opacity;
	private FrameTileComposer tileComposer;
	private ValidFrameMap validFrames;
	private FrameListFetcher frameListFetcher;
	private WDTSwarmOverlayListener listener;

	private Runnable animationTask = new Runnable()
	{
		@Override
		public void run()
		{
			// Frames wrap at the number cached so far: with 6 cached, index 5 advances to 6 and
			// resets to 0, showing "frame0".
			frameIndex++;
			if(useBitmapFrames == false)
			{
				advanceGroundFrames();
				return;
			}

			if(frameIndex == frameBitmaps.size())
				frameIndex = 0;
			BitmapDescriptor nextFrame =
					frameBitmaps.get(FrameTileComposer.FRAME_KEY_PREFIX + frameIndex);
			// A frame not yet delivered, or a missing ground overlay, skips this tick, but the
			// task is still rescheduled.
			if(nextFrame != null && groundOverlay != null)
			{
				groundOverlay.setImage(nextFrame);
				publishFrameTime();
			}

			handler.postDelayed(animationTask, FRAME_DELAY_MS);
		}
	};

	private void advanceGroundFrames()
	{
		// Same wrap over the per-frame overlays; only the overlay at frameIndex is made visible.
		if(frameIndex == groundOverlays.size())
			frameIndex = 0;
		for(int i = 0; i < groundOverlays.size(); i++)
		{
			GroundOverlay frame =
					groundOverlays.get(FrameTileComposer.FRAME_KEY_PREFIX + i);
			if(frame != null)
			{
				frame.setVisible(i == frameIndex);
				publishFrameTime();
			}
		}

		handler.postDelayed(animationTask, FRAME_DELAY_MS);
	}

	private void rebuildOverlay()
	{
		GoogleMap map = getMap();
		if(map == null)
			return;

		reset();
		// composeFrames selects animated frames built from tiles; otherwise one tile overlay draws
		// tiles directly.
		if(composeFrames == true)
			startComposer(map);
		else
			addTileOverlay(map);
	}

	private void cancelComposer()
	{
		if(tileComposer != null)
		{
			// Detaching the listener stops the composer from handing over bitmaps it finishes
			// later, and onFrameBitmap ignores frames once tileComposer is null.
			tileComposer.setFrameListener(null);
			tileComposer = null;
		}
	}

	private void initDefaults()
	{
		// Opacity 0 maps to transparency 1, so overlays stay invisible until setOpacity is called.
		opacity = 0.0f;
		frameIndex = 0;
		framesLoaded = 0;
		frameCount = DEFAULT_FRAME_COUNT;
		composeFrames = false;
		// Bound to the looper of the thread that constructs the overlay; the animation and the
		// fetch start run there.
		handler = new Handler();
	}


	private void reportInitialProgress()
	{
		if(listener != null)
			listener.onProgress(0, frameCount);
	}

	private void clearGroundOverlays()
	{
		if(groundOverlays == null)
			return;

		Set<String> keys = groundOverlays.snapshot().keySet();
		for(String key : keys)
		{
			GroundOverlay frame = groundOverlays.get(key);
			frame.remove();
		}
		groundOverlays.evictAll();
		groundOverlays = null;
	}

	private void publishFrameTime()
	{
		Calendar frameTime = null;
		if(composeFrames == false)
		{
			List<String> times = validFrames.getFrames(product);
			if(times != null)
			{
				// Without composed frames, the reported time is the last entry in the product's
				// list.
				String timeStr = times.get(times.size() - 1);
				TimeZone timeZone = TimeZone.getTimeZone("UTC");
				frameTime = SwarmUtils.parseCalendar(timeStr, 0, TIMESTAMP_PATTERN, timeZone);

				// Notify listener
				if(listener != null)
					listener.onFrameChanged(frameTime);

				// Notify observers
				notifyFrameChanged(frameTime);
			}
		}
		else
		{
			// frameTimes comes from onFrameTimes and is indexed in step with the cached frame
			// keys.
			frameTime = frameTimes.get(frameIndex);

			// Notify listener
			if(listener != null)
				listener.onFrameChanged(frameTime);

			// Notify observers
			notifyFrameChanged(frameTime);
		}
	}

	private void countFrameLoaded()
	{
		framesLoaded++;
		if(listener != null)
			listener.onProgress(framesLoaded, frameCount);
		// Once every frame has arrived the composer is released; onCameraChanged rebuilds only
		// when no composer is active, so camera moves during loading are ignored.
		if(framesLoaded == frameCount)
			cancelComposer();
	}

	public GoogleMap getMap()
	{
		return WDTSwarmManager.getInstance().getMap();
	}

	public int getFrameCount()
	{
		return frameCount;
	}

	public int getFrameCountLimit()
	{
		return MAX_FRAMES;
	}


	public float getZoom()
	{
		float zoom = 8;
		GoogleMap map = getMap();
		if(map != null)
		{
			CameraPosition position = map.getCameraPosition();
			zoom = position.zoom;
		}

		return zoom;
	}

	public boolean isComposeFrames()
	{
		return composeFrames;
	}

	public void reset()
	{
		cancelComposer();
		frameIndex = 0;
		framesLoaded = 0;
		// Stops the animation before the caches it reads are cleared.
		handler.removeCallbacks(animationTask);
		// Clearing the fetcher makes onFramesLoaded ignore the result of any fetch still running.
		frameListFetcher = null;

		if(tileOverlay != null)
		{
			tileOverlay.remove();
			tileOverlay = null;
		}

		if(useBitmapFrames == false)
		{
			clearGroundOverlays();
		}
		else
		{
			if(groundOverlay != null)
			{
				groundOverlay.remove();
				groundOverlay = null;
			}

			if(frameBitmaps != null)
			{
				frameBitmaps.evictAll();
				frameBitmaps = null;
			}
		}
	}

	public void setListener(WDTSwarmOverlayListener value)
	{
		listener = value;
	}

	public void setGroundOpacity(float value)
	{
		if(groundOverlays == null)
			return;

		Set<String> keys = groundOverlays.snapshot().keySet();
		for(String key : keys)
		{
			GroundOverlay nextFrame = groundOverlays.get(key);
			// Opacity 0.7 becomes transparency 0.3.
			nextFrame.setTransparency(1.0f - value);
		}
	}

	public WDTSwarmOverlay()
	{
		initDefaults();
	}

	public WDTSwarmOverlay(WDTSwarmOverlayListener value)
	{
		setListener(value);
		initDefaults();
	}

	public int getCurrentFrame()
	{
		return frameIndex;
	}

	public void setFrameCount(int value)
	{
		// Only values from 2 through MAX_FRAMES are accepted; others are ignored, and a change
		// takes effect at the next rebuild.
		if(value > 1 && value <= MAX_FRAMES)
			frameCount = value;
	}

	public void setComposeFrames(boolean value)
	{
		composeFrames = value;
		// Before the first frame list arrives, the choice is only stored; onFramesLoaded applies
		// it through rebuildOverlay.
		if(validFrames == null)
			return;

		rebuildOverlay();
	}

	private void addTileOverlay(GoogleMap map)
	{
		TileOverlayOptions options = new TileOverlayOptions().zIndex(100.0f);
		options.tileProvider(new SwarmTileProvider(
				256, 256,
				product, layerSpec, layerStyle, validFrames));
		tileOverlay = map.addTileOverlay(options);
		tileOverlay.setTransparency(1.0f - opacity);

		publishFrameTime();
	}

	public void setOpacity(float value)
	{
		if(value < 0)
			value = 0;
		if(value > 1)
			value = 1;

		opacity = value;

		if(useBitmapFrames == false)
			setGroundOpacity(opacity);
		else if(groundOverlay != null)
			groundOverlay.setTransparency(1.0f - opacity);
		if(tileOverlay != null)
			tileOverlay.setTransparency(1.0f - opacity);
	}

	private void addGroundFrame(Bitmap frame, int frameNum, LatLngBounds bounds)
	{
		GoogleMap map = getMap();
		if(map == null)
			return;

		GroundOverlay frameOverlay = null;
		if(frame != null)
		{
			// Build options and add to map
			try
			{
				GroundOverlayOptions options = new GroundOverlayOptions()
						.zIndex(100.0f);
				options.image(BitmapDescriptorFactory.fromBitmap(frame)).anchor(0.0f, 0.0f).positionFromBounds(bounds);
				frameOverlay = map.addGroundOverlay(options);
			}
			catch(OutOfMemoryError e)
			{

			}

			if(frameOverlay != null)
				frameOverlay.setVisible(false);
		}

		// Cache the frame overlay
		if(frameOverlay != null)
		{
			if(groundOverlays == null)
			{
				// The first cached frame creates the cache, sized to frameCount, and starts the
				// animation.
				groundOverlays = new LruCache<String, GroundOverlay>(frameCount);
				handler.postDelayed(animationTask, FRAME_DELAY_MS);
			}
			groundOverlays.put(FrameTileComposer.FRAME_KEY_PREFIX + frameNum,
			                   frameOverlay);

			frameOverlay.setTransparency(1.0f - opacity);
		}
	}

	public void start(String productName, String layerSpec, String layerStyle)
	{
		product = productName;
		this.layerSpec = layerSpec;
		this.layerStyle = layerStyle;
		frameListFetcher = new FrameListFetcher(this, this.layerSpec);

		Handler h = new Handler();
		// new Handler() needs a Looper on the calling thread; the fetcher's run executes there,
		// while the HTTP request itself is enqueued asynchronously.
		h.post(frameListFetcher);
	}

	public void startWithDefaultStyle(String productName, String layerSpec)
	{
		start(productName, layerSpec, null);
	}

	private void notifyFrameChanged(Calendar frameTime)
	{
		setChanged();
		notifyObservers(frameTime);
	}

	public void onCameraChanged(CameraPosition position)
	{
		if(composeFrames == false)
			return;

		// Camera changes only rebuild composed frames, and only once loading has finished.
		if(validFrames != null && tileComposer == null)
			rebuildOverlay();
	}

	private void startComposer(GoogleMap map)
	{
		// Reset reported progress before any frame arrives
		reportInitialProgress();

		tileComposer = new FrameTileComposer(map, product, layerSpec, layerStyle,
		                                     validFrames, frameCount);
		tileComposer.setFrameListener(this);
	}

	// Implementation of FrameBitmapListener
	@Override
	public void onFrameTimes(List<Calendar> times)
	{
		frameTimes = new ArrayList<Calendar>(times);
	}

	@Override
	public void onFrameBitmap(Bitmap frame, int frameNum, LatLngBounds bounds)
	{
		GoogleMap map = getMap();
		if(tileComposer == null || map == null)
			return;

		// Counted before the null check, so a frame that failed to compose still advances
		// progress.
		countFrameLoaded();
		if(useBitmapFrames == false)
		{
			addGroundFrame(frame, frameNum, bounds);
			return;
		}

		if(frame == null)
			return;
		BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(frame);

		// Build a ground overlay if one does not exist
		if(groundOverlay == null)
		{
			try
			{
				GroundOverlayOptions options = new GroundOverlayOptions()
						.zIndex(100.0f);
				options.image(descriptor).anchor(0.0f, 0.0f).positionFromBounds(bounds);
				groundOverlay = map.addGroundOverlay(options);
				groundOverlay.setTransparency(1.0f - opacity);
			}
			catch(OutOfMemoryError e)
			{
				// The frame is still cached in frameBitmaps below
				groundOverlay = null;
			}
		}

		if(frameBitmaps == null)
		{
			frameBitmaps = new LruCache<>(frameCount);
			handler.postDelayed(animationTask, FRAME_DELAY_MS);
		}

		if(descriptor != null)
			frameBitmaps.put(FrameTileComposer.FRAME_KEY_PREFIX + frameNum,
			                 descriptor);
	}

	// Implementation of ValidFramesListener
	@Override
	public void onFramesLoaded(ValidFrameMap frames)
	{
		if(frameListFetcher == null)
			return;
		frameListFetcher = null;

		// The first result always rebuilds because validFrames starts null; an equal list leaves
		// the current overlay and animation untouched.
		boolean rebuild = frames.equals(validFrames) == false;
		validFrames = frames;
		if(rebuild == true)
			rebuildOverlay();
	}

	@Override
	public void onFramesError(String message)
	{
		// Fetch errors are only forwarded; the current overlay is kept.
		if(listener != null)
			listener.onError(message);
	}
}
