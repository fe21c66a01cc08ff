/*
 * Turns image requests into bitmap responses. decode looks in the memory cache by URL, then for a
 * disk cache file, and falls back to a download through execute. With a disk cache, decodeResponse
 * stores the download first and decodes from the stored file; without one it decodes the stream
 * directly and scales the result. When the prefetch header is "true", decoding is skipped wherever
 * a file is read or written and a response with a null bitmap is accepted. Resize hints set a
 * sample size from the image bounds, and releaseOptions cancels an in-progress decode when a
 * request is cancelled.
 */
package si.garratia.inuit.android.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.util.List;
import java.util.Map;

import si.garratia.inuit.android.util.Response;
import si.garratia.inuit.android.util.ResponseBuilder;
import si.garratia.inuit.android.util.SampleSizeCalculator;

public class ImageRequestHandler extends BaseRequestHandler<ImageRequest, BitmapDecodeOptions, Bitmap> {
    private static final String TAG = "ImageRequestHandler";

    /**
     * In-memory responses keyed by URL, shared with the service's enqueue shortcut.
     */
    private Cache<String, Response<Bitmap>> cache;

    public ImageRequestHandler(Cache<String, Response<Bitmap>> cache, FileStorage diskCache) {
        super(diskCache);
        this.cache = cache;
    }

    /**
     * With no quality set the options stay untouched, so the platform default config applies.
     */
    private void configureDecode(ImageRequest request, BitmapFactory.Options options) {
        if (request.getQuality() == null) {
            // NOOP
            return;
        }

        // Low and Medium both decode to RGB_565 with dithering; any other quality uses ARGB_8888.
        switch (request.getQuality()) {
            case Low:
                // Lowest quality
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                break;

            case Medium:
                // Medium quality
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                break;

            default:
                // Highest quality
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                break;
        }
    }

    /**
     * requestCancelDecode makes a decode running on these options stop and return null, which
     * decode turns into an IllegalArgumentException and decodeResponse into a null result.
     */
    @Override
    protected void releaseOptions(BitmapDecodeOptions options) {
        super.releaseOptions(options);
        options.options.requestCancelDecode();
    }

    @Override
    protected BitmapDecodeOptions createOptions() {
        BitmapDecodeOptions options = new BitmapDecodeOptions();
        options.options = new BitmapFactory.Options();
        return options;
    }

    @Override
    protected Response<Bitmap> decode(ImageRequest request, BitmapDecodeOptions options) throws Exception {
        String key = request.getUrl();

        // If this is already cached in memory, just use the in-memory instance.
        Response<Bitmap> cachedBitmap = cache.get(request.getUrl());
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        Response<File> file = loadFile(key);
        if (file == null || !file.getValue().exists()) {
            return execute(request, options);
        }

        // Boolean.valueOf is true only for "true" in any letter case; a missing header gives
        // false.
        boolean prefetchOnly = Boolean.valueOf(request.getHeader(ImageService.PREFETCH_HEADER));

        Bitmap result = null;
        if (!prefetchOnly) {
            final FileInputStream inputStream = new FileInputStream(file.getValue());
            try {
                // A shared lock over the whole file is held for both decode passes; lock blocks
                // until it can be granted.
                FileLock lock = inputStream.getChannel().lock(0, Long.MAX_VALUE, true);
                try {
                    // A bounds-only pass reads the image size, then the channel is rewound to 0 so
                    // the full decode starts again at the beginning of the file.
                    if (request.hasResizeHints()) {
                        BitmapFactory.Options optionsForSampleSize = new BitmapFactory.Options();
                        optionsForSampleSize.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, optionsForSampleSize);
                        options.options.inSampleSize = calculateSampleSize(request, optionsForSampleSize);
                        inputStream.getChannel().position(0);
                    }

                    configureDecode(request, options.options);
                    result = BitmapFactory.decodeStream(inputStream, null, options.options);
                } finally {
                    lock.release();
                }
            } finally {
                inputStream.close();
            }
            // A failed or cancelled decode ends the request with an error rather than an empty
            // response.
            if (result == null) {
                throw new IllegalArgumentException("Could not decode: url");
            }
        }

        // For a prefetch the builder's value stays null and only the file's headers are carried
        // over.
        final ResponseBuilder<Bitmap> builder = new ResponseBuilder<Bitmap>(result);
        builder.addHeadersFrom(file);
        final Response<Bitmap> response = builder.build();

