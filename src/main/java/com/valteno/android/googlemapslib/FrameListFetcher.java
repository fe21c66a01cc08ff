/*
 * Fetches the lists of valid frame timestamps for one or more comma-separated products and hands
 * them to a weakly held ValidFramesListener. run() starts the work. requestFrames builds the
 * request and enqueues it on the shared OkHttp client, and the callback passes the body to
 * parseResponse. Every outcome, including missing credentials, goes through deliver. The parsed
 * flag is reset in run and set only after a full parse, and it decides whether deliver reports
 * frames or an error.
 */
package com.valteno.android.googlemapslib;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FrameListFetcher implements Runnable
{
	private Call call;
	/**
	 * Held weakly so a pending request does not keep the listener alive; once the listener has
	 * been collected, the result is dropped.
	 */
	private WeakReference<ValidFramesListener> listenerRef;
	private String requestUrl;
	private String[] products;
	private boolean parsed;

	public FrameListFetcher(ValidFramesListener listener, String products)
	{
		listenerRef = new WeakReference<ValidFramesListener>(listener);
		// Kept for parsing: "a,b" yields ["a","b"], and the same text goes into the query
		// unchanged as products=a,b.
		this.products = products.split(",");

		String baseUrl = WDTSwarmManager.getInstance().getBaseUrl();
		requestUrl = String.format("%s/swarmweb/valid_frames?products=%s&format=json",
		                           baseUrl, products);
	}

	private void requestFrames()
	{
		OkHttpClient httpClient = WDTSwarmManager.getInstance().getHttpClient();
		Request.Builder builder = new Request.Builder().url(requestUrl);

		String appId = WDTSwarmManager.getInstance().getAppId();
		String appKey = WDTSwarmManager.getInstance().getAppKey();
		// Without both credentials no request is sent; the error goes straight to deliver on the
		// calling thread, and because parsed is false it reaches onFramesError.
		if((TextUtils.isEmpty(appId) == true) || (TextUtils.isEmpty(appKey) == true)) {
			deliver(null, "Application id and/or key not provided.");
		}
		else {
			builder.addHeader("app_id", appId);
			builder.addHeader("app_key", appKey);

			ResponseCallback responseCallback = new ResponseCallback(true) {

				@Override
				public void onResponse(Call call, Response response, byte[] body) {
					parseResponse(body);
				}

				@Override
				public void onFailure(Call call, Response response, IOException exc) {
					String errStr = exc.getLocalizedMessage();
					deliver(null, errStr);
				}
			};


			Request request = builder.build();
			// Stored so cancel and isCanceled can act on the request in flight.
			call = httpClient.newCall(request);
			call.enqueue(responseCallback);
		}
	}

	public boolean isCanceled()
	{
		boolean canceled = false;
		if(call != null)
			canceled = call.isCanceled();
		return canceled;
	}

	@Override
	public void run()
	{
		parsed = false;
		requestFrames();
	}

	private void parseResponse(byte[] data)
	{
		String errorMsg = null;
		ValidFrameMap frames = null;
		try
		{
			String frameData = new String(data);
			JSONObject framesJson = new JSONObject(frameData);
			ValidFrameMap parsedFrames = new ValidFrameMap();
			for(int i = 0; i < products.length; i++)
			{
				// Every requested product must appear as an array in the response; one missing key
				// throws JSONException and the whole result becomes an error.
				JSONArray jsonFrames = framesJson.getJSONArray(products[i]);
				List<String> arr = new ArrayList<String>();
				for(int j = 0; j < jsonFrames.length(); j++)
					arr.add(jsonFrames.getString(j));
				parsedFrames.putFrames(products[i], arr);
			}
			parsed = true;
			frames = parsedFrames;
		}
		catch(JSONException e)
		{
			errorMsg = e.getLocalizedMessage();
		}

		deliver(frames, errorMsg);
	}

	protected void deliver(ValidFrameMap frames, String errorMsg)
	{
		// Deliver when there are frames or an error to report
		boolean hasResult = (frames != null && frames.isEmpty() == false) || errorMsg != null;

		// A canceled call delivers nothing; call is cleared before the listener runs, so a later
		// cancel has no effect and isCanceled reads false.
		if(!isCanceled() && hasResult == true)
		{
			call = null;

			ValidFramesListener listener = listenerRef.get();
			if(listener != null)
			{
				if(parsed == true)
					listener.onFramesLoaded(frames);
				else
					listener.onFramesError(errorMsg);
			}
		}
	}

	public void cancel()
	{
		if(call != null)
			call.cancel();
	}
}
