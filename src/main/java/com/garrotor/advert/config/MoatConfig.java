/*
 * Reads viewability-tracking switches and video tracking settings from JSON when the object is
 * constructed, because BaseConfig's constructor calls parse. Built-in defaults replace any missing
 * key. The two public key arrays serve as the defaults for the slicer and level key lists. Getters
 * expose the parsed values, and equals and hashCode both use all eleven instance fields.
 */
package com.garrotor.advert.config;

import java.util.List;

/**
 * Config for Moat and IAS viewability tracking.
 */
public class MoatConfig extends BaseConfig {

	/**
	 * These arrays are passed to getStringList as the fallbacks for moat_video_slicer_keys and
	 * moat_video_level_keys, so their contents are the defaults every later parse uses.
	 */
	public static final String[] MOAT_PORTAL_KEYS = {"zMoatVERVEPortal", "zMoatVERVESupply", "zMoatVERVEPartner"};
	public static final String[] MOAT_CAMPAIGN_KEYS = {"zMoatVERVEAdvertiser", "zMoatVERVECampaign", "zMoatVERVEFlight", "zMoatVERVECreative"};

	/**
	 * No initializers here: parse runs inside BaseConfig's constructor, and an initializer would
	 * overwrite the parsed value afterwards.
	 */
	private boolean moatEnabled;
	private boolean iasEnabled;
	private boolean adSessionOptimization;
	private boolean adSessionFallback;
	private boolean displayViewability;
	private boolean videoViewability;
	private String videoPartnerCode;
	private String partnerKeyValue;
	private List<String> slicerKeys;
	private List<String> levelKeys;
	private String vendorId;

	MoatConfig(String jsonString) {
		super(jsonString);
	}

	@Override
	void parse(String configString) {
		// Every switch except ad_session_optimization defaults to true. An empty config therefore
		// leaves all tracking switches on and session optimization off.
		moatEnabled = JsonHelper.getBoolean(configString, "moat", true);
		iasEnabled = JsonHelper.getBoolean(configString, "ias", true);
		adSessionOptimization = JsonHelper.getBoolean(configString, "ad_session_optimization", false);
		adSessionFallback = JsonHelper.getBoolean(configString, "ad_session_fallback", true);
		displayViewability = JsonHelper.getBoolean(configString, "moat_display_viewability", true);
		videoViewability = JsonHelper.getBoolean(configString, "moat_video_viewability", true);
		// The string and list settings each get a non-null literal or array default, which equals
		// and hashCode rely on when they dereference these fields without null checks.
		videoPartnerCode = JsonHelper.getString(configString, "moat_video_partner_code", false, "verveinappvideo189175689658");
		partnerKeyValue = JsonHelper.getString(configString, "moat_verve_partner_key_value", false, "moatPartnerKey/zMoatVERVEPc");
		slicerKeys = JsonHelper.getStringList(configString, "moat_video_slicer_keys", false, MOAT_PORTAL_KEYS);
		levelKeys = JsonHelper.getStringList(configString, "moat_video_level_keys", false, MOAT_CAMPAIGN_KEYS);
		vendorId = JsonHelper.getString(configString, "moat_video_vendor_id", false, "Moat");
	}

	public boolean isMoatEnabled() {
		return moatEnabled;
	}

	public boolean isIasEnabled() {
		return iasEnabled;
	}

	public boolean isAdSessionOptimization() {
		return adSessionOptimization;
	}

	public boolean isAdSessionFallback() {
		return adSessionFallback;
	}

	public boolean isDisplayViewability() {
		return displayViewability;
	}

	public boolean isVideoViewability() {
		return videoViewability;
	}

	public String getVideoPartnerCode() {
		return videoPartnerCode;
	}

	public List<String> getSlicerKeys() {
		return slicerKeys;
	}

	public List<String> getLevelKeys() {
		return levelKeys;
	}

	public String getVendorId() {
		return vendorId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The class must match exactly. The order of the comparisons does not affect the result,
		// since every field must match.
		if (o == null || MoatConfig.class != o.getClass()) return false;

		MoatConfig that = (MoatConfig) o;

		if (adSessionOptimization != that.adSessionOptimization) return false;
		if (adSessionFallback != that.adSessionFallback) return false;
		if (displayViewability != that.displayViewability) return false;
		if (videoViewability != that.videoViewability) return false;
		if (!videoPartnerCode.equals(that.videoPartnerCode)) return false;
		if (!partnerKeyValue.equals(that.partnerKeyValue)) return false;
		if (!vendorId.equals(that.vendorId)) return false;
		if (!slicerKeys.equals(that.slicerKeys)) return false;
		if (!levelKeys.equals(that.levelKeys)) return false;
		if (moatEnabled != that.moatEnabled) return false;
		return iasEnabled == that.iasEnabled;

	}

	@Override
	public int hashCode() {
		int result = (moatEnabled ? 1 : 0);
		result = 31*result + (iasEnabled ? 1 : 0);
		result = 31*result + (adSessionOptimization ? 1 : 0);
		result = 31*result + (adSessionFallback ? 1 : 0);
		result = 31*result + (displayViewability ? 1 : 0);
		result = 31*result + (videoViewability ? 1 : 0);
		result = 31*result + videoPartnerCode.hashCode();
		result = 31*result + partnerKeyValue.hashCode();
		result = 31*result + vendorId.hashCode();
		result = 31*result + slicerKeys.hashCode();
		result = 31*result + levelKeys.hashCode();
		return result;
	}
}
