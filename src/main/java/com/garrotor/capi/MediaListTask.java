/*
 * Loads media items from the story manager, reloading when asked, and passes either the list or a
 * ContentError to a MediaListListener.
 */
package com.garrotor.capi;

import java.util.List;

public class MediaListTask extends ApiTask<List<MediaItem>> {
	private final MediaListListener mediaListListener;
	private final boolean reload;

	public MediaListTask(MediaListListener listener, boolean reload) {
		mediaListListener = listener;
		this.reload = reload;
	}

	public void onSuccess(List<MediaItem> response) {
		mediaListListener.onMediaList(response);
	}

	/**
	 * The reload flag is passed straight to getMediaItems.
	 */
	public List<MediaItem> call() throws Exception {
		return getStoryManager().getMediaItems(this.reload);
	}

	public void onFailure(Exception e) {
		mediaListListener.onFailure(ContentError.fromException(e));
	}

}
