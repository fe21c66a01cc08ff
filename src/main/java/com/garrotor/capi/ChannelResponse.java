package com.garrotor.capi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A collection of news items received from the Content API.
 * <p>
 * This class encapsulates XML document which can be received when 
 * content is requested for a specific {@link DisplayBlock}.
 *   
 */
public class ChannelResponse {

	private List<ContentItem> items;
	private int apiStatus;
	
	{
		// Runs before any constructor, so the list is never null and an empty channel reports 0
		// items.
		items = new ArrayList<ContentItem>();
	}
	
	void parse(XmlPullParser p) throws XmlPullParserException, IOException {
		// The parser must sit on the channel start tag. Parsing stops at the matching end tag.
		p.require(XmlPullParser.START_TAG, null, "channel");
		
		while(true) {
			int c = p.nextTag();
			if(c == XmlPullParser.END_TAG && p.getName().equals("channel")) {
				break;
			}
			if(c == XmlPullParser.END_TAG) continue;
			String name = p.getName();
			
			if("title".equals(name)) {
				// These texts are read only to move past the element and are not kept.
				p.nextText();
			} else if("link".equals(name)) {
				p.nextText();
			} else if("description".equals(name)) {
				p.nextText();
			} else if("item".equals(name)) {
				ContentItem item = new ContentItem();
				item.parseItem(p);
				items.add(item);
			} else if("apistatus".equals(name)) {
				// Non-numeric text throws NumberFormatException and aborts the whole parse.
				// Without the tag the status stays 0.
				apiStatus = Integer.parseInt(p.nextText());
				Logger.log("Api status set to " + apiStatus);
			} else {
				// nextText throws if an unknown element has child elements, so such a tag fails
				// the parse.
				Logger.warn("Ignoring chanel tag:" +  p.getName() + " with value " + p.nextText());
			}
		}
	}
	
	/**
	 * Returns number of items in this response.
	 * @return number of items
	 */
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Gets  the collection of news items received from server
	 * 
	 * @return news items
	 */
	public List<ContentItem> getItems() {
		// Returns the internal list itself. Changes made through it change this response.
		return items;
	}
	
	/**
	 * Returns news item at given index.
	 * @param idx index of the item to be returned
	 * @return instance of an arbitrary news 
	 */
	public ContentItem getItem(int idx) {
		return items.get(idx);
	}
	
	/**
	 * Returns CAPI status code or 0 if it is missing
	 * 
	 * @return status code, or 0 if missing in the response
	 */
	public int getApiStatus() { 
		return apiStatus;
	}


}
