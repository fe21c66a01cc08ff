package com.garrotor.droid.foxwogx.v2.middlead;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Where the in-article ad goes: HtmlTemplates puts its marker at findCutIndex(inlinePercent).
 */
public class HtmlCutPointFinderTest {

    private static String paragraph(char c) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 92; i++) {
            body.append(i % 8 == 7 ? ' ' : c);
        }
        return "<p>" + body + "</p>\n";
    }

    @Test
    public void cutsAfterTheParagraphNearestTheMiddleAndNeverInShortText() {
        String first = paragraph('a') + paragraph('b');
        String article = first + paragraph('c') + paragraph('d');

        assertEquals(first.length() - 1, new HtmlCutPointFinder(article).findCutIndex(50));
        assertEquals(-1, new HtmlCutPointFinder(paragraph('a')).findCutIndex(50));
    }

    @Test
    public void cutsAtASpaceLateInTextWithoutTags() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append("word ");
        }

        assertEquals(380, new HtmlCutPointFinder(text.toString()).findCutIndex(80));
    }
}
