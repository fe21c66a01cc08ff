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
	private String adTagUrl;
	private List<String> impressionUrls;
	private boolean enabled;
	private KeyValuePair delivery;
	private List<AdCreativeHolder> creatives;

	VastElement()
	{
	}

	void setUrl(@Nullable String url)
	{
		this.url = url;
	}

	void setLinkUrl(String linkUrl)
	{
		this.linkUrl = linkUrl;
	}

	void setTitle(String title)
	{
		this.title = title;
	}

	void setAdTagUrl(String adTagUrl)
	{
		this.adTagUrl = adTagUrl;
	}

	void setSkipUrl(String skipUrl)
	{
		this.skipUrl = skipUrl;
	}

	public boolean isWrapper()
	{
		// True for AdBuilder instances only.
		return this instanceof AdBuilder;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	void setDelivery(KeyValuePair delivery)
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

	void addClickTracker(BaseUriId clickTracker)
	{
		// Created on first add; getClickTrackers returns null until then.
		if (clickTrackers == null)
			clickTrackers = new ArrayList<>();
		this.clickTrackers.add(clickTracker);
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
