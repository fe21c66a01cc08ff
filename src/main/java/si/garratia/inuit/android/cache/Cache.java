package si.garratia.inuit.android.cache;

/**
 * Simple generic dumb cache
 *
 * @param <Key>   Key type
 * @param <Value> Value type
 */
public interface Cache<Key, Value> {
    /**
     * Clear out all items from the cache
     */
    void clear();

    /**
     * Gets the size of this cache.
     *
     * @return Size of this cache
     */
    int totalSize();

    /**
     * Put <code>value</code> under <code>key</code>.
     *
     * @param key   Key
     * @param value Value to cache
     * @return Value returned by the cache implementation
     */
    Value put(Key key, Value value);

    /**
     * Gets the object cached under <code>key</code>.
     *
     * @param key Key
     */
    Value get(Key key);
}
