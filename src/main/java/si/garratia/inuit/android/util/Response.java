package si.garratia.inuit.android.util;

import java.util.Collections;
import java.util.Map;

/**
 * A value together with the headers that came with it.
 *
 * @param <ValueType> The type of the result.
 */
public class Response<ValueType> {

    private final ValueType value;
    private final Map<String, String> headers;

    public Response(ValueType value) {
        this.value = value;
        // Without headers the map is empty, so getHeader returns null for any key.
        this.headers = Collections.emptyMap();
    }

    public Response(Map<String, String> headers, ValueType value) {
        this.value = value;
        // The map is kept as given, not copied, so later changes to it show here.
        this.headers = headers;
    }

    /**
     * @return The value of the response
     */
    public ValueType getValue() {
        return value;
    }

    /**
     * @return The headers of the response
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Returns a header of the response.
     *
     * @param key The name of the header
     * @return The value for the header
     */
    public String getHeader(String key) {
        // Returns null when the header is absent. The lookup uses the exact key.
        return headers.get(key);
    }
}
