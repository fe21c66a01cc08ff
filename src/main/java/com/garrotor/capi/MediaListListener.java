package com.garrotor.capi;

import java.util.List;

/**
 * Interface for media story content delivery.
 * 
 * <p>
 * Call-back interface to be implemented by the client. The
 * {@link #onMediaList(List)} call-back is called when the requested
 * media items are ready.
 * 
 * <p>
 * If something goes wrong with retrieval of the content, the
 * {@link #onFailure(ContentError)} method is called which
 * notifies the client about the error.
 * 
 * <p>
 * Additionally, this interface provides {@link #onTitle(String)} call-back for 
 * notification about media story's title being in play.
 * 
 * 
 */
public interface MediaListListener {

	/**
	 * Notifies that content delivery has finished. Please note, this notification may be
	 * delivered on non-UI thread and some work may be needed to relay it to 
	 * the user interface.
	 * 
	 * @param items media items
	 */
	void onMediaList(List<MediaItem> items);
	
	/**
	 * Notifies client about media story's title being in play.
	 * 
	 * @param title theme title
	 */
	void onTitle(String title);
	
	/**
	 * Notifies about an aborted media list request.
	 * The user can then look into <code>error</code> for details of 
	 * failure.
	 * 
	 * @param error error 
	 */ 
    void onFailure(ContentError error);

    /**
     * Notifies about an error during media list retrieval. This is similar to {@link #onFailure(ContentError)},
     * however the error is expected to be tied to the SDK's code rather than data.
     * @param e error
     */
    void onError(Exception e);
}
