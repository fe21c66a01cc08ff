package com.belrivia.model;

/**
 * Both flags read false until set; neither setter touches the other flag.
 */
public class Flags {
	
	private boolean autoplay;
	private boolean fullscreen;
	
	/**
	 * @return the autoplay
	 */
	public boolean isAutoplay() {
		return autoplay;
	}
	
	/**
	 * @return the fullscreen
	 */
	public boolean isFullscreen() {
		return fullscreen;
	}
	
	/**
	 * @param autoplay the autoplay to set
	 */
	public void setAutoplay(boolean autoplay) {
		this.autoplay = autoplay;
	}
	
	/**
	 * @param fullscreen the fullscreen to set
	 */
	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}
}
