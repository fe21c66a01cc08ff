/*
 * Sends one ad request off the main thread and records any failure as an AdError. doInBackground
 * hands the first request to sendRequest, which prepares it with the context, opens an HTTP
 * connection and lets a ResponseReader report the outcome through ResponseCallback. Each failure
 * path, whether thrown or reported by the reader, overwrites the error field. onPostExecute routes
 * to finishRequest.
 */
package com.garrotor.advert;

import android.content.Context;
import android.os.AsyncTask;

import com.garrotor.advert.internal.ConnectionHelper;
import com.garrotor.advert.internal.RequestBuilder;
import com.garrotor.advert.internal.ResponseReader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * Async task for sending the very basic ad requests
 */
class AdRequestTask extends AsyncTask<AdRequest, Void, Void> {
	private AdError error;
	private final String baseUrl;
	private final String path;
	/**
	 * Held weakly so the task does not keep the context alive; if it has been collected,
	 * sendRequest records a network error and sends nothing.
	 */
	private final WeakReference<Context> contextRef;

	private ConnectionHelper.ConnectionParams connectionParams;

	AdRequestTask(String baseUrlStr, String pathStr, Context context) {
		this.baseUrl = baseUrlStr;
		this.path = pathStr;
		this.contextRef = new WeakReference<>(context);

		connectionParams = new ConnectionHelper.ConnectionParams();
		connectionParams.proxyFlag = 7;
	}

	@Override
	protected Void doInBackground(AdRequest... requests) {
		return sendRequest(requests);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishRequest(result);
	}

	/**
	 * The flag is set again on the replacement so the constructor's value is not lost when params
	 * are swapped; the passed object itself is modified.
	 */
	void setConnectionParams(ConnectionHelper.ConnectionParams connectionParams) {
		this.connectionParams = connectionParams;
		this.connectionParams.proxyFlag = 7;
	}

	protected Void sendRequest(AdRequest... params) {
		VerveRequest request = params[0];
		Context context = contextRef.get();
		if (context != null) {
			try {
				new RequestBuilder().prepare(request, context);
				HttpURLConnection httpConnection = request.openConnection(baseUrl, path, connectionParams, context);
				ResponseCallback callback = new ResponseCallback();
				new ResponseReader(callback, httpConnection).execute();
			} catch (IOException e) {
				error = new AdError(AdError.Error.NETWORK_ERROR, e);
			} catch (Exception e) {
				error = new AdError(AdError.Error.INVALID_REQUEST, e);
			}
		} else {
			error = new AdError(AdError.Error.NETWORK_ERROR, new Exception());
		}
		return null;
	}

	protected void finishRequest(Void result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
	}

	private class ResponseCallback implements ResponseReader.ResponseListener {
		@Override
		public void onRequestError(Exception ex) {
			error = new AdError(AdError.Error.CANCELED, ex);
		}

		@Override
		public void onResponseFailure(URLConnection connection, Exception exception) {
			error = new AdError(AdError.Error.BAD_RESPONSE, null);
		}

		@Override
		public void onInvalidResponse(URLConnection connection, Exception exception) {
			error = new AdError(AdError.Error.INVALID_REQUEST, null);
		}

		@Override
		public void onResponse(URLConnection connection) {
			// nothing to do on success
		}
	}
}
