/*
 * Posts the given preferences, with the client's API id and token, as a userprefsreq XML document.
 * The reply is parsed as preferences, stored and returned. Both callbacks are empty, so nothing is
 * reported beyond what is stored.
 */
package com.garrotor.capi;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlSerializer;

class UserPrefsUploadTask extends ApiTask<UserPreferences> {

	private final UserPreferences prefs;
	private final RegistrationInfo credentials;

	public UserPrefsUploadTask(RegistrationInfo credentials, UserPreferences prefs) {
		this.credentials = credentials;
		this.prefs = prefs;
	}

	@Override
	public UserPreferences call() throws Exception {
		XmlSerializer s = Xml.newSerializer();
		
		StringWriter writer = new StringWriter();
		s.setOutput(writer);
		s.startDocument("UTF-8", true);
		s.startTag("http://www.content-api.example/xsd/client/registration", 
				"userprefsreq");
		s.attribute(null, "version", "1.0");
		
		s.startTag(null, "apiauth");
		s.attribute(null, "id", credentials.getApiId());
		s.attribute(null, "token", credentials.getAuthToken());
		s.endTag(null, "apiauth");
		
		s.startTag(null, "userprefs");
		
		// HashMap order is unspecified, so userpref elements come out in any order; each value
		// goes in a CDATA section, so markup characters in it need no escaping.
		for(Map.Entry<String, String> e: prefs.getValues().entrySet()) {
			s.startTag(null, "userpref");
			s.attribute(null, "name", e.getKey());
			s.cdsect(e.getValue());
			s.endTag(null, "userpref");
		}
		
		s.endTag(null, "userprefs");
		
		s.endTag("http://www.content-api.example/xsd/client/registration", 
				"userprefsreq");
		s.endDocument();
		
		HttpPost post = new HttpPost("https://clientreg.content-api.example/userprefs");
		// Encoded as UTF-8 to match the encoding declared at the start of the document.
		StringEntity e = new StringEntity(writer.toString(), "UTF-8");
		post.setEntity(e);
		
		Logger.log("We are sending user preferences");
		
		HttpResponse resp = null;
		
		UserPreferences userPrefs = null;
		
		try {
			resp = httpClient.execute(post);
			
			InputStream in = openContentStream(resp);
			
			in = Logger.wrapStream("Preferences:", in);
		
			userPrefs = new UserPreferences();
			// parse requires the reader to be on a userprefs start tag and throws otherwise, so
			// the preferences are not saved in that case.
			userPrefs.load(in);
			getStoryManager().saveUserPreferences(userPrefs);
			return userPrefs;
		} finally {
			// Runs on both success and failure, after the return value has been computed.
			ApiUtils.consumeEntity(resp);
		}	
	}

	@Override
	public void onSuccess(UserPreferences userPrefs) {
		
	}

	@Override
	public void onFailure(Exception ex) {
		
	}
	
}
