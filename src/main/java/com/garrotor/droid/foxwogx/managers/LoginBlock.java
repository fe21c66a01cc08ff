package com.garrotor.droid.foxwogx.managers;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.garrotor.capi.DisplayBlock;

/**
 * The paywall configuration: the hierarchy's login block (an app link with "login" in its URL).
 * Its "hash" parameter names the digest algorithm, "password" is the password's digest (lowercase
 * hex) and "ttl" how long a login stays valid, in milliseconds.
 */
public class LoginBlock extends CachedWeatherBlock {

	public LoginBlock( @Nullable DisplayBlock root ) {
		super( root, "login" );
	}

	@Nullable
	public String getHashAlgorithm() {
		return getParameter( "hash" );
	}

	@Nullable
	public String getPasswordDigest() {
		return getParameter( "password" );
	}

	/**
	 * 0 (no login is valid) when the block has no usable "ttl".
	 */
	public long getLoginTtl() {
		String ttl = getParameter( "ttl" );
		try {
			return TextUtils.isEmpty( ttl ) ? 0L : Long.parseLong( ttl );
		}
		catch ( NumberFormatException ex ) {
			return 0L;
		}
	}
}
