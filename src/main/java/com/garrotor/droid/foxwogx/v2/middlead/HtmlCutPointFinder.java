/*
 * Picks a character index in an HTML string, given as a percentage of its length, at which the
 * text can be split, preferring paragraph boundaries. findCutIndex is the entry point: it rejects
 * short text, asks findParagraphBreak for a boundary near the requested percentage, then pushes
 * the index past any anchor, blockquote, script or image element it would fall inside.
 * findParagraphBreak searches windows that rangeAt turns from percentages into character offsets,
 * and it matches tags with findPattern.
 */
package com.garrotor.droid.foxwogx.v2.middlead;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlCutPointFinder {

    /**
     * Width in percent by which each search window grows, so windows of 10, 20, 30, 40 and 50
     * percent are tried in turn.
     */
    private static final int TEXT_RANGE_STEP = 10;
    /**
     * Texts shorter than this many characters are never cut.
     */
    private static final int MIN_LENGTH = 250;

    private String text;

    public HtmlCutPointFinder(String htmlText){
        text = htmlText;
    }

    private static class TextRange {
        public int start, end, length;

        public TextRange(int start, int end) {
            this.start = start;
            this.end = end;
            this.length = end - start;
        }

    }

    /**
     * Returns a boundary index for a position given in percent. Tag kinds are tried in a fixed
     * order of preference, and within each kind the windows centred on that position widen step by
     * step, so the nearest match of the preferred kind wins.
     */
    private int findParagraphBreak(int at) {

        final int length = text.length();

        // Positions below 5 percent, and texts under 10 characters, cut at 0; positions above 95
        // percent cut at the end, so no search runs at the extremes.
        if(length < TEXT_RANGE_STEP || at < TEXT_RANGE_STEP/2)
            return 0;
        if (at > 100 - TEXT_RANGE_STEP/2) {
            return length;
        }

        TextRange range = null;

        //
        //	Find suitable strategy to extract content text paragraph
        //
        //    	1. </p>
        //    	2. <p ...>
        //    	3. <table> </table>
        //    	5. new line (<br/>)
        //    	6. open blank

        // ----------------------------------------------------------------------------
        // 1. </p> => '</p>\n'
        // ----------------------------------------------------------------------------

        {
            for (int i = TEXT_RANGE_STEP ; i <= TEXT_RANGE_STEP * 5 ; i += TEXT_RANGE_STEP) {
                final TextRange range_to_check = rangeAt(at, i);
                range = findPattern(range_to_check, "<[/]p>");
                if (range != null) {
                    // Cut right after the closing paragraph tag so the paragraph stays whole.
                    return range.start + range.length;
                }
            }
        }

        // ----------------------------------------------------------------------------
        // 2. <p ...> => '\n<p'
        // ----------------------------------------------------------------------------

        {
            for (int i = TEXT_RANGE_STEP ; i <= TEXT_RANGE_STEP * 5 ; i += TEXT_RANGE_STEP) {
                final TextRange range_to_check = rangeAt(at, i);
                // match any opening <p tag
                range = findPattern(range_to_check, "<p");
                if (range != null) {
                    // Cut before the opening tag so the new paragraph starts after the cut.
                    return range.start;
                }
            }
        }

        // ----------------------------------------------------------------------------
        // 3. <table> ... </table> => '</table>'
        // ----------------------------------------------------------------------------

        {   // IMPORTANT! may result in unbalanced "<" and ">" operators after cutting if decision to cut is made within a table and that table remains uncut, before cutting this must be checked

            final TextRange range_to_check = new TextRange(0, length);
            // Greedy and without DOTALL, this spans from the first <table to the last </table> on
            // one line, searched over the whole text rather than a window.
            range = findPattern(range_to_check, "<table.*<[/]table>"); // exact tag from the start to the end: <table ... </table>

            if (range != null) {

                // which end is closer to the middle?
                final TextRange at_range = rangeAt(at, 0);

                // Snaps to whichever table edge is closer to the requested position; e.g. position
                // 500 with a table spanning 450..900 gives 450.
                if (Math.abs(at_range.start - range.start) < Math.abs(at_range.start - range.end)) {
                    return range.start;
                } else {
                    return range.end;
                }
            }
        }

        // ----------------------------------------------------------------------------
        // 5. <br/> => '<br\s*/?>'
        // ----------------------------------------------------------------------------

        {
            for (int i = TEXT_RANGE_STEP ; i <= TEXT_RANGE_STEP * 5 ; i += TEXT_RANGE_STEP) {
                final TextRange range_to_check = rangeAt(at, i);
                range = findPattern(range_to_check, "<br\\s*[/]?>");
                if (range != null) {
                    return range.start + range.length;
                }
            }
        }
        // ----------------------------------------------------------------------------
        // [6.] ' ' => first space
        // ----------------------------------------------------------------------------

        {
            {   // extended range
                for (int i = TEXT_RANGE_STEP ; i <= TEXT_RANGE_STEP * 5 ; i += TEXT_RANGE_STEP) {
                    final TextRange range_to_check = rangeAt(at, i);
                    range = findPattern(range_to_check, " ");
                    if (range != null) {
                        // Cut after the first space in the window, so words stay whole.
                        return range.start + range.length;
                    }
                }
            }
            {   // current position, i == 0
                final TextRange range_to_check = rangeAt(at, 0);
                if (range_to_check != null) {
                    return range_to_check.start;
                }
                // FALLTHRU -> return length
            }
        }
        return text.length();
    }

    /**
     * Returns -1 for texts under MIN_LENGTH, otherwise an index in 0..length; percent is the
     * wanted position as a share of the text length.
     */
    public int findCutIndex(int percent) {

        if(text.length() < MIN_LENGTH)
            return -1;

        int index = findParagraphBreak(percent);

        // The skipTag calls run in sequence, and each one starts from the index the previous call
        // produced.
        index = skipTag("<a", "</a>", index);

        index = skipTag("<blockquote", "</blockquote>", index);

        index = skipTag("<script", "</script>", index);

        index = skipTag("<img", "</img>", index);
        // The second pass moves past the end of an open "<img ...>" tag that has no closing tag,
        // when the index falls inside one.
        if (text.lastIndexOf("<img", index) > text.lastIndexOf(">", index - 1)) {
            index = skipTag("<img", ">", index);
        }
        return index;
    }

    /**
     * Treats the index as inside an element when the next closeTag comes before the next openTag,
     * or no openTag follows, and returns the index just after that closeTag. For example, in
     * "<a>x</a>" with index 3, "</a>" at 4 is found first, giving 8. Otherwise, or for -1, the
     * index comes back unchanged.
     */
    private int skipTag(String openTag, String closeTag, int index){
        if(index == -1)
            return index;
        else {

            int foundOpenTag = text.indexOf(openTag, index);
            int foundCloseTag = text.indexOf(closeTag, index);

            if (foundCloseTag != -1){
                if(foundCloseTag < foundOpenTag || foundOpenTag == -1) {
                    return foundCloseTag + closeTag.length();
                }
            }
        }
        return index;
    }

    /**
     * Converts a window of percents width, centred on at percent, into clamped character offsets.
     * For example, length 1000, at 50 and percents 20 give 400..600. Near the start the window
     * shifts instead of shrinking: at 10 with percents 50 gives 0..500.
     */
    private TextRange rangeAt(int at, int percents) {
        percents = Math.min(100, Math.max(0, percents));
        at = Math.min(100, Math.max(0, at - percents / 2));
        final int len = text.length();

        float floatAt = (at * (float)len / 100.0F);
        int start = Math.min((int)floatAt, len);
        float floatLen = ((float)len * percents / 100.0F);
        int length = Math.min(len - start, (int)floatLen);
        return new TextRange(start, start + length);
    }

    private TextRange findPattern(TextRange range, String pattern)
    {
        final Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        // The region confines matching to the window; the first match inside it is returned as
        // absolute indexes into text, and case is ignored.
        final Matcher matcher = p.matcher(text).region(range.start, range.end);

        if (matcher.find())
            return new TextRange(matcher.start(), matcher.end());
        else
            return null;
    }
}
