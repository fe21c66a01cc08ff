/*
 * Holds one parsed VAST ad: ids, URLs, title, extensions and creatives. Setters are
 * package-private, so only code in this package fills it, while the getters are public.
 * addImpression keeps impressions and impressionUrls in step. setImpressionUrls replaces the URL
 * list alone, so the two lists can differ.
 */
package com.garrotor.advert.vast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class VastElement
{
	private String id;
	private String errorUrl;
	private String adTitle;
	private List<BaseUriId> impressions;
	private String survey;
	private String description;
	private List<String> extensions;
	private String adTagUrl;
	private List<String> impressionUrls;
	/**
	 * False until setEnabled(true) is called.
	 */
	private boolean enabled;
	private KeyValuePair adSystem;
	/**
	 * Null until setCreatives is called, which is why getCreatives is marked Nullable.
	 */
	private List<AdCreativeHolder> creatives;

	VastElement()
	{
	}

	void setId(@Nullable String id)
	{
		this.id = id;
	}

	void setAdTitle(String adTitle)
	{
		this.adTitle = adTitle;
	}

	void setErrorUrl(String errorUrl)
	{
		this.errorUrl = errorUrl;
	}

	void setAdTagUrl(String adTagUrl)
	{
		this.adTagUrl = adTagUrl;
	}

	void setSurvey(String survey)
	{
		this.survey = survey;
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

	void setAdSystem(KeyValuePair adSystem)
	{
		this.adSystem = adSystem;
	}

	void setImpressionUrls(List<String> impressionUrls)
	{
		// A later addImpression appends to the list given here.
		this.impressionUrls = impressionUrls;
	}

	public String getId()
	{
		return id;
	}

	public List<BaseUriId> getImpressions()
	{
		return impressions;
	}

	public List<String> getImpressionUrls()
	{
		return impressionUrls;
	}

	void addImpression(BaseUriId impression)
	{
		// Created on first add; getImpressions returns null until then.
		if (impressions == null)
			impressions = new ArrayList<>();
		this.impressions.add(impression);
		// The impression URL is also kept as a plain string for the viewable impression pings.
		if (impressionUrls == null)
			impressionUrls = new ArrayList<>();
		// impression must be non-null, since its URL is read here.
		this.impressionUrls.add(impression.getUrl());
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

	public String getErrorUrl()
	{
		return errorUrl;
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
