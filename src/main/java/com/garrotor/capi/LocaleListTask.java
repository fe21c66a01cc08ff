/*
 * Posts an XML locale request to the registration server and turns each locale element of the
 * reply into a LocaleInfo. A static list, shared by every instance, caches the first successful
 * result. call hands out copies of that list, so callers cannot alter the cache. Failures reach
 * the listener as a ContentError.
 */
package com.garrotor.capi;

import android.text.Html;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class LocaleListTask extends ApiTask<List<LocaleInfo>> {
	private static final String LOCALES_URL = "https://clientreg.api-provider.example/locales";
	private final LocaleListListener localeListListener;
	/**
	 * Stays null until a fetch succeeds, so a fetch that throws is retried on the next call.
	 */
	private static List<LocaleInfo> cachedLocales = null;

	public LocaleListTask(LocaleListListener listener) {
		this.localeListListener = listener;
	}

	/**
	 * Builds a localereq element holding one mobileapp element with the app id and version.
	 * endDocument closes the still-open root, and no XML declaration is written.
	 */
	private String buildLocaleRequest(AppInfo appInfo) throws IOException {
		XmlSerializer root = Xml.newSerializer();

		StringWriter stringWriter = new StringWriter();
		root.setOutput(stringWriter);

		root.startTag("", "localereq").attribute("", "version", "1.0");

		root.startTag("", "mobileapp");
		root.attribute("", "id", appInfo.getAppId());
		root.attribute("", "version", appInfo.getVersion());

		root.endTag("", "mobileapp");
		root.endDocument();

		return stringWriter.toString();
	}

	public List<LocaleInfo> call() throws Exception {
		if (cachedLocales != null) {
			return new ArrayList<LocaleInfo>(cachedLocales);
		}
		List<LocaleInfo> result = fetchLocales(httpClient, getAppInfo());
		// The cache gets its own copy, so changes to the returned list do not reach later calls.
		cachedLocales = new ArrayList<LocaleInfo>(result);
		return result;
	}

	List<LocaleInfo> fetchLocales(HttpClient httpClient, AppInfo appInfo)
			throws IOException, XmlPullParserException {
		HttpPost httpPost = new HttpPost(LOCALES_URL);

		String message = buildLocaleRequest(appInfo);
		StringEntity stringEntity = new StringEntity(message, "UTF-8");

		httpPost.setEntity(stringEntity);

		Logger.log("Locale request:" + message);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpPost);

			XmlPullParser xmlPullParser = Xml.newPullParser();
			// A null encoding lets the parser detect the encoding from the stream.
			xmlPullParser.setInput(Logger.wrapStream("Locale response:",
					openContentStream(httpResponse)), null);

			List<LocaleInfo> locales = new ArrayList<LocaleInfo>();
			// Each locale element becomes one entry, in document order.
			for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
					.next()) {
				if ((eventType != XmlPullParser.START_TAG)
						|| (!xmlPullParser.getName().equals("locale"))) {
					continue;
				}
				// Html.fromHtml turns entities or markup in the name into plain text.
				String name = Html.fromHtml(
						xmlPullParser.getAttributeValue("", "name")).toString();
				String key = xmlPullParser.getAttributeValue("", "locale_key");
				String iconUrl = xmlPullParser
						.getAttributeValue("", "icon_url");
				String orderStr = xmlPullParser.getAttributeValue("",
						"display_order");
				// A missing display_order means 0. A non-numeric one throws NumberFormatException,
				// which fails the whole fetch.
				int order = 0;
				if (orderStr != null)
					order = Integer.parseInt(orderStr);
				locales.add(new LocaleInfo(key, name, order, iconUrl));
			}

			String verboseMessage = "Retrieved " + locales.size() + " locales";

			return locales;
		} finally {
			// Runs on success and on exception, releasing the response body.
			ApiUtils.consumeEntity(httpResponse);
		}
	}

	public void onSuccess(List<LocaleInfo> response) {
		this.localeListListener.onSuccess(response);
	}

	public void onFailure(Exception e) {
		this.localeListListener.onFailure(ContentError.fromException(e));
	}
}
