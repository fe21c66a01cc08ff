/*
 * Stores streamed responses as files under a root directory and keeps their headers in a metadata
 * file named ".entries". Each file is named by hashing its identifier. The metadata is loaded
 * lazily on first use and rewritten after every change. An LRU map from identifier to file
 * response bounds the total bytes on disk, and files of evicted entries are deleted. write copies
 * a stream either atomically, replacing the file, or by appending. It registers the entry through
 * putEntry, which saves the metadata and restores the map if that save fails. Most methods lock
 * the storage, but the byte copy in write holds no lock.
 */
package si.garratia.inuit.android.cache;

import android.util.Log;

import androidx.core.util.AtomicFile;

import androidx.collection.LruCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.IdentityHashMap;
import java.util.Map;

import si.garratia.inuit.android.text.KeyHasher;
import si.garratia.inuit.android.util.Response;
import si.garratia.inuit.android.util.ResponseBuilder;

/**
 * A simple to use file storage.
 */
public class FileStorage {

    public static final boolean ENABLE_LOGGING = true;

    private static final String TAG = "FileStorage";

    private static final int VERSION = 1;

    /**
     * Size of the copy buffer used by write.
     */
    private static final int BUFFER_SIZE = 8192;

    private File rootDir;

    private boolean metadataLoaded = false;

    private File metadataFile;

    /**
     * Maps each identifier to a response whose value is the stored file and whose headers are
     * persisted. It is bounded in bytes of file length by EntryCache.
     */
    private LruCache<String, Response<File>> entries;

    /**
     * maxSize is a byte total for the stored files. The directory need not exist yet, because
     * createParentDirs makes it on the first write or metadata save.
     */
    public FileStorage(File dir, int maxSize) {
        String message = "Created file storage on " + dir + " maxSize: " + maxSize / 1024 + "KB";

        this.rootDir = dir;

        entries = new EntryCache(maxSize);

        if (dir.exists() && !dir.isDirectory()) {
            throw new IllegalStateException("Root path needs to be a directory. Path: " + dir);
        }

        // The metadata file sits in the root directory beside the hashed data files.
        this.metadataFile = new File(dir, ".entries");
    }

	/**
	 * Put the entry and save the metadata. If saving fails, the previous entry is restored.
	 * @throws IOException
	 */
    private synchronized void putEntry(String identifier, Response<File> response) throws IOException {
		// The in-memory entry changes first so that saveMetadata writes the new state. If saving
		// throws, either the new entry is removed (there was no previous entry) or the previous
		// entry is put back, so memory matches the file that is still on disk.
		Response<File> oldValue = entries.put(identifier, response);
		try {
			saveMetadata();
		} catch (Throwable th) {
			if (oldValue == null) {
				entries.remove(identifier);
			} else {
				entries.put(identifier, oldValue);
			}
			throw th;
		}
	}

    /**
     * Store the entry. Deletes any previously saved entry.
     *
     * @param response Entry to store
     * @return saved response with file pointing to that saved file
     * @throws IOException
     */
    public Response<File> store(String identifier, Response<InputStream> response) throws IOException {
        // reset is true, so the new content replaces any old file atomically and no progress is
        // reported.
        return write(identifier, response, true, null);
    }

    /**
     * Remove the entry for the identifier. Deletes any previously saved entry.
     *
     * @param identifier URL or identifier
     *
     * @return true if the removal was successful.
     */
    public synchronized boolean remove(String identifier) {
        try {
            ensureLoaded();
        } catch (IOException e) {
            return false;
        }
        Response<File> entry = entries.get(identifier);

        // A missing entry or a missing file counts as removed. An entry whose file is already gone
        // stays in the map.
        if (entry == null || !entry.getValue().exists()) {
            return true;
        }

        // The file is deleted before the map entry is dropped. A failed metadata save is ignored
        // and the method still returns true, because loadMetadata later skips entries whose file
        // no longer exists.
        if (entry.getValue().delete()) {
            entries.remove(identifier);
            try {
                saveMetadata();
            } catch (IOException e) {
            }
            return true;
        }

        return false;
    }

