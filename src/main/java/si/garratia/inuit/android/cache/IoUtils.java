/*
 * Helpers for closing streams without throwing, finding the charset in a Content-Type header,
 * opening a Reader on a response body, and draining a stream or reader fully into memory while
 * closing it.
 */
package si.garratia.inuit.android.cache;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;

import si.garratia.inuit.android.log.InuitLog;

public class IoUtils {
    private IoUtils() {
    }

    /**
     * A null stream is ignored, and a close failure is logged instead of thrown.
     */
    public static void closeQuietly(InputStream input) {
        if (input == null) {
            return;
        }
        try {
            input.close();
        } catch (IOException e) {
            InuitLog.warn("Could not close stream", e);
        }
    }

    public static String getCharset(HttpResponse response) {
        String enc = null;
        Header header = response.getFirstHeader("Content-Type");

        if (header != null) {
            String value = header.getValue();
            if (value != null) {
                // "charset=" must appear after the start of the value, and everything after it to
                // the end of the header is taken. For example, "text/html; charset=UTF-8" gives
                // "UTF-8".
                int pos = value.indexOf("charset=");
                if (pos > 0) {
                    enc = value.substring(pos + 8);
                }
            }
        }

        // A missing header or charset falls back to ISO-8859-1, the HTTP/1.1 default for text.
        if (TextUtils.isEmpty(enc)) {
            enc = HTTP.ISO_8859_1;
        }
        return enc;
    }

    /**
     * Like the input version: null is ignored and close failures are only logged.
     */
    public static void closeQuietly(OutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            InuitLog.warn("Could not close out stream", e);
        }
    }

    public static Reader openReader(HttpResponse response) throws IOException {
        String charset = getCharset(response);

        InputStream stream = response.getEntity().getContent();
        try {
            return new InputStreamReader(stream, charset);
        } catch (UnsupportedEncodingException e) {
            InuitLog.warn("Could not open", e);
        }
        // An unsupported charset name falls back to the platform default charset instead of
        // failing.
        return new InputStreamReader(stream);
    }

    /**
     * Reads until end of stream and holds the whole content in memory. The stream is closed even
     * when reading throws.
     */
    public static byte[] readBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream output;
        try {
            output = new ByteArrayOutputStream();

            byte buffer[] = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
        } finally {
            stream.close();
        }

        return output.toByteArray();
    }

    /**
     * Reads the reader to its end and closes it even on failure.
     */
    public static String readString(Reader reader) throws IOException {
        StringBuffer result = new StringBuffer();
        try {
            char buffer[] = new char[4096];
            int read;
            while ((read = reader.read(buffer)) >= 0) {
                result.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }

        return result.toString();
    }
}
