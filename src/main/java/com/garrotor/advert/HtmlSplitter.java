/*
 * Picks a character offset at which HTML text can be split, given a target position as a
 * percentage from the top. findBreakPoint searches windows of growing width around that position
 * for a natural break. findSplitOffset then pushes the offset past the end of any enclosing block,
 * such as a link, image, paragraph or div. Text shorter than 250 characters is never split and
 * yields -1.
 */
package com.garrotor.advert;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HtmlSplitter {

    private final String text;

    HtmlSplitter(String content) {
        super();
        text = content;
    }

    private int findBreakPoint(int splitPercentFromTop) {
        int length = text.length();
        // Near either end the split goes to the start or end of the text; text under 10 characters
        // splits at 0.
        if((length < 10) || (splitPercentFromTop < 5)) {
            return 0;
        } else if(splitPercentFromTop > 95) {
            return length;
        }

        // Candidates are tried in priority order: closing p tag, opening p tag, table, br tag,
        // then a space. Each search uses windows widening from 10 to 50 percent of the text.
        // Example: with 1000 characters at 40 percent, the windows are 350 to 450, then 300 to
        // 500, up to 150 to 650.
        int range = 10;
        while(range <= 50) {
            TextSpan seg = sliceRange(splitPercentFromTop, range);
            TextSpan match = findPattern(seg, "<[/]p>");
            if(null != match) { return match.start + match.length; }
            range += 10;
        }

        range = 10;
        while(range <= 50) {
            TextSpan seg = sliceRange(splitPercentFromTop, range);
            TextSpan match = findPattern(seg, "<p");
            if(null != match) { return match.start; }
            range += 10;
        }

        TextSpan fullText = new TextSpan(0, length);
        // This search covers the whole text, and without DOTALL the pattern matches only within
        // one line; the split goes to whichever table edge is nearer the target position.
        TextSpan match = findPattern(fullText, "<table.*<[/]table>");
        if(null != match) {
            TextSpan seg = sliceRange(splitPercentFromTop, 0);
            int anchor = seg.start;
            int distStart = Math.abs(anchor - match.start);
            int distEnd = Math.abs(anchor - match.end);
            if(distStart < distEnd) { return match.start; }
            return match.end;
        }

        range = 10;
        while(range <= 50) {
            TextSpan seg = sliceRange(splitPercentFromTop, range);
            TextSpan breakMatch = findPattern(seg, "<br\\s*[/]?>");
            if(null != breakMatch) { return breakMatch.start + breakMatch.length; }
            range += 10;
        }

        range = 10;
        while(range <= 50) {
            TextSpan seg = sliceRange(splitPercentFromTop, range);
            TextSpan spaceMatch = findPattern(seg, " ");
            if(null != spaceMatch) { return spaceMatch.start + spaceMatch.length; }
            range += 10;
        }

        // When no break is found, the split falls at the exact target position.
        return sliceRange(splitPercentFromTop, 0).start;
    }

    int findSplitOffset(int splitPercentFromTop) {
        if(text.length() < 250) { return -1; }
        int cutOffset = findBreakPoint(splitPercentFromTop);

        // Each step moves an offset that sits inside a block past that block's closing tag; later
        // steps start from the moved offset.
        cutOffset = nextBlockEnd("<a", "</a>", cutOffset);
        cutOffset = nextBlockEnd("<img", "</img>", cutOffset);
        cutOffset = nextBlockEnd("<img", ">", cutOffset);
        cutOffset = nextBlockEnd("<blockquote", "</blockquote>", cutOffset);
        cutOffset = nextBlockEnd("<script", "</script>", cutOffset);
        cutOffset = nextBlockEnd("<video", "</video>", cutOffset);
        cutOffset = nextBlockEnd("<p", "</p>", cutOffset);
        cutOffset = nextBlockEnd("<script", "</script>", cutOffset);
        cutOffset = nextBlockEnd("<div", "</div>", cutOffset);

        return cutOffset;
    }

    private int nextBlockEnd(String blockOpen, String blockClose, int offset) {
        if(offset != -1) {
            int startB = text.indexOf(blockOpen, offset);
            int endB = text.indexOf(blockClose, offset);
            if(endB != -1) {
                // The offset is inside a block when the next closing tag comes before the next
                // opening one. Example: in <a>x</a><a>y</a> with offset 4, the next </a> is at 4
                // and the next <a is at 8, so the result is 8.
                if(endB < startB || startB == -1) {
                    return endB + blockClose.length();
                }
            }
        }
        return offset;
    }

    @NonNull private TextSpan sliceRange(int percentFromTop, int rangePercent) {
        // The window is centered on the target by moving its start back half the width, clamped to
        // 0..100 percent; the end is cut at the text length.
        rangePercent = Math.min(100, Math.max(0, rangePercent));
        percentFromTop = Math.min(100, Math.max(0, percentFromTop - (rangePercent / 2)));

        int orgLen = text.length();
        int start = (int)(percentFromTop * (float)orgLen / 100f);
        int beginIndex = Math.min(start, orgLen);
        int range = (int)((float)orgLen * ((float)rangePercent) / 100f);
        range = Math.min(orgLen, range);
        int endIndex = Math.min(orgLen, beginIndex + range);
        return new TextSpan(beginIndex, endIndex);
    }

    private TextSpan findPattern(TextSpan span, String pattern) {
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        // Matching is limited to the span, but the returned positions are indexes into the whole
        // text.
        Matcher m = p.matcher(text).region(span.start, span.end);
        if(m.find()) {
            return new TextSpan(m.start(), m.end());
        }
        return null;
    }

    private static class TextSpan {
        public final int start;
        public final int length;
        private final int end;

        TextSpan(int start, int end) {
            this.start = start;
            this.end = end;
            length = end - start;
        }
    }
}
