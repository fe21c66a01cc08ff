/*
 * Caches decoded bitmaps in memory, in LRU order, bounded by their estimated size in bytes. When
 * an entry is evicted, its bitmap and headers move to a map of weak references. A later miss calls
 * create, which revives the bitmap from that map if the garbage collector has not reclaimed it.
 * The LruCache then stores the revived value as a strong entry again. totalSize counts both the
 * strong entries and the weak entries that are still alive.
 */
package si.garratia.inuit.android.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import si.garratia.inuit.android.util.Response;
import si.garratia.inuit.android.util.ResponseBuilder;

public class ImageMemoryCache extends LruCache<String, Response<Bitmap>> implements Cache<String, Response<Bitmap>> {

	private static final boolean DEBUG = true;

	private static final String TAG = "ImageMemoryCache";

	/**
	 * Evicted entries keyed like the cache, still carrying their headers. They are accessed only
	 * under this object's lock.
	 */
	private Map<String, Response<WeakReference<Bitmap>>> weakRefs = new HashMap<String, Response<WeakReference<Bitmap>>>();

	public ImageMemoryCache(int cacheSize) {
		super(cacheSize);
	}

	/**
	 * Drops weak entries whose bitmap was collected, so the map does not grow with dead keys.
	 */
	private synchronized void removeCollected() {
		Iterator<Map.Entry<String, Response<WeakReference<Bitmap>>>> itr =
				weakRefs.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, Response<WeakReference<Bitmap>>> entry = itr.next();
			Bitmap resurected = entry.getValue().getValue().get();
			if (resurected == null) {
				String message = "Image " + entry.getKey() + " was garbage collected";
				itr.remove();
			}
		}
	}

	/**
	 * Also prunes collected weak entries. Adds to size() the size of every weakly held bitmap that is
	 * still reachable.
	 */
	@Override
	public synchronized int totalSize() {
		int size = 0;
		Iterator<Map.Entry<String, Response<WeakReference<Bitmap>>>> itr =
			weakRefs.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, Response<WeakReference<Bitmap>>> entry = itr.next();
			Bitmap resurected = entry.getValue().getValue().get();
			if (resurected == null) {
				itr.remove();
			} else {
				size += bitmapSize(resurected);
			}
		}

		// For example, one strong 100x100 bitmap (40000) plus one live weak 50x50 bitmap (10000)
		// gives 50000.
		return size() + size;
	}

	/**
	 * Evicts every entry and forgets the weakly held ones too.
	 */
	@Override
	public synchronized void clear() {
		evictAll();
		weakRefs.clear();
	}

	@Override
	protected int sizeOf(String key, Response<Bitmap> value) {
		return bitmapSize(value.getValue());
	}

	private int bitmapSize(Bitmap bitmap) {
		if (bitmap != null) {
			// Assumes 4 bytes per pixel whatever the bitmap's format: 100x50 counts as 20000
			// bytes.
			return bitmap.getWidth() * bitmap.getHeight() * 4;
		} else {
			return 0;
		}
	}

	@Override
	protected synchronized void entryRemoved(boolean evicted, String key,
			Response<Bitmap> oldValue, Response<Bitmap> newValue) {
		// Only evictions get a weak copy. Explicit removals and replacements just leave the strong
		// map.
		if (evicted) {
			Bitmap bitmap = oldValue.getValue();
			if (bitmap != null) {
				ResponseBuilder<WeakReference<Bitmap>> builder = new ResponseBuilder<WeakReference<Bitmap>>();
				builder.addHeadersFrom(oldValue);
				builder.setValue(new WeakReference<Bitmap>(bitmap));
				weakRefs.put(key, builder.build());
			} else {
				// A null bitmap has nothing to keep, so any older weak entry under the key is
				// dropped as well.
				weakRefs.remove(key);
			}
		}
	}

	@Override
	protected synchronized Response<Bitmap> create(String key) {
		removeCollected();

		// The weak entry is removed as it is looked up, so a revived bitmap exists in only one of
		// the two maps.
		Response<WeakReference<Bitmap>> weakEntry = weakRefs.remove(key);
		Bitmap resurected = weakEntry == null ? null : weakEntry.getValue().get();
		if (resurected != null) {
			String message = "Resurrected image for " + key;
			ResponseBuilder<Bitmap> builder = new ResponseBuilder<Bitmap>(resurected);
			builder.addHeadersFrom(weakEntry);
			return builder.build();
		}

		// Nothing to revive: the superclass returns null and the lookup is a miss.
		return super.create(key);
	}
}
