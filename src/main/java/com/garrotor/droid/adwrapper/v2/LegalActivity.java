package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;

import java.io.InputStream;

public class LegalActivity extends BaseActivity
{
	private static final String LEGAL_FILE_NAME = "legal.html";
	private static final String COPYRIGHT_PLACEHOLDER = "###COPYRIGHT###";

	public static Intent createIntent(Context context)
	{
		return new Intent(context, LegalActivity.class);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState)
	{
		super.onAfterCreate(savedInstanceState);
		setContentView(R.layout.legal_activity);

		WebView webView = (WebView)findViewById(R.id.webViewLegal);
		String content = readAssetFile(LEGAL_FILE_NAME);
		String copyright = getString(R.string.app_copyright);
		// readAssetFile returns null on any failure, so isEmpty covers both a missing asset and an
		// empty file.
		if (TextUtils.isEmpty(content))
		{
			content = TextUtils.isEmpty(copyright) ? getString(R.string.no_legal_information) : copyright;
		}
		else
		{
			//we have content of legal document let s see if we need to replace copyright
			//if we have to then so be it
			content = content.replace(COPYRIGHT_PLACEHOLDER, TextUtils.isEmpty(copyright) 
					                                               ? getString(R.string.no_legal_information) 
					                                               : copyright);
		}
		webView.loadDataWithBaseURL("", content, "", "", "");
	}
	
	
	public String readAssetFile(String name) {
		InputStream input;
		try {
			input = VerveApplication.getInstance().getAssets().open(name);
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();

			// The bytes are decoded with the platform default charset.
			return new String(buffer);
		} catch (Exception e) {
			// Every exception is logged and turned into null, which onAfterCreate treats as empty
			// content.
			VerveLogger.log("LegalActivity - readLegal: Cannot read:" + name);
			return null;
		}
	}
	
}
