/*
 * Looks up postal details on a server, either by postal code or by latitude and longitude, and
 * maps the first postal_code element of the XML reply onto a ContentDetails. The constructor used
 * decides the query: a non-null postalCode selects the querypostal path, otherwise queryloc is
 * used with the coordinates. A reply without that element yields null, which onSuccess reports as
 * an error.
 */
package com.garrotor.capi;

import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PostalCodeTask extends ApiTask<ContentDetails> {
	private final ContentCallback contentCallback;
	private final String baseUrl;
	private final double latitude;
	private final double longitude;
	private final String postalCode;

	public PostalCodeTask(ContentCallback listener, String baseUrl,
			double latitude, double longitude) {
		contentCallback = listener;
		this.baseUrl = baseUrl;
		this.latitude = latitude;
		this.longitude = longitude;
		postalCode = null;
	}

	public ContentDetails call() throws Exception {
		return fetch(httpClient, getAppInfo());
	}

	public PostalCodeTask(ContentCallback listener, String baseUrl,
			String postalCode) {
		contentCallback = listener;
		this.baseUrl = baseUrl;
		// Coordinates are zeroed here, so if postalCode is null anyway, fetch queries location
		// 0.0, 0.0.
		latitude = 0.0D;
		longitude = 0.0D;
		this.postalCode = postalCode;
	}

	ContentDetails fetch(HttpClient httpClient, AppInfo appInfo)
			throws IOException, XmlPullParserException {
		Logger.log("Requesting location from server");

		// For example, postal code "12345" appends "/querypostal?postal_code=12345" to the base
		// URL, while coordinates 40.5 and -3.2 give "/queryloc?lat=40.5&long=-3.2".
		Uri.Builder builder = Uri.parse(this.baseUrl).buildUpon();

		if (this.postalCode != null) {
			builder.appendPath("querypostal");
			builder.appendQueryParameter("postal_code", this.postalCode);
		} else {
			builder.appendPath("queryloc");
			builder.appendQueryParameter("lat", String.valueOf(this.latitude));
			builder.appendQueryParameter("long",
					String.valueOf(this.longitude));
		}

		ContentDetails mediaStream = null;

		HttpResponse response = null;
		try {
			response = getRequester().get(builder.toString());
			InputStream inputStream = Logger.wrapStream(
					"Query Location response:", openContentStream(response));

			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(inputStream, null);

			// Only the first postal_code element is read; later ones are skipped.
			for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
					.next()) {
				if ((eventType != XmlPullParser.START_TAG)
						|| (!xmlPullParser.getName().equals("postal_code"))
						|| (mediaStream != null)) {
					continue;
				}
				// Attributes map as follows: postal_code to id, city to title, state to
				// description, state_abbr to imageUrl and locale_key to link. A missing attribute
				// leaves that field null.
				mediaStream = new ContentDetails();
				mediaStream.setId(xmlPullParser.getAttributeValue("",
						"postal_code"));
				mediaStream.setTitle(xmlPullParser
						.getAttributeValue("", "city"));
				mediaStream.setDescription(xmlPullParser.getAttributeValue("",
						"state"));
				mediaStream.setImageUrl(xmlPullParser.getAttributeValue("",
						"state_abbr"));
				mediaStream.setLink(xmlPullParser.getAttributeValue("",
						"locale_key"));
			}

		} finally {
			// Releases the response body even if parsing throws; a parse error then propagates out
			// of call.
			ApiUtils.consumeEntity(response);
		}

		return mediaStream;
	}

	public void onSuccess(ContentDetails response) {
		if (response != null) {
			contentCallback.onSuccess(response);
		} else {
			Exception e = new Exception("No postal code existed for given location.");
			contentCallback.onError(ContentError.fromException(e));
		}
	}

	public void onFailure(Exception e) {
		contentCallback.onError(ContentError.fromException(e));
	}
}
