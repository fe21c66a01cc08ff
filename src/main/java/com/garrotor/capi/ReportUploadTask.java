/*
 * Uploads each stored session with its page views as a pageViewHistory XML batch, then returns the
 * store's session for the current connection type. Each batch carries an id kept in preferences,
 * which moves forward only on a 2xx reply. A session is deleted once its post returns, whatever
 * the status.
 */
package com.garrotor.capi;

import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.xmlpull.v1.XmlSerializer;

class ReportUploadTask extends ApiTask<Session> {

	private final String baseUrl;
	private final String clientId;
	private final String connectionType;

	public ReportUploadTask(NetworkInfo info, RegistrationInfo cr) {
		baseUrl = cr.getBaseUrl();
		clientId = cr.getApiId();
		connectionType = Session.getNetworkType(info);
	}

	@Override
	public void onSuccess(Session result) {
	}

	/**
	 * An IOException from one session stops the loop; call catches it, so the remaining sessions
	 * wait for a later run.
	 */
	private void uploadAll() throws IOException {
		DataStore dataStore = getStoryManager();

		for (Session s : dataStore.getSessions()) {
			// Those are yet non uploaded sessions
			uploadSession(s, dataStore.getPageViews(s.getId()));
		}
	}

	private void uploadSession(Session s, List<PageView> pageViews)
			throws IOException {
		// An empty session is removed without a request and without using up a batch id.
		if (pageViews.isEmpty()) {
			Logger.log("Empty session, not reporting to server:" + s.getId());
			getStoryManager().deleteSession(s.getId());
			return;
		}

		// Batch ids start at 1 when none has been stored yet.
		int batchId = getPreferences().getInt("batch_id", 1);
		AppInfo appInfo = getAppInfo();

		XmlSerializer pull = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		pull.setOutput(sw);
		pull.startDocument("UTF8", true);
		pull.startTag(ApiUtils.PAGE_VIEW_HISTORY_NS, "pageViewHistory");
		pull.attribute(null, "batch_id", String.valueOf(batchId));
		pull.attribute(null, "client_id", clientId);
		// For app name "News" and version "2.0" the attribute reads "Android News 2.0".
		pull.attribute(
				null,
				"app",
				"Android " + appInfo.getAppName() + " " + appInfo.getVersion());
		s.writeXml(pull, pageViews);

		pull.endTag(ApiUtils.PAGE_VIEW_HISTORY_NS, "pageViewHistory");
		pull.endDocument();

		byte[] data = sw.toString().getBytes();
		InputStream reader = Logger
				.wrapStream("Uploading batch report",
						new ByteArrayInputStream(data));

		Uri.Builder report = Uri.parse(baseUrl).buildUpon();
		report.appendEncodedPath("batchviews");
		if (Logger.isDebug()) {
			report.appendQueryParameter("showDebugMessage", "received");
		}

		HttpPost post = new HttpPost(report.toString());
		// The length is the byte count of the serialized document, which can differ from its
		// character count.
		InputStreamEntity entity = new InputStreamEntity(reader, data.length);

		post.setEntity(entity);
		post.setHeader("Content-Type", "application/xml");

		HttpResponse response = null;
		try {
			response = getRequester().post(post);

			Logger.wrapStream("Uploading page views", openContentStream(response));

			int status = response.getStatusLine().getStatusCode();
			// Only a 2xx answer advances the stored batch id; any other status is logged, and the
			// session is still deleted below.
			if (status >= 200 && status < 300) {
				SharedPreferences.Editor prefs = getPreferences().edit();
				prefs.putInt("batch_id", batchId + 1);
				prefs.commit();
			} else {
				Logger.log("Failed reporting to server. Status:" + status);
			}

			// Not reached when the post throws, so the session stays stored for a retry.
			getStoryManager().deleteSession(s.getId());
		} finally {
			ApiUtils.consumeEntity(response);
		}

	}

	@Override
	public void onFailure(Exception ex) {
	}

	@Override
	public Session call() throws Exception {
		try {
			uploadAll();
		} catch (IOException ex) {
			Logger.warn("Failed to upload batch reports, will retry later", ex);
		}

		return getStoryManager().getSession(connectionType);
	}
}
