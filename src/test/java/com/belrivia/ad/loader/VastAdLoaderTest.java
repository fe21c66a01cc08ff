package com.belrivia.ad.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrivia.ad.pojos.Ad;
import com.belrivia.net.HttpClient2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastAdLoaderTest {

    @Test
    public void followsTheWrapperToTheInlineVideo() throws Exception {
        AdServerStub server = new AdServerStub();
        String wrapper = new HttpClient2().fetch(server.url("/demand/vast"));

        Ad ad = new VastAdLoader().load(wrapper, server.url("/vast/template.html"));

        assertTrue(ad.getHtml().contains("<video src=\"" + server.url("/video.mp4") + "\">"));
        assertTrue(ad.getHtml().contains("<Duration>00:00:15</Duration>"));
        assertEquals(server.url("/track?event=wrapper-impression"), ad.getVast().getImpressions().get(0).getUrl());
        server.stop();
    }

    @Test
    public void givesTheInlineDocumentTheWrapperImpressions() throws Exception {
        AdServerStub server = new AdServerStub();
        String wrapper = new HttpClient2().fetch(server.url("/demand/vast"));

        Ad ad = new VastAdLoader().load(wrapper, server.url("/vast/template.html"));

        assertTrue(ad.getVast().getXml().contains("<Impression><![CDATA[" + server.url("/track?event=wrapper-impression") + "]]></Impression>"));
        server.stop();
    }

    @Test
    public void keepsThePriceMacroOfTheDocument() throws Exception {
        AdServerStub server = new AdServerStub();
        String inline = new HttpClient2().fetch(server.url("/vast/inline"))
                .replace("event=impression", "event=impression&price=${AUCTION_PRICE}");

        Ad ad = new VastAdLoader().load(inline, server.url("/vast/template.html"));

        assertTrue(ad.getHtml().contains("price=${AUCTION_PRICE}"));
        server.stop();
    }

    @Test
    public void givesNoAdPastFiveDocuments() throws Exception {
        AdServerStub server = new AdServerStub();
        String wrapper = new HttpClient2().fetch(server.url("/vast/loop"));

        assertNull(new VastAdLoader().load(wrapper, server.url("/vast/template.html")));
        // the first document, then four wrappers followed
        assertEquals(5, server.requests().stream().filter(r -> r.equals("/vast/loop")).count());
        server.stop();
    }
}
