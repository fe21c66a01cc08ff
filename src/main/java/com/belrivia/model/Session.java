package com.belrivia.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Session object
 *
 */
public class Session {
	
	/**
	 * Every reference field reads null until set. Only getVersion falls back to an empty string, so
	 * callers must check pool, meta, tracking, links, flags, dimensions and options for null.
	 */
	private String vastTemplateUri;
	private String version;
	/**
	 * Duration is a long with no unit stated here and reads 0 until set.
	 */
	private long duration;
	/**
	 * The Date is kept by reference, so changing it after setStartTime changes the session's start
	 * time too.
	 */
	private Date startTime;
	private AdPool pool;
	private AdMeta meta;
	private Tracking tracking;
	private Dimensions dimensions;
	private Links links;
	private Flags flags;
	private ArrayList<Option> options;

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}
	
	/**
	 * Gets the current ad options
	 * 
	 * @return the options of the ad
	 */
	public ArrayList<Option> getOptions() {
		// Returns the stored list itself, so adding or removing options through it edits this
		// session.
		return options;
	}
	
	
	/**
	 * Gets the active ad pool
	 * 
	 * @return The currently active ad pool
	 */
	public AdPool getPool() {
		return pool;
	}

	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}
	
	/**
	 * @return the vastTemplateUri
	 */
	public String getVastTemplateUri() {
		return vastTemplateUri;
	}
	
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version != null ? version : "";
	}

	/**
	 * @return the tracking info
	 */
	public Tracking getTracking() {
		return tracking;
	}
	
	/**
	 * @return the links
	 */
	public Links getLinks() {
		return links;
	}
	
	/**
	 * @return the dimensions
	 */
	public Dimensions getDimensions() {
		return dimensions;
	}
	
	/**
	 * @return the boolean flags
	 */
	public Flags getFlags() {
		return flags;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public AdMeta getMeta() {
		return meta;
	}

	public void setMeta(AdMeta meta) {
		this.meta = meta;
	}

	public void setFlags(Flags flags) {
		this.flags = flags;
	}
	
	/**
	 * @param options
	 *            the options to set
	 */
	public void setOptions(ArrayList<Option> options) {
		this.options = options;
	}
	
	/**
	 * Sets the ad pool
	 * 
	 * @param pool the ad pool to set
	 */
	public void setPool(AdPool pool) {
		this.pool = pool;
	}

	/**
	 * @param links
	 *            the links to set
	 */
	public void setLinks(Links links) {
		this.links = links;
	}
	
	/**
	 * @param vastTemplateUri
	 *            the vastTemplateUri to set
	 */
	public void setVastTemplateUri(String vastTemplateUri) {
		this.vastTemplateUri = vastTemplateUri;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * @param tracking
	 *            the tracking info to set
	 */
	public void setTracking(Tracking tracking) {
		this.tracking = tracking;
	}

	/**
	 * @param dimensions
	 *            the dimensions to set
	 */
	public void setDimensions(Dimensions dimensions) {
		this.dimensions = dimensions;
	}
}
