/*
 * Holds the outcome of one ad fetch: parse reads the XML body of a connection, stops at the first
 * ad element, hands the parser to Ad.parseAd and stores the result. isEmpty stays true on a fresh
 * instance when the body is empty, has no ad element, or parsing throws before setAd. Tracking
 * parameters arrive separately through the AdTrackingSink setter.
 */
package com.garrotor.advert;

import android.util.Xml;

import com.garrotor.advert.internal.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdResponse implements AdTrackingSink {
    private Ad ad;
    private Map<String, String> adTrackParams;

    void parse(URLConnection connection) throws IOException, XmlPullParserException {
        long contentLength = connection.getContentLength();

        // Only a declared length of 0 stops here; -1, which URLConnection reports for an unknown
        // length, still goes on to parse.
        if (contentLength == 0) {
            return;
        }

        XmlPullParser xpp = Xml.newPullParser();
        InputStream in = DeviceUtils.wrapInputStream("Parsing ad response win len:" + contentLength, connection.getInputStream());

        Ad ad = new Ad();
        in = ad.saveAdcellXmlResponse(in);
        xpp.setInput(in, null);
        int eventType = xpp.next();
        // Skip ahead to the "ad" element; without one there is no ad
        while (eventType != XmlPullParser.START_TAG || !"ad".equals(xpp.getName())) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return;
            }
            eventType = xpp.next();
        }

        // The ad is stored only after parseAd returns, so an exception leaves the previous value
        // in place.
        ad.parseAd(xpp);

        setAd(ad);
    }

    public Ad getAd() {
        return ad;
    }

    public Map<String, String> getAdTrackParams() {
        return adTrackParams;
    }

    public boolean isEmpty() {
        return ad == null;
    }

    @Override
    public void setAdTrackParams(Map<String, String> adTrackParams) {
        this.adTrackParams = adTrackParams;
    }

    private void setAd(Ad ad) {
        this.ad = ad;
    }
}
