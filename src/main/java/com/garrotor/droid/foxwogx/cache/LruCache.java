package com.garrotor.droid.foxwogx.cache;

import com.garrotor.droid.ads.common.VerveLogger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bounds entries by the total of sizer units, not by entry count.
 */
public class LruCache<K, V> {

	private LinkedHashMap<K, V> map;
	private long maxSize;
	private long size;
	private final SizeOf<V> sizer;
	{
		// Insertion-ordered, so recency comes only from touch re-inserting. get does not refresh
		// an entry.
		map = new LinkedHashMap<K, V>() {

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				// Called after each insert; evicts eldest entries until the size is within maxSize.
				// E.g. max 10, size 9, put of 5: entries of 3 and then 2 are evicted, leaving 9.
				Iterator<Map.Entry<K, V>> entries = entrySet().iterator();
				while (size > maxSize && entries.hasNext()) {
					eldest = entries.next();
					int gain = sizer.sizeOf(eldest.getValue());
					VerveLogger.log("LruCache - Peak reached at " + size() + " items, size: " + size + ">" + maxSize + ", removing: " + "[" + eldest.getKey() + ", "
							+ eldest.getValue() + "] to gain:" + gain);
					size -= gain;
					entries.remove();
				}
				return false;
			}

		};
	}

	public static interface SizeOf<V> {

		public int sizeOf(V value);

	}

	/**
	 * A default implemetation of a Size measure, returns 1 for each element.
	 */
	public static class DefaultSizer<V> implements SizeOf<V> {

		public int sizeOf(V value) {
			return 1;
		}

	}

	public LruCache(long maxSize) {
		this(maxSize, new DefaultSizer<V>());
	}

	public LruCache(long maxSize, SizeOf<V> sizer) {
		this.maxSize = maxSize;
		this.sizer = sizer;
	}

	public V get(K key) {
		return map.get(key);

	}

	public V remove(K key) {
		V r = map.remove(key);
		if (r != null) {
			size -= sizer.sizeOf(r);
		}
		return r;
	}

	public V put(K key, V value) {
		// Removing first keeps size from counting a replaced value twice.
		V previous = remove(key);
		size += sizer.sizeOf(value);
		map.put(key, value);
		return previous;
	}

	public void clear() {
		map.clear();
		size = 0;
	}

	public int count() {
		return map.size();
	}

	public V touch(K key) {
		// refresh a key so it doesn't get expired (remove and re-add the entry)
		V v = remove(key);
		if (v == null) {
			return null;
		}
		put(key, v);
		return v;
	}
	
	public long getSize() {
		return size;
	}

}
