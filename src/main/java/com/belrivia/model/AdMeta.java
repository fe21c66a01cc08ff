package com.belrivia.model;

/**
 * Meta object for ad features and attributes
 *
 */
public class AdMeta {
	
	private String identifier;
	private String label;
	private String type;
	private String category;
	private boolean enabled;
	
	/**
	 * Get identifier
	 * 
	 * @return Identifier for the ad
	 */
	public String getIdentifier() {
		// Identifier, label and type read back as empty strings when unset, so callers can compare
		// them without a null check.
		return identifier != null ? identifier : "";
	}
	
	/**
	 * Get label
	 * 
	 * @return Ad label
	 */
	public String getLabel() {
		return label != null ? label : "";
	}

	/**
	 * Unlike identifier, label and type, category has no empty-string fallback and may return
	 * null.
	 */
	public String getCategory() {
		return this.category;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public String getType() {
		return this.type != null ? this.type : "";
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Set ad label
	 * 
	 * @param label
	 *            Ad label
	 */
	public void setLabel(String label) {
		this.label = label;
	}
}
