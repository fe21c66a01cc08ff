/*
 * Reads one media group element into a MediaItem. The first content tag fills the group item
 * itself, each later content tag becomes a child, and any description becomes the caption of all
 * of them.
 */
package com.garrotor.capi;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MediaGroupParser {
	private MediaItem group;
	private String description;
	
	void parse(XmlPullParser p) throws XmlPullParserException, IOException {
		p.require(XmlPullParser.START_TAG, null, "group");
		
		int type = p.getEventType();
		boolean contentFound = false;
		group = new MediaItem();
		
		while(true) {
			// The parser starts on the group start tag, so this check cannot break on the first
			// pass; tags other than content and description are skipped.
			if(type == XmlPullParser.END_TAG && "group".equals(p.getName())) break;
			
			type = p.next();
			if(type != XmlPullParser.START_TAG) continue;
			
			String name = p.getName();
			if("content".equals(name)) {
				if(contentFound) {
					MediaItem item = new MediaItem();
					item.parseContent(p);
					group.getChildren().add(item);
				} else {
					contentFound = true;
					group.parseContent(p);
				}
			} else if("description".equals(name)) {
				description = p.nextText();
			}
		}
		
		// Captions are applied after the loop, so a description placed after the content tags
		// still reaches every item.
		if(description != null) {
			group.setCaption(description);
			for(MediaItem item : group.getChildren()) {
				item.setCaption(description);
			}
		}
	}
	
	public MediaItem getGroup() { return group; }
}
