package com.garrotor.advert;

import java.util.Map;

/**
 * Describes a failed ad request: a category, an optional cause and tracking parameters.
 */
public class AdError implements AdTrackingSink {

	public enum Error {
		/**
		 * The ad request failed while communication between the device and the
		 * servers failed
		 */
		NETWORK_ERROR,

		/**
		 * The ad request failed due to problems with the format of the response.
		 */
		BAD_RESPONSE,

		/**
		 * The ad request failed due to problems with the format of the request.
		 */
		INVALID_REQUEST,
		
		/**
		 * The request was canceled
		 */
		CANCELED
	}

	private final Throwable cause;
	private final Error error;
	private Map<String, String> adTrackParams;

	public AdError(Error error, Throwable cause) {
		this.error = error;
		this.cause = cause;
	}

	/**
	 * Null until setAdTrackParams is called.
	 */
	public Map<String, String> getAdTrackParams() {
		return adTrackParams;
	}

	/**
	 * @return the Throwable captured when the ad request failed. This value may
	 *         be null.
	 */
	public Throwable getCause() {
		return cause;
	}

	/**
	 * @return an Error specifying the category of problem that occurred
	 */
	public Error getError() {
		return error;
	}

	@Override
	public void setAdTrackParams(Map<String, String> adTrackParams) {
		this.adTrackParams = adTrackParams;
	}

	@Override
	public String toString() {
		// The format is "NETWORK_ERROR, cause: [message]", with "unknown" when there is no cause.
		if (error == null) {
			return "Unknown AdCel Error";
		} else {
			return error.toString()
					+ ", cause: ["
					+ (cause == null ? "unknown]" : cause.getMessage() + "]");
		}
	}
}
