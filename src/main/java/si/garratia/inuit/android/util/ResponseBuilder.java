package si.garratia.inuit.android.util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A builder to make creating {@link Response}:s easier.
 *
 * @param <ValueType> The type to create the response with.
 */
public class ResponseBuilder<ValueType> {

    private ValueType value;
    // Header names are case-insensitive in HTTP: "Content-range" is found as "Content-Range".
    private Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ResponseBuilder() {
    }

    public ResponseBuilder(ValueType value) {
        this.value = value;
    }

    /**
     * @param value The value for the response.
     */
    public void setValue(ValueType value) {
        this.value = value;
    }

    /**
     * Add headers where the values are represented as a list.
     * <p>
     * These values will be joined together as a comma separated list.
     *
     * @param headers The headers as a multimap.
     */
    public void addMultiValueHeaders(Map<String, List<String>> headers) {
        // Each key replaces any earlier value for it. A list of "a" and "b" becomes "a,b", and an
        // empty list becomes an empty string.
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() == null) {
                // Skip entries without a header name.
                continue;
            }

            StringBuilder headerValues = new StringBuilder();
            for (String value : header.getValue()) {
                if (headerValues.length() > 0) {
                    headerValues.append(",");
                }
                headerValues.append(value);
            }

            this.headers.put(header.getKey(), headerValues.toString());
        }
    }

    public ResponseBuilder<ValueType> putAllHeaders(Map<String, String> headers) {
        // Existing keys are overwritten by the incoming values.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            this.headers.put(header.getKey(), header.getValue());
        }

        return this;
    }

    /**
     * Add a header to the response.
     *
     * @param headerName  The name of the header to add.
     * @param headerValue The value of the header to add, ex: gzip, identity.
     * @return The {@link ResponseBuilder}.
     */
    public ResponseBuilder<ValueType> addHeader(String headerName, String headerValue) {
        this.headers.put(headerName, headerValue);
        return this;
    }

    /**
     * Get the response instance.
     *
     * @return A new response.
     */
    public Response<ValueType> build() {
        // The builder's own map is handed over, so headers added after build also appear in
        // responses already built.
        return new Response<>(headers, value);
    }

    /**
     * Add all headers from another {@link Response}.
     *
     * @param response The response to get headers from.
     * @return The response builder.
     */
    public ResponseBuilder<ValueType> addHeadersFrom(Response<?> response) {
        Map<String, String> headers = response.getHeaders();
        // A Response built with a null map returns null here, and that case adds nothing.
        if (headers != null) {
            putAllHeaders(headers);
        }

        return this;
    }
}
