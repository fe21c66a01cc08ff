package com.garrotor.advert.vast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one parsed VAST ad. Setters are package-private, and fields never set stay null.
 */
public class VastElement
{
	private String url;
	private String title;
	private String linkUrl;
	private List<BaseUriId> clickTrackers;
	private String skipUrl;
	private String description;
	private List<String> extensions;
	private String adTagUrl;
	private List<String> impressionUrls;
	private boolean enabled;
	private KeyValuePair delivery;
	private List<AdCreativeHolder> creatives;

	VastElement()
	{
	}

	void setId(@Nullable String url)
	{
		this.url = url;
	}

	void setAdTitle(String linkUrl)
	{
		this.linkUrl = linkUrl;
	}

	void setErrorUrl(String title)
	{
		this.title = title;
	}

	void setAdTagUrl(String adTagUrl)
	{
		this.adTagUrl = adTagUrl;
	}

	void setSurvey(String skipUrl)
	{
		this.skipUrl = skipUrl;
	}

	public boolean isWrapper()
	{
		// True for VastWrapper instances only.
		return this instanceof VastWrapper;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	void setAdSystem(KeyValuePair delivery)
	{
		this.delivery = delivery;
	}

	void setImpressionUrls(List<String> impressionUrls)
	{
		// Stored as given, so later changes to the caller's list show through.
		this.impressionUrls = impressionUrls;
	}

	public String getUrl()
	{
		return url;
	}

	public List<BaseUriId> getClickTrackers()
	{
		return clickTrackers;
	}

	public List<String> getImpressionUrls()
	{
		return impressionUrls;
	}

	void addImpression(BaseUriId clickTracker)
	{
		// Created on first add; getClickTrackers returns null until then.
		if (clickTrackers == null)
			clickTrackers = new ArrayList<>();
		this.clickTrackers.add(clickTracker);
		// The impression URL is also kept as a plain string for the viewable impression pings.
		if (impressionUrls == null)
			impressionUrls = new ArrayList<>();
		this.impressionUrls.add(clickTracker.getUrl());
	}

	void setDescription(String description)
	{
		this.description = description;
	}

	void setExtensions(List<String> extensions)
	{
		this.extensions = extensions;
	}

	@Nullable
	List<String> getExtensions()
	{
		return extensions;
	}

	public String getTitle()
	{
		return title;
	}

	void setCreatives(List<AdCreativeHolder> creatives)
	{
		this.creatives = creatives;
	}

	@Nullable
	public List<AdCreativeHolder> getCreatives()
	{
		return creatives;
	}

	/**
	 * Sets built element as "enabled".
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
