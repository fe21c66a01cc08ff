/*
 * Records one page view: a content guid, optional block and module ids, and a time that defaults
 * to the moment of construction. It can be written as a pageview XML element whose cbmt_id
 * attribute is the toString form. It can also be stored to ContentValues and restored from a
 * KeyValueSource using the same keys, with time kept as an ISO string.
 */
package com.garrotor.capi;

import android.content.ContentValues;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

class PageView {
	private static final String contentGuidKey = "contentGuid";
	private static final String displayBlockIdKey = "displayBlockId";
	private static final String partnerModuleIdKey = "partnerModuleId";
	private Date time;
	private String contentGuid;
	private Integer displayBlockId;
	private Integer partnerModuleId;

	/**
	 * All ids start null and the time is now; readFrom later overwrites all four fields.
	 */
	public PageView() {
		this(null, null, null);
	}

	public PageView(String contentGuid, Integer displayBlockId, Integer partnerModuleId)  {
		this.contentGuid = contentGuid;
		this.partnerModuleId = partnerModuleId;
		this.displayBlockId = displayBlockId;
		this.time = new Date();
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * Builds the comma-separated cbmt_id value: guid, block id, module id, ISO time. A null id
	 * leaves an empty field, e.g. "abc,,7,<iso time>". The guid is joined as is; XML escaping is
	 * left to the serializer.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(contentGuid == null ? "" : contentGuid);
		sb.append(',');
		sb.append(displayBlockId == null ? "" : displayBlockId);
		sb.append(',');
		sb.append(partnerModuleId == null ? "" : partnerModuleId);
		sb.append(',');
		sb.append(ApiUtils.formatIso(time));
		return sb.toString();
	}

	public Date getTime() {
		return time;
	}

	public void writeXml(XmlSerializer ser) throws IOException {
		ser.startTag(ApiUtils.PAGE_VIEW_HISTORY_NS, "pageview");
		ser.attribute(null, "cbmt_id", toString());
		ser.endTag(ApiUtils.PAGE_VIEW_HISTORY_NS, "pageview");
	}

	public void toContentValues(ContentValues vals) {
		vals.put(contentGuidKey, contentGuid);
		// Boxed Integers let a null id be stored as a null value.
		vals.put(displayBlockIdKey, displayBlockId);
		vals.put(partnerModuleIdKey, partnerModuleId);
		vals.put("time", ApiUtils.formatIso(time));
	}

	public void readFrom(KeyValueSource vals) {
		contentGuid = vals.getString(contentGuidKey, null);
		int blockId = vals.getInt(displayBlockIdKey, -1);
		// -1 stands for an absent id, so a stored id of -1 also reads back as null.
		displayBlockId = blockId == -1 ? null : blockId;
		int moduleId = vals.getInt(partnerModuleIdKey, -1);
		partnerModuleId = moduleId == -1 ? null : moduleId;
		// Time is read back from the ISO string written by toContentValues.
		time = ApiUtils.parseIso(vals.getString("time", null));
	}
}
