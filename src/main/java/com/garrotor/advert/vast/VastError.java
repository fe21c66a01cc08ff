/*
 * Holds a VAST error code, either given directly or derived from MediaPlayer error values.
 */
package com.garrotor.advert.vast;

import android.media.MediaPlayer;

public class VastError
{
	protected int code = 900;

	public VastError(int code)
	{
		this.code = code;
	}

	VastError(int appError, int extra)
	{
		this.code = resolveCode(appError, extra);
	}

	private int resolveCode(int appError, int extra)
	{
		// The base code is 405, or 900 when what is MEDIA_ERROR_UNKNOWN; extra can then override
		// it. Example: MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_TIMED_OUT gives 402, and with
		// MEDIA_ERROR_IO it stays 900.
		int code = appError != MediaPlayer.MEDIA_ERROR_UNKNOWN ? 405 : 900;
		switch (extra)
		{
			case Integer.MIN_VALUE: // system error
				code = 401;
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
			case MediaPlayer.MEDIA_ERROR_IO:
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				code = 402;
				break;
		}
		return code;
	}

	public int getCode()
	{
		return code;
	}
}
