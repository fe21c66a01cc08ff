package com.belrivia.model;

public class Tracking {
	
	/**
	 * The install URL is held in install2. The accessors add a Url suffix that the fields lack,
	 * and every getter may return null.
	 */
	private String install2;
	private String close;
	private String view;
	private String click;

	public String getClickUrl() {
		return click;
	}

	public String getCloseUrl() {
		return close;
	}

	public String getInstallUrl() {
		return install2;
	}
	
	public String getViewUrl() {
		return view;
	}

	public void setClickUrl(String click) {
		this.click = click;
	}
	
	public void setCloseUrl(String close) {
		this.close = close;
	}
	
	public void setInstallUrl(String install2) {
		this.install2 = install2;
	}
	public void setViewUrl(String view) {
		this.view = view;
	}
}
