/*
 * Compares a size against the number that directly follows "bytes " in a header value.
 */
package si.garratia.inuit.android.util;

import si.garratia.inuit.android.log.InuitLog;

/**
 * <p>
 * Utility class with methods for content range.
 * </p>
 */
public class ContentRangeUtils {

    /**
     * Reads the run of digits right after the first "bytes " and returns whether it equals
     * totalSize, so "bytes 1024" against 1024 gives true. No prefix, nothing after it, a non-digit
     * right after it, or digits too long for a long (logged) all give false.
     */
    public static boolean matchesContentRange(long totalSize, String contentRangeHeader) {
        String bytes = "bytes ";
        int index = contentRangeHeader.indexOf(bytes);
        if (index < 0) {
            return false;
        }

        index += bytes.length();

        if (index >= contentRangeHeader.length()) {
            return false;
        }

        StringBuilder builder = new StringBuilder();
        String numbers = contentRangeHeader.substring(index);
        for (int i = 0; i < numbers.length(); i++) {
            char c = numbers.charAt(i);
            if (Character.isDigit(c)) {
                builder.append(c);
            } else {
                break;
            }
        }

        if (builder.length() > 0) {
            try {
                long serverTotalSize = Long.parseLong(builder.toString());
                return totalSize == serverTotalSize;
            } catch (NumberFormatException e) {
                InuitLog.discard(e.toString());
            }
        }

        return false;
    }

}
