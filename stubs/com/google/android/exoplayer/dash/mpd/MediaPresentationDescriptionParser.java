// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; reads the type and the UTCTiming element of an MPD.
package com.google.android.exoplayer.dash.mpd;

import android.util.Xml;

import com.google.android.exoplayer.upstream.UriLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class MediaPresentationDescriptionParser implements UriLoadable.Parser<MediaPresentationDescription> {

    @Override
    public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(inputStream, null);
            boolean dynamic = false;
            UtcTimingElement utcTiming = null;
            boolean sawMpd = false;
            for (int event = xpp.next(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("MPD".equals(xpp.getName())) {
                    sawMpd = true;
                    dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
                } else if ("UTCTiming".equals(xpp.getName())) {
                    utcTiming = new UtcTimingElement(xpp.getAttributeValue(null, "schemeIdUri"),
                            xpp.getAttributeValue(null, "value"));
                }
            }
            if (!sawMpd) {
                throw new IOException("not an MPD: " + connectionUrl);
            }
            return new MediaPresentationDescription(dynamic, utcTiming);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }
}
