/*
 * Background task that asks the story manager for an image path at a given width and height and
 * reports it through a MediaListListener.
 */
package com.garrotor.capi;

public class ImagePathTask extends ApiTask<String> {
	MediaListListener mediaListListener;
	private String imageUrl;
	private int width;
	private int height;

	public ImagePathTask(MediaListListener listener, String imageUrl,
			int width, int height) {
		mediaListListener = listener;
		this.imageUrl = imageUrl;
		this.width = width;
		this.height = height;
	}

	/**
	 * Delegates to getImagePath with the requested width and height.
	 */
	public String call() throws Exception {
		return getStoryManager().getImagePath(this.imageUrl, this.width,
				this.height);
	}

	/**
	 * A null path is turned into an error, so onTitle here only receives a non-null path.
	 */
	public void onSuccess(String response) {
		if (response != null)
			mediaListListener.onTitle(response);
		else
			mediaListListener.onError(new Exception("Image path null"));
	}

	public void onFailure(Exception e) {
		mediaListListener.onError(e);
	}
}
