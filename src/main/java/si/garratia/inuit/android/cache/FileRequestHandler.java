package si.garratia.inuit.android.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import si.garratia.inuit.android.util.ContentRangeUtils;
import si.garratia.inuit.android.util.Response;
import si.garratia.inuit.android.util.ResponseBuilder;

/**
 * Handles a single request, i.e. an actual download of a binary file
 */
public class FileRequestHandler extends BaseRequestHandler<FileRequest, RangeState, File> {
    protected static final String TAG = "FileRequestHandler";

    /**
     * Create file request handler
     * @param cache
     *            (the file cache)
     */
    public FileRequestHandler(FileStorage cache) {
        super(cache);
    }

    @Override
    protected RangeState createOptions() {
        return new RangeState();
    }

    @Override
    protected Response<File> decode(FileRequest request, RangeState options) throws Exception {

        // Check if this file is already in cache and implements range request
        Response<File> cachedResult = loadFile(request.getUrl());
        // A cached entry is used only if its file still exists on disk.
        if (cachedResult != null && cachedResult.getValue().exists()) {
            String contentRangeHeader = cachedResult.getHeader("Content-Range");

            long cachedRangeSize = 0;
            // This takes the total after the last '/'. For "bytes 0-499/1234" the total is 1234. A
            // missing header or a non-numeric total such as "*" leaves it at 0.
            int lastSlash = contentRangeHeader != null ? contentRangeHeader.lastIndexOf("/") + 1 : 0;
            if (lastSlash > 0
                && lastSlash < contentRangeHeader.length()
                && TextUtils.isDigitsOnly(contentRangeHeader.substring(lastSlash))) {
                cachedRangeSize = Long.parseLong(contentRangeHeader.substring(lastSlash));
            }

            long fileLen = cachedResult.getValue().length();
            // The file is complete when its length equals the total, for example 1234 bytes on
            // disk against "/1234". A header-less, zero-length file also matches.
            if (cachedRangeSize == fileLen) {
                return cachedResult;
            }

            if (fileLen > 0) {
                // A partial file is resumed from its length. With 500 bytes cached, "Range:
                // bytes=500-" is sent.
                options.rangeStart = fileLen;
            }

            // The ETag is kept so the response can be checked to be the same resource.
            options.etag = cachedResult.getHeader("ETag");
        }

        // Load the file
        return execute(request, options);
    }

    /**
     * Get a single header
     *
     * @param headers Pass here a header from {@link HttpURLConnection#getHeaderFields()}
     * @param key Header key
     * @return String value if key was found or null
     */
    private String getHeader(Map<String, List<String>> headers, String key) {
        if (headers == null) {
            return null;
        }

        // Names are matched ignoring case, as HTTP header names are case-insensitive.
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            List<String> values = header.getValue();
            if (key.equalsIgnoreCase(header.getKey()) && values != null && values.size() > 0) {
                // Only the first value of a header is used.
                return values.get(0);
            }
        }

        return null;
    }

    /**
     * Check if this range is valid.
     * <p>
     * Ranges are only valid if the etag values still match and the server supplies a matching content range.
     *
     * @param rangeState {@link RangeState}
     * @return boolean
     */
    private boolean isRangeValid(Map<String, List<String>> headers, RangeState rangeState) {
        // When not resuming, any response is accepted.
        if (rangeState.rangeStart <= 0) {
            return true;
        }

        // The ETag check applies only when both the cached and the new response carry one.
        if (rangeState.etag != null) {
            String etag = getHeader(headers, "ETag");
            if (etag != null) {
                if (!rangeState.etag.equals(etag)) {
                    return false;
                }
            }
        }

        // A resume also needs a Content-Range that matches rangeStart. A response without
        // Content-Range is rejected.
        String contentRangeHeader = getHeader(headers, "Content-Range");
        if (contentRangeHeader != null) {
            return ContentRangeUtils.matchesContentRange(rangeState.rangeStart, contentRangeHeader);
        }

        return false;
    }

    @Override
    protected Response<File> decodeResponse(final FileRequest request, RangeState options, InputStream content, Map<String, List<String>> headers)
        throws IOException {
        // The partial file is dropped and the request flagged, so the next attempt finds no cache
        // entry and downloads from byte 0. FileService.buildOutcome reads the flag.
        if (!isRangeValid(headers, options)) {
            // Clients probably would like to redownload this file
            // first clean it from cache
            diskCache.remove(request.getUrl());
            // mark request to be redownloaded
            request.setHeader(FileRequest.REDOWNLOAD_KEY, Boolean.TRUE.toString());
            return null;
        }

        ResponseBuilder<File> builder = new ResponseBuilder<>();

        // Cache this new file
        File file = null;
        if (diskCache != null) {
            ResponseBuilder<InputStream> rb = new ResponseBuilder<>();
            rb.addMultiValueHeaders(headers);
            rb.setValue(content);

            // Write to cache
            Response<File> cachedFile = diskCache.write(request.getUrl(), rb.build(), false, request);

            // Headers from the cache write are added first, then the HTTP headers.
            builder.addHeadersFrom(cachedFile);

            file = cachedFile.getValue();
        }

        builder.setValue(file);

        // Add actual HTTP headers to response
        builder.addMultiValueHeaders(headers);

        Response<File> result = builder.build();

        // Null when no file was produced or the request lost its owner.
        if (result.getValue() == null || !request.isActive()) {
            return null;
        }

        // Now, return the result
        return result;
    }

    @Override
    protected void attachConnection(HttpURLConnection connection, RangeState rangeState) {
        if (rangeState.rangeStart > 0) {
            // This is an open-ended range from the first missing byte to the end.
            connection.setRequestProperty("Range", "bytes=" + rangeState.rangeStart + "-");
        }

        super.attachConnection(connection, rangeState);
    }

    @Override
    protected boolean isRequestActive(FileRequest request) {
        // Work stops for requests that are cancelled or have lost their owner.
        return request.isActive() && !request.isCancelled();
    }
}
