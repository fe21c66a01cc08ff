/*
 * Hosts an ActivityDelegate named in the launching Intent and forwards lifecycle, configuration,
 * key, touch and system-service calls to it. createIntent parks any data object in a static map
 * under a random key passed as an extra. onCreate creates the delegate reflectively, takes the
 * data out of the map and hands it over, then runs the delegate's onCreate and orientation
 * handling.
 */
package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.garrotor.advert.internal.ActivityDelegate;

import java.util.HashMap;
import java.util.Random;

public class AdActivity extends Activity {
	/**
	 * Objects waiting for their activity's onCreate, keyed by the dataKey extra and shared by
	 * every instance in the process.
	 */
	private static final HashMap<String, Object> pendingData = new HashMap<String, Object>();

	public static Intent createIntent(Context context,
			String activityClassName, Object data, boolean windowed) {
		// windowed selects this class; otherwise FullscreenAdActivity is launched.
		Intent intent = new Intent(context, windowed ? AdActivity.class : FullscreenAdActivity.class);
		intent.putExtra("adActivityClassName", activityClassName);
		
		if (data != null){
			String key = generateRandomKey();
			pendingData.put(key, data);
			
			intent.putExtra("dataKey", key);
		}
		
		return intent;
	}

	private static String generateRandomKey(){
		Random random = new Random();
	
		char[] randomCharArray = new char[6];
		String dataKey = null;
		
		boolean keyExists = false;		
		while(!keyExists){
			for(int i =0; i < randomCharArray.length; i++){
				// nextInt(25) + 97 gives 'a' through 'y', so keys look like "mtqbxa"; the loop
				// repeats while the key is already in pendingData.
				randomCharArray[i] = (char)(random.nextInt(25) +97);
			}
			dataKey = new String(randomCharArray);
			keyExists = !pendingData.containsKey(dataKey);
		}
		
		return dataKey;
	}
	
	private ActivityDelegate delegate;

	@Override
	public void finish() {
		super.finish();

		delegate.finish();
	}

	@Override
	public Object getSystemService(@NonNull String name) {
		// delegate stays null until onCreate assigns it, so earlier lookups go straight to the
		// superclass.
		if (delegate == null) {
			return super.getSystemService(name);
		}

		Object result = delegate.getSystemService(name);

		if (result != null) {
			return result;
		} else {
			return super.getSystemService(name);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		delegate.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			String name = getIntent().getStringExtra("adActivityClassName");
			delegate = (ActivityDelegate) Class.forName(name).newInstance();
			delegate.setActivity(this);
			
			//try get the data from the static members
			String dataKey = getIntent().getStringExtra("dataKey");
			if (dataKey != null){
				// Uses remove, not get, so each object is delivered once and the map lets go of
				// it.
				Object data = pendingData.remove(dataKey);
				delegate.setIntentData(data);
			}
		} catch (Exception e) {
		}
		if (delegate == null) {
			// A plain delegate is assigned before finishing, so finish and the later lifecycle
			// callbacks, which all call delegate, have an object to forward to.
			delegate = new ActivityDelegate();
			this.finish();
		} else {
			delegate.onCreate(savedInstanceState);

			delegate.getOrientationHandler().applyOrientation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		delegate.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The delegate sees the event first; returning true marks it handled and skips the default
		// handling.
		if (delegate.onKeyDown(keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		delegate.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		delegate.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		delegate.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		delegate.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		delegate.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		delegate.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (delegate.onTouchEvent(event)) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

}