    /**
     * Store the entry. When reset is false, the data is appended to the existing file.
     *
     * @param response Entry to store
     * @return saved response with file pointing to that saved file
     * @throws IOException
     */
    public Response<File> write(String identifier, Response<InputStream> response,
            boolean reset, ProgressListener responseProgress) throws IOException {
        ensureLoaded();

        // The target path comes from hashing the identifier, so the same identifier always maps to
        // the same file.
        File file = getFile(identifier);
        createParentDirs(file);

        // Bytes already on disk. In append mode they are the base from which progress is counted.
        long current = file.length();

        InputStream input = response.getValue();

        ResponseBuilder<File> result = new ResponseBuilder<File>(file);
        result.addHeadersFrom(response);
        Response<File> fileResponse = result.build();

        AtomicFile atomicFile = null;
        FileOutputStream output = null;
        try  {
            // AtomicFile writes to a side file and only replaces the real file in finishWrite, so
            // a failed copy leaves the old content in place.
            if (reset) {
                atomicFile = new AtomicFile(file);
                output = atomicFile.startWrite();
            } else {
                // File opened in append mode, the entry is registered before writing
                output = new FileOutputStream(file, true);
                putEntry(identifier, fileResponse);
            }

            // lastProgress rises by one per callback. With a total of 100000 bytes, the first
            // 8192-byte read gives 8.19 percent, which is above 1, so it reports and lastProgress
            // becomes 2. The next read gives 16.38 and reports again, so a callback fires on each
            // buffer until lastProgress catches up.
            int lastProgress = 1;

            byte[] buffer = new byte[BUFFER_SIZE];
            long last = current;
            int read = -1;

            String contentLength = response.getHeader("Content-Length");

            // Content-Length counts only the incoming bytes, so the existing length is added: 4000
            // on disk plus 6000 incoming gives 10000. Without the header a fresh file has a total
            // of 0 and gets no progress. A non-numeric header makes parseLong throw, which goes
            // through the cleanup below.
            long totalLength = contentLength != null ? Long.parseLong(contentLength) : 0;
            totalLength += last;

            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);

                if (responseProgress != null && totalLength > 0) {
                    last += read;
                    float percent = (float) last / totalLength * 100;
                    if (percent > lastProgress) {
                        lastProgress++;
                        responseProgress.onProgress(percent);
                    }
                }
            }

            // In replace mode the entry is registered only after the whole copy succeeds, so a
            // failed download adds no entry.
            if (reset) {
                putEntry(identifier, fileResponse);
            }

