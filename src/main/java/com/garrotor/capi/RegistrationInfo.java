/*
 * Holds what registration returns: API id and token, content, hierarchy, icon and ad URLs, and
 * user preferences. parse fills it from the server's XML reply, save and load move it to and from
 * SharedPreferences, and clearPreferences removes those keys. The key strings, including
 * "hierachyPage", must match across save, load and clearPreferences, or stored values are lost.
 */
package com.garrotor.capi;

import android.content.SharedPreferences;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegistrationInfo {
    private UserPreferences userPrefs = new UserPreferences();

    /**
     * Removes every key that save writes, including registerTime; the commit result is not
     * checked.
     */
    static void clearPreferences(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("registerTime");
        editor.remove("apiId");
        editor.remove("baseUrl");
        editor.remove("hierachyPage");
        editor.remove("authToken");
        editor.remove("iconUrl");
        editor.remove("adBaseUrl");
        editor.commit();
    }

    /**
     * Returns null unless both apiId and authToken are stored and non-empty, while the other
     * fields may load as null. User preferences are not stored here, so the returned object keeps
     * a fresh UserPreferences.
     */
    public static RegistrationInfo load(SharedPreferences prefs) {
        String apiId = prefs.getString("apiId", null);
        String authToken = prefs.getString("authToken", null);
        if (apiId == null || apiId.length() == 0 || authToken == null || authToken.length() == 0) {
            Logger.log("No valid registration information");
            return null;
        }
        RegistrationInfo registrationInfo = new RegistrationInfo();
        registrationInfo.apiId = apiId;
        registrationInfo.authToken = authToken;
        registrationInfo.baseUrl = prefs.getString("baseUrl", null);
        registrationInfo.hierarchyPage = prefs.getString("hierachyPage", null);
        registrationInfo.iconUrl = prefs.getString("iconUrl", null);
        registrationInfo.adBaseUrl = prefs.getString("adBaseUrl", null);
        return registrationInfo;
    }

    /**
     * registerTime records the current time in milliseconds. A failed commit becomes an
     * IllegalStateException, so a caller never assumes unwritten data persisted.
     */
    void save(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("registerTime", System.currentTimeMillis());
        editor.putString("apiId", getApiId());
        editor.putString("baseUrl", getBaseUrl());
        editor.putString("hierachyPage", getHierarchyPage());
        editor.putString("authToken", getAuthToken());
        editor.putString("iconUrl", getIconUrl());
        editor.putString("adBaseUrl", getAdBaseUrl());
        if (!editor.commit()) {
            throw new IllegalStateException("Cannot comit to preferences");
        }
    }

    private String apiId;
    private String baseUrl;
    private String hierarchyPage;
    private String authToken;
    private String iconUrl;
    private String adBaseUrl;

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public String getHierarchyPage() {
        return this.hierarchyPage;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public UserPreferences getUserPrefs() {
        return this.userPrefs;
    }

    String getApiId() {
        return this.apiId;
    }

    String getAuthToken() {
        return this.authToken;
    }

    /**
     * Parser errors are rethrown as an unchecked IllegalStateException, while ServerErrorException
     * and IOException pass through.
     */
    protected void parse(InputStream inputStream) throws IOException, ServerErrorException {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, null);
            parseXml(parser);
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAdBaseUrl() {
        return this.adBaseUrl;
    }

    /**
     * Starts with next(), stepping past the start-document event, and reads attributes with no
     * namespace. A repeated tag overwrites the earlier values.
     */
    private void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException, ServerErrorException {
         // Unknown tags are logged, not rejected.
         for(int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            if(eventType == XmlPullParser.START_TAG) {
               String name = parser.getName();
               if(name.equals("contentapi")) {
                  this.baseUrl = parser.getAttributeValue(null, "baseurl");
                  this.hierarchyPage = parser.getAttributeValue(null, "hierpage");
                  this.iconUrl = parser.getAttributeValue(null, "icon_url");
               } else if(name.equals("apiauth")) {
                  this.apiId = parser.getAttributeValue(null, "id");
                  this.authToken = parser.getAttributeValue(null, "token");
               } else if(name.equals("errors")) {
                  // An errors element stops parsing at once, using its description or "Unknown
                  // error".
                  String error = parser.getAttributeValue(null, "description");
                  if(error == null) {
                     error = "Unknown error";
                  }

                  throw new ServerErrorException(error);
               } else if(name.equals("onlineads")) {
                  this.adBaseUrl = parser.getAttributeValue(null, "baseurl");
               } else if(name.equals("userprefs")) {
                  // Hands the parser, positioned on this start tag, to UserPreferences.
                  this.userPrefs.parse(parser);
               } else {
                  Logger.log("Unknown registration tag:" + name);
               }
            }
         }

         // After the document ends, apiId, authToken and baseUrl must all be non-empty, or the
         // reply is rejected. For example, a reply with apiauth but no contentapi fails here.
         if(this.apiId == null || this.apiId.length() == 0 || this.authToken == null || this.authToken.length() == 0 || this.baseUrl == null || this.baseUrl.length() == 0) {
            throw new IllegalStateException("Invalid response");
         }
      }


    /**
     * RegistrationTask uses this to attach stored preferences to a loaded registration.
     */
    public void setUserPrefs(UserPreferences userPreferences) {
        this.userPrefs = userPreferences;
    }
}
