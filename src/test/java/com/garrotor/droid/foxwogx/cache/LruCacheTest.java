package com.garrotor.droid.foxwogx.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Entries of different sizes: a large put evicts as many of the eldest as it takes to fit. */
@RunWith(RobolectricTestRunner.class)
public class LruCacheTest {

    @Test
    public void largePutEvictsEldestEntriesUntilWithinMaxSize() {
        LruCache<String, Integer> cache = new LruCache<>(10, value -> value);
        cache.put("a", 3);
        cache.put("b", 2);
        cache.put("c", 4);
        cache.put("d", 5);

        assertEquals(9, cache.getSize());
        assertEquals(2, cache.count());
        assertNull(cache.get("b"));
        assertEquals(Integer.valueOf(4), cache.get("c"));
    }
}
