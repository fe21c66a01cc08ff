package si.garratia.inuit.android.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import si.garratia.inuit.android.log.InuitLog;

/**
 * FileCache is a simple blob cache system that uses the filesystem to store
 * values to disk.
 *
 * <p>The blob cache can be bounded to a maximum size, in which case if the max
 * size is exceeded, new items will remove older items in the cache using an LRU
 * policy.
 */
public class FileCache {
	/**
	 * A maxSize of 0 means unbounded. In that case lruKeys stays null and nothing is ever evicted.
	 */
	private final long maxSize;
	private final File directory;
	/**
	 * Running total of bytes in the directory, kept in step by remove() and write().
	 */
	private long size = 0;
	/**
	 * Insertion order is the LRU order: the first key is the oldest one written.
	 */
	private LinkedHashSet<String> lruKeys;

	/**
	 * Creates a new unbounded FileCache that stores entries in a directory.
	 *
	 * @param directory the directory to store entries in
	 */
	public FileCache(File directory) {
		this(directory, 0);
	}

    /**
     * Deletes all the elements in this cache.
     */
    public synchronized void clear() {
        File[] files = this.directory.listFiles();
        for (File file : files != null ? files : new File[0]) {
            FileUtils.deleteRecursively(file);
        }
        this.size = 0;
    }

    /**
     * Remove this entry
     *
     * @param entryKey to remove
     * @return True if this entry has been removed, false if an error has occured
     */
    public synchronized boolean remove(String entryKey) {
        File file = new File(this.directory, entryKey);
        // The length is read before deleting. A missing file has length 0 and still counts as
        // removed, so removing an absent key succeeds.
        long size = file.length();
        if (file.exists() && !file.delete()) {
            InuitLog.warn("FileCache - Could not delete " + file);
            return false;
        }
        this.size -= size;
        if (this.lruKeys != null) {
            this.lruKeys.remove(entryKey);
        }
        return true;
    }

    /**
	 * Creates a new FileCache that stores entries in a directory.
	 *
	 * @param directory the directory to store entries in
	 * @param max bytes, use 0 for unbounded cache
	 */
    public FileCache(File directory, long max) {
		this.maxSize = max;
		this.directory = directory;

		// Create the cache directory
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IllegalStateException("Cannot create directory for cache. Directory: " + directory);
		}
		File[] listFiles = directory.listFiles();
		
		// only needed if caches are size bounded
		if (max > 0) {

			// object size is not trivial to calculate, so will do LRU to filenames and delete when the max size is reached
			this.lruKeys = new LinkedHashSet<>();
			// Files are sorted by last-modified time, oldest first, so entries found on disk are
			// evicted in age order.
			Arrays.sort(listFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long lastModifiedLhs = lhs.lastModified();
                    long lastModifiedRhs = rhs.lastModified();
                    // An explicit three-way compare is used because casting the long difference to
                    // int could overflow.
                    return lastModifiedLhs < lastModifiedRhs ? -1 : (lastModifiedLhs == lastModifiedRhs ? 0 : 1);
                }
            });
		}
		// Sizes are summed even when the cache is unbounded. Only the bounded cache records keys.
		for (File file : listFiles) {
			this.size += file.length();
			if (this.lruKeys != null) {
				this.lruKeys.add(file.getName());
			}
		}
	}

	/**
	 * Create a {@link File} object to cache under a given key. The actual file
	 * contents aren't added.
	 *
	 * @param key
	 *            unique identifier (may not be neither null nor contains any
	 *            path information)
	 * @return File with unspecified contents
	 */
	public File getFile(String key) {
		// Neither the size nor the LRU order is updated here.
		return new File(this.directory, key);
	}

	/**
	 * Write data from an {@link InputStream} to the cache.
	 *
	 * @param key
	 *            unique identifier (may not be neither null nor contains any
	 *            path information)
	 * @param dataStream
	 *            with the new data to cache
	 * @return File that we have written to
	 * @throws IOException
	 *             if we have not been able to write to the stream or to the
	 *             file system
	 */
    public synchronized File write(String key, InputStream dataStream) throws IOException {
        // Removing first subtracts any old content from size. If the old file cannot be deleted,
        // this returns null and the stream is not read.
        if (!remove(key)) {
            InuitLog.warn("FileCache - " + key + " was not cached because we could not remove " + key);
            return null;
        }

        //Guarantee the cache directory exist
        if (!directory.exists() && !directory.mkdirs()) {
            InuitLog.warn("FileCache - " + key + " was not cached because the directory does not exist and can not be created");
            return null;
        }

        File file = new File(directory, key);
        try {
            byte[] payload = new byte[4096];
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                int byteRead;
                // read returns -1 at end of stream. A read of 0 bytes just loops again.
                while ((byteRead = dataStream.read(payload)) >= 0) {
                    fileOutputStream.write(payload, 0, byteRead);
                }
            } catch (Throwable e) {
                // Remove the partially written file
                try {
                    fileOutputStream.close();
                } catch (IOException closeException) {
                    //Ignore
                } finally {
                    // A failed write leaves no partial file and does not change size. The error is
                    // rethrown.
                    file.delete();
                }
                throw e;
            }
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                //Ignore
            }
        } finally {
            // Once writing starts, the input stream is closed on both success and failure.
            dataStream.close();
        }

        // Add the actual file size, if this file already existed, we subtracted the previous content in remove()
        size += file.length();

        // Check if cache is too large
        if (lruKeys != null) {
            // Eviction runs before the new key is added, so the new file is never evicted. A file
            // larger than maxSize empties the rest of the cache and stays. For example, with max
            // 100 and entries A=60 and B=30, writing C=50 gives 140; evicting A leaves 80.
            while (size > maxSize && !lruKeys.isEmpty()) {
                String keyToRemove = lruKeys.iterator().next();
                InuitLog.discard("FileCache - Cache limit exceeded " + size + " > " + maxSize
                        + ", delete lru -> " + keyToRemove);
                if (!remove(keyToRemove)) {
                    lruKeys.remove(keyToRemove);
                }
            }
            // A rewritten key was dropped by remove(), so it goes back in as the most recent.
            lruKeys.add(key);
        }

        return file;
    }

}
