package com.garrotor.droid.foxwogx.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.garrotor.droid.ads.common.VerveLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import si.garratia.inuit.android.cache.IoUtils;
import si.garratia.inuit.android.text.KeyHasher;

/**
 * Stores images in a {@link FileCache} and decodes them into drawables.
 */
public class ImageCache {

    private FileCache fileCache;
    /**
     * Number of extra decode attempts after an OutOfMemoryError, each with doubled sampling.
     */
    private final int maxRetries;
    private Resources resources;

    /**
     * Creates an image cache backed by the given file cache
     */
    public ImageCache(FileCache fileCache, Resources resources, int maxRetries) {
        this.fileCache = fileCache;
        this.resources = resources;
        this.maxRetries = maxRetries;
    }

    /**
     * Decodes given file according to the provided parameters
     *
     * @param source File with image data
     * @param viewWidth The target view width
     * @param viewHeight The target view height
     * @param sampling Sample size
     * @return The decoded image drawable
     * @throws Exception If drawable could not be decoded
     */
    private Drawable decodeSampled(File source, int viewWidth, int viewHeight, int sampling) throws Exception {
        return decodeWithRetry(source, viewWidth, viewHeight, sampling, 0);
    }

    public Drawable storeAndDecode(String key, int viewWidth, int viewHeight, InputStream is) throws Exception {
        // The key is hashed so any URL becomes a file name. getScaledDrawable hashes the same way,
        // so lookups find the stored file.
        key = KeyHasher.hash(key);
        File source = fileCache.put(key, is);
        // put returns null when the old file could not be removed or the directory is unavailable.
        if (source == null) {
            return null;
        }
        int sampling = computeSampleSize(source, viewWidth, viewHeight);
        return decodeSampled(source, viewWidth, viewHeight, sampling);
    }

    public Drawable getDrawable(String url) throws IOException {
        // A size of -1 disables both the sampling loop and the thumbnail step, so the image is
        // decoded at full size.
        return getScaledDrawable(url, -1, -1);
    }

    /**
     * Decodes cached image for given key if it exists
     *
     * @param url Image URL
     * @param viewWidth The target view width
     * @param viewHeight The target view height
     * @return The decoded image drawable, if the file of given key exists in the cache and is valid. Otherwise <code>null</code>
     * @throws IOException If image for given key is invalid
     */
    public Drawable getScaledDrawable(String url, int viewWidth, int viewHeight) throws IOException {
        final String key = KeyHasher.hash(url);
        Drawable result = null;
        File file = fileCache.getFile(key);

        if ((file != null) && file.exists()) {
            int scale = 1;

            try {
                // If the bounds cannot be read, decoding runs at sampling 1 and reports the error
                // itself.
                scale = computeSampleSize(file, viewWidth, viewHeight);
            } catch (IOException e) {

            }

            // Thread.interrupted also clears the interrupt flag.
            if (Thread.interrupted()) {
                return null;
            }

            try {
                result = decodeSampled(file, viewWidth, viewHeight, scale);
            } catch (Exception e) {
                // An undecodable file is removed, so the next request finds no cached copy.
                fileCache.deleteFile(key);
                VerveLogger.warn("ImageFileCache - Invalid image in cache:" + url, e);
            }
        }
        return result;
    }

    /**
     * Determine downscaling factor for given image file to meet certain width and height
     *
     * @param file Image file
     * @param viewWidth Target image view width
     * @param viewHeight Target image view height
     * @return Downscaling factor. 1 if image does not need downscaling
     * @throws IOException If image file can not be opened
     */
    private int computeSampleSize(File file, int viewWidth, int viewHeight) throws IOException {
        int sampling = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        // decode just the dimensions
        FileInputStream fis = new FileInputStream(file);
        BitmapFactory.decodeStream(fis, null, options);
        IoUtils.closeQuietly(fis);

        // With no positive target, the image is not sampled down.
        if (viewWidth > 0 || viewHeight > 0) {

            // Sampling doubles while halving again still keeps both sides at or above the target.
            // Example: a 2000 x 1000 image for a 400 x 300 view stops at 2, giving 1000 x 500,
            // because 4 would give a height of 250. A -1 side always passes, so only the other
            // side limits.
            while ((options.outWidth / sampling) / 2 >= viewWidth && (options.outHeight / sampling) / 2 >= viewHeight) {
                sampling = sampling * 2;
            }
        }
        return sampling;
    }

