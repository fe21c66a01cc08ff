/*
 * Stores named files in one directory and tracks their total size. With a positive maxSize it
 * keeps names in lruKeys in insertion order, oldest first, and put evicts from the front until the
 * total fits; with maxSize 0 nothing is evicted. put copies the source to disk and returns a fresh
 * stream over the copy. get only opens an existing file and does not reorder lruKeys, so eviction
 * order follows puts.
 */
package com.garrotor.capi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;

public class DiskCache {
	protected static final String TAG = "FileCache";
	private final File directory;
	private long currentSize = 0;
	private final long maxSize;
	// this will be null if we are not managing to a size.
	private LinkedHashSet<String> lruKeys;


	public DiskCache(File directory) {
		this(directory, 0);
	}

	public DiskCache(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
		//If directory not exists,try to make it
		if (!directory.exists() && !directory.mkdirs()) {
            throw new IllegalStateException("Cannot create directory for cache. Directory: " + directory);
		}

		final File[] files = directory.listFiles();
		// Sorting by lastModified ascending seeds lruKeys with the oldest files first, so they are
		// evicted first.
		if (maxSize > 0) {
			lruKeys = new LinkedHashSet<String>();
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					final long leftLastModified = lhs.lastModified();
					final long rightLastModified = rhs.lastModified();
					return leftLastModified < rightLastModified ? -1 : leftLastModified == rightLastModified ? 0 : 1;
				}
			});
		}

		for (File f : files) {
			currentSize += f.length();
			if(lruKeys != null) {
				lruKeys.add(f.getName());
			}
		}
	}

	public synchronized void clear() {
		File[] files = directory.listFiles();
		for (File file : files != null ? files : new File[0]) {
			FileUtils.deleteRecursive(file);
		}
		currentSize = 0;
	}

	public File getFile(String name) {
		return new File(directory, name);
	}

	public synchronized boolean remove(String name) {
		final File file = new File(directory, name);
		// Length is taken before deleting; a missing file reports 0, so removing an absent name
		// succeeds and leaves currentSize unchanged.
		final long length = file.length();
		if (file.exists() && !file.delete()) {
			Logger.warn("Could not delete " + file);
			return false;
		}
		currentSize -= length;
		if(lruKeys != null) {
			lruKeys.remove(name);
		}
		return true;
	}

	/**
	 * Stream will be closed,
	 */
	public synchronized InputStream put(String name, InputStream src) throws IOException {
		// we need to be able to remove what we are caching to begin with.
		if(!remove(name)) {
			Logger.warn(name + " was not cached because we could not remove " + name);
			return src;
		}

		if(!directory.exists() && !directory.mkdirs()) {
			Logger.warn(name + " was not cached because the directory does not exist and can not be created");
			return src;
		}


		// The earlier remove dropped any old copy's size and its lruKeys entry, so re-putting a
		// name counts it once and makes it the newest entry.
		final File cachedFile = new File(directory, name);
		InputStream cached;
		try {
			final byte[] b = new byte[4096];
			int read;
			FileOutputStream out = new FileOutputStream(cachedFile);
			try{
				while ( (read = src.read(b)) >= 0) {
					out.write(b, 0, read);
				}
				cached = new BufferedInputStream(new FileInputStream(cachedFile), 8192);
			} catch (Throwable e) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
				// we failed, so remove it from the cache
				currentSize += cachedFile.length();
				// The partial file's length was added just before, so remove subtracting it leaves
				// currentSize as it was before this put.
				remove(name);
				throw e;
			}
			try {
				out.close();
			} catch (IOException ignored) {
			}
		} finally {
			// src is closed on every path that reaches the copy, on success or failure.
			src.close();
		}
		currentSize+=cachedFile.length();
		if(lruKeys != null) {
			// The new name is added only after eviction, so its own put cannot evict it; a file
			// larger than maxSize empties every other entry. E.g. maxSize 100 with a(60) and
			// b(30), put c(50): the total is 140, a is removed leaving 80, then c is added.
			while(currentSize > maxSize && !lruKeys.isEmpty()) {
				final String kickOut = lruKeys.iterator().next();
				Logger.warn("Cache limit exceeded " + currentSize + " > " + maxSize + ", delete lru -> " + kickOut);
				remove(kickOut);
			}
			lruKeys.add(name);
		}
		return cached;
	}

	public synchronized  InputStream get(String name) throws IOException {
		final File f =  new File(directory, name);
		if(f.exists()) {
			// The caller closes the returned stream; a missing file gives null rather than an
			// exception.
			return new FileInputStream(f);
		} else {
			return null;
		}
	}
}
