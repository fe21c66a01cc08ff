package com.garrotor.advert;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * AdActivity without title and status bar, for the delegates that are not windowed.
 */
public class FullscreenAdActivity extends AdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}
}