        // Only full-size or progressive results go into the memory cache, because the cache key is
        // just the URL and would otherwise serve a downsampled bitmap to later requests.
        if (!prefetchOnly && response.getValue() != null) {
            if (!request.hasResizeHints() || request.isProgressive()) {
                cache.put(request.getUrl(), response);
            }
        }
        return response;
    }

    @Override
    protected Response<Bitmap> decodeResponse(ImageRequest request, BitmapDecodeOptions options, InputStream inputStream, Map<String, List<String>> headers) throws IOException {
        boolean prefetchOnly = Boolean.valueOf(request.getHeader(ImageService.PREFETCH_HEADER));

        Bitmap bitmap = null;
        final ResponseBuilder<Bitmap> builder = new ResponseBuilder<Bitmap>();
        if (diskCache != null) {
            ResponseBuilder<InputStream> inputStreamBuilder = new ResponseBuilder<InputStream>();
            inputStreamBuilder.addMultiValueHeaders(headers);
            inputStreamBuilder.setValue(inputStream);
            // store consumes the network stream; the later decode reads the saved file by its
            // path.
            Response<File> file = diskCache.store(request.getUrl(), inputStreamBuilder.build());
            builder.addHeadersFrom(file);

            if (!prefetchOnly) {
                if (request.isActive()) {
                    String path = file.getValue().getAbsolutePath();

                    if (request.hasResizeHints()) {
                        BitmapFactory.Options optionsForSampleSize = new BitmapFactory.Options();
                        optionsForSampleSize.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, optionsForSampleSize);
                        options.options.inSampleSize = calculateSampleSize(request, optionsForSampleSize);
                    }

                    configureDecode(request, options.options);
                    bitmap = BitmapFactory.decodeFile(path, options.options);
                }
            }
        } else {
            // Without a disk cache there is no bounds pass, so the full image is decoded and
            // shrunk afterwards by scaleBitmap.
            configureDecode(request, options.options);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options.options);

            if (bitmap != null) {
                bitmap = scaleBitmap(request, bitmap, options.options);
            }
        }

        builder.setValue(bitmap);
        builder.addMultiValueHeaders(headers);
        final Response<Bitmap> response = builder.build();

        // A normal request gets null when nothing was decoded or it went inactive, so execute
        // returns null without validateResult. A prefetch always gets the response, even with a
        // null bitmap.
        if (!prefetchOnly && (response.getValue() == null || !request.isActive())) {
            return null;
        }
        return response;
    }

    @Override
    protected void validateResult(ImageRequest request, Response<Bitmap> result) {
        boolean prefetchOnly = Boolean.valueOf(request.getHeader(ImageService.PREFETCH_HEADER));
        if (!prefetchOnly && result.getValue() == null) {
            throw new IllegalArgumentException("Could not decode: url");
        }
        if (!prefetchOnly && !request.hasResizeHints()) {
            cache.put(request.getUrl(), result);
        }
    }

    /**
     * Returns 1 without resize hints; otherwise the crop and target sizes are weighed against the
     * bounds read into outWidth and outHeight.
     */
    private int calculateSampleSize(ImageRequest request, BitmapFactory.Options optionsForSampleSize) {
        return request.hasResizeHints() ?
                SampleSizeCalculator.calculateInSampleSize(
                        request.getCropWidth(),
                        request.getCropHeight(),
                        request.getTargetWidth(),
                        request.getTargetHeight(),
                        optionsForSampleSize.outWidth,
                        optionsForSampleSize.outHeight) : 1;
    }

    /**
     * Scales only when the fitted rectangle is smaller in both dimensions. Example: a 1000x800
     * decode with a 500x400 rectangle is scaled, while a 1000x400 rectangle returns the bitmap
     * unchanged because its width is not smaller.
     */
    private Bitmap scaleBitmap(ImageRequest request, Bitmap bitmap, BitmapFactory.Options options) {
        Rect rect = SampleSizeCalculator.fitRect(
                request.getCropWidth(),
                request.getCropHeight(),
                request.getTargetWidth(),
                request.getTargetHeight(),
                options.outWidth,
                options.outHeight);
        return rect.width() < options.outWidth && rect.height() < options.outHeight
                ? Bitmap.createScaledBitmap(bitmap, rect.width(), rect.height(), true) : bitmap;
    }
}
