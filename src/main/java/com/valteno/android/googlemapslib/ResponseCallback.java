package com.valteno.android.googlemapslib;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An OkHttp callback that reads the whole body and hands it on, on the main thread when asked.
 * A status other than 2xx is a failure.
 */
abstract class ResponseCallback implements Callback
{
	private final boolean onMainThread;

	ResponseCallback(boolean onMainThread)
	{
		this.onMainThread = onMainThread;
	}

	public abstract void onResponse(Call call, Response response, byte[] body);

	public abstract void onFailure(Call call, Response response, IOException exc);

	@Override
	public void onFailure(final Call call, final IOException e)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				onFailure(call, null, e);
			}
		});
	}

	@Override
	public void onResponse(final Call call, final Response response)
	{
		try
		{
			ResponseBody body = response.body();
			if(!response.isSuccessful() || body == null)
				throw new IOException("HTTP status " + response.code());
			final byte[] data = body.bytes();
			post(new Runnable()
			{
				@Override
				public void run()
				{
					onResponse(call, response, data);
				}
			});
		}
		catch(final IOException e)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					onFailure(call, response, e);
				}
			});
		}
		finally
		{
			response.close();
		}
	}

	private void post(Runnable task)
	{
		if(onMainThread)
			new Handler(Looper.getMainLooper()).post(task);
		else
			task.run();
	}
}
