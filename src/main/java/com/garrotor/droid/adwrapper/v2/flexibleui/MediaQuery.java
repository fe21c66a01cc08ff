/*
 * Parses the size features of a CSS media query into pixel bounds and prints them back as a query
 * string. parse scans the text for min and max width and height features, strips "px", parses the
 * number and converts it from dp to pixels through the given Context. Bounds that are not
 * mentioned stay open: minimums at 0 and maximums at Integer.MAX_VALUE. Orientation stays ANY
 * because parse never sets it. equals compares all four bounds and the orientation.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.content.Context;
import android.text.TextUtils;

import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A partial media query implementation: parses max- and min- width and height.
 */
public class MediaQuery {

    private static final String minWidthKey = "min-width";
    private static final String maxWidthKey = "max-width";
    private static final String minHeightKey = "min-height";
    private static final String maxHeightKey = "max-height";
    /**
     * Minimums default to 0, meaning no lower bound.
     */
    private int minWidth;
    private int minHeight;
    /**
     * Integer.MAX_VALUE means no upper bound; toString relies on this sentinel to omit the
     * feature.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private Orientation orientation = Orientation.ANY;

    private MediaQuery() {
    }

    /**
     * A later occurrence of the same feature overwrites the earlier one, and features the pattern
     * does not capture, such as orientation, are ignored. Example: "(min-width: 320px)" gives
     * minWidth = dpToPx(320), with the key matched case-insensitively.
     */
    public static MediaQuery parse(Context context, String media) {
        MediaQuery result = new MediaQuery();
        Pattern pattern = Pattern.compile(CssPatterns.mediaFeaturePattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(media);

        while (matcher.find()) {
            // The feature pattern has exactly two capture groups, so this holds for every match.
            if (matcher.groupCount() == 2) {
                String key = CssParser.safeTrim(matcher.group(1));
                String value = CssParser.safeTrim(matcher.group(2));

                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (minWidthKey.equalsIgnoreCase(key)) {
                        result.minWidth = VerveUtils.dpToPx(StyleParser.parseInt(value.replace("px", "")), context);
                    } else if (maxWidthKey.equalsIgnoreCase(key)) {
                        result.maxWidth = VerveUtils.dpToPx(StyleParser.parseInt(value.replace("px", "")), context);
                    } else if (minHeightKey.equalsIgnoreCase(key)) {
                        result.minHeight = VerveUtils.dpToPx(StyleParser.parseInt(value.replace("px", "")), context);
                    } else if (maxHeightKey.equalsIgnoreCase(key)) {
                        result.maxHeight = VerveUtils.dpToPx(StyleParser.parseInt(value.replace("px", "")), context);
                    }
                }
            }
        }

        return result;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o == null)
            return false;

        if (this == o)
            return true;

        if (o instanceof MediaQuery) {
            MediaQuery rhs = (MediaQuery) o;

            if (this.minWidth != rhs.minWidth)
                return false;

            if (this.minHeight != rhs.minHeight)
                return false;

            if (this.maxWidth != rhs.maxWidth)
                return false;

            if (this.maxHeight != rhs.maxHeight)
                return false;

            if (this.orientation != rhs.orientation)
                return false;

            result = true;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // A shifted sum of the four bounds. Orientation is left out, which still gives equal
        // queries equal hashes, and shifting the default Integer.MAX_VALUE wraps around in int
        // arithmetic.
        return (minWidth << 16) + (minHeight << 12) + (maxWidth << 4) + maxHeight;
    }

    @Override
    public String toString() {
        // Only bounds that differ from their defaults are written, joined by " and ", with pixel
        // values after conversion; a query left entirely at defaults prints as an empty string.
        // Example: minWidth 640 and maxWidth 1280 give "(min-width: 640px) and (max-width:
        // 1280px)".
        StringBuilder builder = new StringBuilder();

        if (minWidth > 0) {
            if (builder.length() > 0)
                builder.append(" and ");
            builder.append(String.format(Locale.US, "(min-width: %dpx)", minWidth));
        }

        if (minHeight > 0) {
            if (builder.length() > 0)
                builder.append(" and ");
            builder.append(String.format(Locale.US, "(min-height: %dpx)", minHeight));
        }

        if (maxWidth < Integer.MAX_VALUE) {
            if (builder.length() > 0)
                builder.append(" and ");
            builder.append(String.format(Locale.US, "(max-width: %dpx)", maxWidth));
        }

        if (maxHeight < Integer.MAX_VALUE) {
            if (builder.length() > 0)
                builder.append(" and ");
            builder.append(String.format(Locale.US, "(max-height: %dpx)", maxHeight));
        }

        if (orientation != Orientation.ANY) {
            if (builder.length() > 0)
                builder.append(" and ");
            builder.append(String.format("orientation: %s", orientation == Orientation.LANDSCAPE ? "landscape" : "portrait"));
        }

        return builder.toString();
    }

    enum Orientation {
        PORTRAIT, LANDSCAPE, ANY
    }

}
