package si.garratia.inuit.android.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * A locking mechanism, where you can acquire and release locks according to a
 * key.
 */
public class KeyedLock<T> {

    /**
     * One single-permit semaphore per key, guarded by the map's monitor. Entries are never
     * removed, so a key keeps its semaphore for the life of this object.
     */
    private Map<T, Semaphore> locks = new HashMap<T, Semaphore>();

    /**
     * Acquire a lock according to the key.
     * <p>
     * This method will not return until its granted the lock, so run it in the
     * background.
     *
     * @param key The key to acquire a lock for.
     * @throws InterruptedException If the thread is interrupted while waiting.
     */
    public void acquire(T key) throws InterruptedException {
        Semaphore semaphore;
        synchronized (locks) {
            semaphore = locks.get(key);
            if (semaphore == null) {
                semaphore = new Semaphore(1);
                locks.put(key, semaphore);
            }
        }

        // Waits outside the map lock, so a blocked key does not hold up acquires and releases of
        // other keys.
        semaphore.acquire();
    }

    /**
     * Release a lock according to the key.
     *
     * @param key The key that identifies which lock to release.
     */
    public void release(T key) {
        Semaphore semaphore;
        synchronized (locks) {
            semaphore = locks.get(key);
            if (semaphore == null) {
                // A key that was never acquired has no semaphore to release.
                throw new IllegalStateException(
                        "The lock was never acquired. Dev error? Key: " + key);
            }
        }

        semaphore.release();
    }

}