    /**
     * Decodes given file and in case of OOM retries with a doubled downsampling factor. This is repeated maxRetries number of times.
     *
     * @param source Image file
     * @param viewWidth Target image view width
     * @param viewHeight Target image view height
     * @param sampling Downsampling factor
     * @param retryCount <p>Current retry number</p>
     * @return The decoded image drawable, or <code>null</code> if decoding was interrupted or failed
     * @throws Exception If image is invalid
     */
    private Drawable decodeWithRetry(File source, int viewWidth, int viewHeight, int sampling, int retryCount) throws Exception {
        try {
            return decodeBitmap(source, viewWidth, viewHeight, sampling);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.gc();
            // Example: sampling 2 with maxRetries 2 tries 2, 4 and 8 before rethrowing.
            if (retryCount < maxRetries && !Thread.interrupted()) {
                VerveLogger.warn("ImageLoader - Could not load image into memory with inSampleSize " + sampling + ", retrying:" + retryCount, e);

                return decodeWithRetry(source, viewWidth, viewHeight, sampling * 2, retryCount + 1);

            } else {
                // OutOfMemoryError is not an Exception, so getScaledDrawable does not delete the
                // file for it, and it reaches the caller.
                throw e;
            }
        }
    }

    /**
     * Decodes the file with the given <code>inSampleSize</code> and, if a target size is given, extracts a thumbnail
     * of that size.
     *
     * @param source Image file
     * @param viewWidth Target image view width
     * @param viewHeight Target image view height
     * @param inSampleSize Downsampling factor
     * @return The decoded image drawable, or <code>null</code> if decoding was interrupted or failed
     * @throws IOException If image file can not be opened
     */
    private Drawable decodeBitmap(File source, int viewWidth, int viewHeight, int inSampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;

        Bitmap bitmap;
        // Load and decode image into Bitmap
        FileInputStream fis = new FileInputStream(source);
        try {
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            if (bitmap == null) {
                // Turned into an exception so getScaledDrawable deletes the invalid file.
                throw new IllegalArgumentException("Not a valid image stream");
            }
        } finally {
            IoUtils.closeQuietly(fis);
        }

        if (viewWidth > 0 || viewHeight > 0) {
            // Scale extracted thumbnail if needed
            double imageAspectRatio = (double) options.outWidth / (double) options.outHeight;

            int scaleWidth = viewWidth;
            int scaleHeight = viewHeight;

            // A negative side is derived from the other. Example: ratio 2, viewWidth -1 and
            // viewHeight 300 give a width of 600.
            if (viewWidth < 0) {
                scaleWidth = (int) (viewHeight * imageAspectRatio);
            }

            if (viewHeight < 0) {
                scaleHeight = (int) (viewWidth / imageAspectRatio);
            }

            // Checked before the thumbnail step. This also clears the interrupt flag.
            if (Thread.interrupted()) {
                VerveLogger.warnMessage("ImageFileCache - image decoding interruppted - " + source.getName());
                return null;
            }

            // The input bitmap is recycled, and only the thumbnail of exactly scaleWidth x
            // scaleHeight is kept.
            bitmap = ThumbnailUtils
                    .extractThumbnail(bitmap, scaleWidth, scaleHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        if (bitmap == null) {
            VerveLogger.warnMessage("ImageFileCache - Could not decode image");
            return null;
        } else {
            return new BitmapDrawable(resources, bitmap);
        }
    }

}
