/*
 * Fetches a live stream item for a locale from the story manager and forwards the outcome to a
 * LiveStreamingListener.
 */
package com.garrotor.capi;

public class LiveStreamingTask extends ApiTask<LiveStreamingItem> {
	LiveStreamingListener liveStreamingListener;
	private LocaleInfo request;

	public LiveStreamingTask(LiveStreamingListener listener,LocaleInfo request) {
		liveStreamingListener = listener;
		this.request = request;
	}

	public LiveStreamingItem call() throws Exception {
		return getStoryManager().getLiveStream(this.request);
	}

	/**
	 * A null item is reported as a failure rather than passed on as a success.
	 */
	public void onSuccess(LiveStreamingItem response) {
		if (response != null)
			liveStreamingListener.onSuccess(response);
		else
			liveStreamingListener.onFailure(new Exception("LiveStreamingItem is null"));
	}

	public void onFailure(Exception e) {
		liveStreamingListener.onFailure(e);
	}
}
