package com.garrotor.capi;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Collection of user preferences configured for
 * the device and user by Content API.
 */
public class UserPreferences extends SettingsBase {

	/**
	 * putString never stores null, so every value here is non-null.
	 */
	private Map<String, String> values = new HashMap<String, String>();
	
    public UserPreferences() {}
	/**
	 * Puts a string key-value pair to the collection of settings.
	 * 
	 * Putting a null value is equal to
	 * removing key-value pair from the collection.
	 * 
	 * @param key preference key
	 * @param value value for the key
	 */
	public void putString(String key, String value) {

		if(value == null) {
			// A null value removes the key instead of storing null.
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}
	
	@Override
	public String getString(String key, String def) {
		String value = values.get(key);
		// A missing key returns def.
		if(value == null) return def;
		return value;
	}

	
	void load(InputStream in) throws XmlPullParserException,
			IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		
		// parse requires the parser to sit on the userprefs start tag.
		ApiUtils.skipToTag(parser, "userprefs");
		parse(parser);
	}
	
	void parse(XmlPullParser p) throws XmlPullParserException, IOException {
		p.require(XmlPullParser.START_TAG, null, "userprefs");
		while(true) {
			// Entries are merged into the current values. Keys absent from the document are kept.
			int type = p.next();
			if(type == XmlPullParser.END_TAG && "userprefs".equals(p.getName())) break;
			if(type != XmlPullParser.START_TAG) continue;
			
			if("userpref".equals(p.getName())) {
				// An empty userpref stores "", not a removal. A missing name attribute gives a
				// null key.
				putString(p.getAttributeValue(null, "name"), p.nextText());
			}
		}
	}
	
	public Map<String, String> getValues() {
		// Returns the live map. Writes through it bypass putString's null handling.
		return values;
	}
}
