package si.garratia.inuit.android.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import si.garratia.inuit.android.log.InuitLog;

/**
 * Copies everything read from source into a temp file for key. commit writes the temp file into the
 * cache under key unless a copy failed.
 */
public class CacheWritingStream extends InputStream {
    private InputStream source;

    private OutputStream output;

    private boolean failed;

    private FileCache cache;

    private String key;

    private File tempFile;

    public CacheWritingStream(InputStream source, FileCache cache, String key) throws FileNotFoundException {
        this.source = source;
        this.cache = cache;
        this.key = key;

        tempFile = cache.getFile(key + "_temp");

        output = new FileOutputStream(tempFile);
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Writes the temp file into the cache under key only if no copy failed, so the cache counts it
     * towards its size bound; the output is closed either way. A failed write is only logged.
     */
    public void commit() {
        if (!failed) {
            try {
                cache.write(key, new FileInputStream(tempFile));
            } catch (IOException e) {
                InuitLog.warn("Could not write cache file: " + key, e);
            }
            tempFile.delete();
        }
        IoUtils.closeQuietly(output);
    }

    @Override
    public void close() throws IOException {
        try {
            IoUtils.closeQuietly(source);
            IoUtils.closeQuietly(output);
        } finally {
            super.close();
        }
    }

    @Override
    public int read() throws IOException {
        int result = source.read();
        // A copy failure only marks the stream failed. Reads from source go on, so the caller
        // still gets its data.
        if (result >= 0) {
            try {
                output.write(result);
            } catch (Exception e) {
                InuitLog.warn("Copy stream failed", e);
                failed = true;
                IoUtils.closeQuietly(output);
            }
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = source.read(buffer, offset, length);
        if (read > 0 && !failed) {
            try {
                output.write(buffer, offset, read);
            } catch (Exception e) {
                failed = true;
                InuitLog.warn("Copy stream failed", e);
                IoUtils.closeQuietly(output);
            }
        }
        return read;
    }
}