            String message = "Successfully saved " + identifier + " to " + file;

        } catch (Throwable ex) {
            // failWrite drops the side file, leaving the previous content untouched, before the
            // exception is rethrown.
            if (atomicFile != null) {
                // Reset anything saved so far
                synchronized (this) {
                    atomicFile.failWrite(output);
                }
            }
            if (output != null) {
                output.close();
            }
            throw ex;
        }

        // finishWrite moves the fully written side file over the real file.
        if (atomicFile != null) {
            synchronized (this) {
                atomicFile.finishWrite(output);
            }
        }
        if (output != null) {
            output.close();
        }

        return fileResponse;
    }

    private synchronized void loadMetadata() throws IOException {
		// Loading starts from an empty map so the file is the only source of entries.
		entries.evictAll();

		if (!metadataFile.exists()) {
			return;
		}

		DataInputStream in = new DataInputStream(new FileInputStream(metadataFile));
		try {
			// The format is an entry count, then for each entry its identifier and headers, as
			// written by saveMetadata and writeEntry.
			int size = in.readInt();

			for (int i = 0; i < size; i++) {
				String identifier = in.readUTF();
				Response<File> entry = readEntry(identifier, in);
				// Entries whose files have vanished are not loaded, so the next save leaves them
				// out.
				if (entry.getValue().exists()) {
					entries.put(identifier, entry);
				}
			}

			String message = "Successfully loaded metadata for " + size + " entries. Total size: " + (entries.size() / 1024) + "KB";
		} finally {
			in.close();
		}
	}

    private synchronized void saveMetadata() throws IOException {
        createParentDirs(metadataFile);

        AtomicFile atomicFile = new AtomicFile(metadataFile);
        boolean written = false;
        FileOutputStream stream = atomicFile.startWrite();

        try {
            DataOutputStream output = new DataOutputStream(stream);
            // The snapshot runs from least to most recently used. Loading puts entries back in
            // that order, so recency survives a reload.
            Map<String, Response<File>> snapshot = entries.snapshot();
            output.writeInt(snapshot.size());
            for (Map.Entry<String, Response<File>> entry : snapshot.entrySet()) {
                writeEntry(entry.getKey(), output, entry.getValue());
            }
            written = true;
            String message = "Successfully saved metadata for " + snapshot.size() + " entries. Total size: " + (entries.size() / 1024) + "KB";
        } catch (Throwable th) {
            // If not everything was written, failWrite discards the partial file and the previous
            // metadata stays valid.
            if (written) {
                atomicFile.finishWrite(stream);
            } else {
                atomicFile.failWrite(stream);
                Log.w(TAG, "Failed to write metadata");
            }
            throw th;
        }
        atomicFile.finishWrite(stream);
    }

    protected File getFile(String id) {
        return new File(rootDir, KeyHasher.hash(id));
    }

    /**
     * The identifier has already been read by loadMetadata, so this reads only the header count
     * and the name and value pairs.
     */
    private Response<File> readEntry(String identifier, DataInputStream input) throws IOException {
        ResponseBuilder<File> builder = new ResponseBuilder(getFile(identifier));

        int size = input.readInt();
        for (int i = 0; i < size; i++) {
            String name = input.readUTF();
            String value = input.readUTF();
            builder.addHeader(name, value);
        }
        return builder.build();
    }

    private void writeEntry(String key, DataOutputStream output, Response<File> response) throws IOException {
        output.writeUTF(key);
        Map<String, String> headers = response.getHeaders();
        // writeUTF throws if a key or header encodes to more than 65535 bytes, which fails the
        // whole save.
        output.writeInt(headers.size());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            output.writeUTF(entry.getKey());
            output.writeUTF(entry.getValue());
        }
    }

    /**
     * The flag is set only after a successful load, so a load that throws is retried on the next
     * call.
     */
    private synchronized void ensureLoaded() throws IOException {
        if (!metadataLoaded) {
            loadMetadata();
            metadataLoaded = true;
        }
    }

    private void createParentDirs(File file) throws IOException {
        File dir = file.getParentFile();
        if (!dir.exists()) {
            // mkdirs returning false is turned into an IOException so callers stop before opening
            // the file.
            if (!dir.mkdirs()) {
                throw new IOException("Cannot create path to " + file);
            }
        }
    }

    /**
     * Get the response for the key
     * @param key
     * @return response with saved file for the key.
     * @throws IOException
     */
    public synchronized Response<File> get(String key) throws IOException {
        ensureLoaded();

        // A miss returns null because EntryCache.create returns the default null. A hit marks the
        // entry most recently used.
        return entries.get(key);
    }

    /**
     * sizeOf returns the stored file's length in bytes when the entry was added. On eviction the file is deleted,
     * falling back to deleteOnExit.
     */
    private static class EntryCache extends LruCache<String, Response<File>> {

        /**
         * Keeps the length measured when each response instance was added. Keying by identity
         * stops equal responses from sharing a size. The same amount is then taken off on removal
         * even if appending later grew the file.
         */
        private final Map<Response<File>, Integer> sizes = new IdentityHashMap<Response<File>, Integer>();

        public EntryCache(long cacheSize) {
            super((int) cacheSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key,
                Response<File> oldValue, Response<File> newValue) {
            // Only evictions delete the file. An explicit remove deletes the file itself, and a
            // replacement points at the same hashed path.
            if (evicted) {
                File file = oldValue.getValue();
                String message = "Deleting cache. Key " + key + ", file:" + file + ", exists: " + file.exists();
                if (!file.delete()) {
                    if (ENABLE_LOGGING) {
                        Log.w(TAG, "Could not delete. Key " + key + ", file:" + file);
                    }
                    file.deleteOnExit();
                }
            }
            // Putting the same instance again keeps its recorded size.
            if (oldValue != newValue) {
                sizes.remove(oldValue);
            }
            super.entryRemoved(evicted, key, oldValue, newValue);
        }

        @Override
        protected int sizeOf(String key, Response<File> value) {
            Integer size = sizes.get(value);
            if (size == null) {
                size = (int) value.getValue().length();
                sizes.put(value, size);
            }
            return size;
        }

        @Override
        protected Response<File> create(String key) {
            String message = "Not in cache: " + key;
            // The superclass returns null, so a lookup miss creates nothing.
            return super.create(key);
        }
    }
}
