/*
 * Holds one ad: banner, tracking and click-through URLs, alternate and lead-in text, and a raw
 * response with a flag for using it. parseAd fills the fields from an ad element of a pull parser.
 * The adcell XML response can be stored as a string or by draining a stream, which returns a new
 * stream over the same text so parsing can follow.
 */
package com.garrotor.advert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Ad {
	private String adcellXmlResponse;
	private String alternateText;
	private URL bannerImageUrl;
	private URL clickthroughUrl;
	private String leadInText;
	private String rawResponse;
	private URL trackingUrl;
	private boolean useRawResponse;

	/**
	 * Returns null for null, empty or malformed text, so a bad URL leaves its field null instead
	 * of failing the parse.
	 */
	private URL parseUrl(String urlString) {
		URL url = null;
		if (urlString != null && urlString.length() != 0) {
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e) {
			}
		}
		return url;
	}

	public String getAdcellXmlResponse() {
		return adcellXmlResponse;
	}

	public String getAlternateText() {
		return alternateText;
	}

	public URL getBannerImageUrl() {
		return bannerImageUrl;
	}

	public URL getClickthroughUrl() {
		return clickthroughUrl;
	}

	public String getLeadInText() {
		return leadInText;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public URL getTrackingUrl() {
		return trackingUrl;
	}

	/**
	 * Stores the string unchanged, unlike saveAdcellXmlResponse, which rewrites line endings.
	 */
	public void saveAdCellXmlResponse(String xmlString) {
		adcellXmlResponse = xmlString;
	}

	/**
	 * Stores the response text and returns it as a new InputStream; the given
	 * stream is closed.
	 */
	public InputStream saveAdcellXmlResponse(InputStream inputStream)
			throws IOException {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = in.readLine()) != null) {
				// Every line gets \r\n appended, so "a\nb" is stored as "a\r\nb\r\n".
				sb.append(line).append("\r\n");
			}

			adcellXmlResponse = sb.toString();
			return new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));

		} finally {
			inputStream.close();
		}
	}

	public void setAlternateText(String alternateText) {
		this.alternateText = alternateText;
	}

	public void setBannerImageUrl(URL bannerImageUrl) {
		this.bannerImageUrl = bannerImageUrl;
	}

	public void setClickthroughUrl(URL clickthroughUrl) {
		this.clickthroughUrl = clickthroughUrl;
	}

	public void setLeadInText(String leadInText) {
		this.leadInText = leadInText;
	}

	public void setRawResponse(String rawResponse) {
		this.rawResponse = rawResponse;
	}

	public void setTrackingUrl(URL trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	public void setUseRawResponse(boolean useRawResponse) {
		this.useRawResponse = useRawResponse;
	}

	public boolean useRawResponse() {
		return useRawResponse;
	}

	void parseAd(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// Throws XmlPullParserException unless the parser sits on an ad start tag.
		parser.require(XmlPullParser.START_TAG, null, "ad");
		while (true) {
			int type = parser.next();
			// Stops at the first ad end tag; text, other end tags and unknown start tags are
			// skipped.
			if (type == XmlPullParser.END_TAG && parser.getName().equals("ad")) {
				break;
			}

			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if ("image_url".equals(name)) {
				// nextText consumes through the element's end tag, leaving the parser ready for
				// the next sibling.
				setBannerImageUrl(parseUrl(parser.nextText()));
			} else if ("image_alt".equals(name)) {
				setAlternateText(parser.nextText());
			} else if ("tracking_image_url".equals(name)) {
				setTrackingUrl(parseUrl(parser.nextText()));
			} else if ("leadin".equals(name)) {
				setLeadInText(parser.nextText());
			} else if ("url".equals(name)) {
				setClickthroughUrl(parseUrl(parser.nextText()));
			} else if ("response".equals(name)) {
				setRawResponse(parser.nextText());
			} else if ("useRawResponse".equals(name)) {
				// Boolean.valueOf yields true only for "true" in any letter case; anything else,
				// including empty text, gives false.
				setUseRawResponse(Boolean.valueOf(parser.nextText()));
			}
		}
	}
}
