package com.garrotor.advert.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A VAST InLine ad is parsed into an enabled ad with its impression, error URL and media file, and a
 * Wrapper into a wrapper element that points at the next document.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastParserTest {

    private static final String INLINE = "<VAST version=\"3.0\"><Ad id=\"ad1\"><InLine>"
            + "<AdSystem>Example</AdSystem><AdTitle>T</AdTitle>"
            + "<Error>https://ads.example/err</Error>"
            + "<Impression id=\"i\">https://ads.example/imp</Impression>"
            + "<Creatives><Creative id=\"c1\"><Linear><Duration>00:00:15</Duration>"
            + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
            + "https://ads.example/v.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
            + "</InLine></Ad></VAST>";

    private static final String WRAPPER = "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper>"
            + "<VASTAdTagURI>https://ads.example/next.xml</VASTAdTagURI>"
            + "<Impression>https://ads.example/wimp</Impression></Wrapper></Ad></VAST>";

    private static VastDocument parse(String xml) throws Exception {
        VastParser parser = new VastParser(Arrays.asList("Impression", "MediaFile"), Arrays.asList("Impression"));
        return parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void inlineAdIsParsed() throws Exception {
        VastElement ad = parse(INLINE).getAds().get(0);
        assertFalse(ad.isWrapper());
        assertTrue(ad.isEnabled());
        assertEquals(Arrays.asList("https://ads.example/imp"), ad.getImpressionUrls());
        assertEquals("https://ads.example/err", ad.getErrorUrl());
        MediaFile file = ad.getCreatives().get(0).getLinear().getMediaFiles().get(0);
        assertEquals("https://ads.example/v.mp4", file.getUrl());
        assertEquals(640, file.getWidth());
    }

    @Test
    public void wrapperPointsAtNextDocument() throws Exception {
        VastElement ad = parse(WRAPPER).getAds().get(0);
        assertTrue(ad.isWrapper());
        assertEquals("https://ads.example/next.xml", ((VastWrapper) ad).getAdTagUrl());
    }
}
