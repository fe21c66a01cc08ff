// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; reads whether a SmoothStreaming manifest is live.
package com.google.android.exoplayer.smoothstreaming;

import android.util.Xml;

import com.google.android.exoplayer.upstream.UriLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SmoothStreamingManifestParser implements UriLoadable.Parser<SmoothStreamingManifest> {

    @Override
    public SmoothStreamingManifest parse(String connectionUrl, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(inputStream, null);
            for (int event = xpp.next(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG && "SmoothStreamingMedia".equals(xpp.getName())) {
                    return new SmoothStreamingManifest("TRUE".equalsIgnoreCase(xpp.getAttributeValue(null, "IsLive")));
                }
            }
            throw new IOException("not a SmoothStreaming manifest: " + connectionUrl);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }
}
