/*
 * A lazily created singleton that uses reflection on the android.webkit HTML5 video classes to
 * take over a video player's prepared and seek-complete callbacks. hookPlayer reads the static
 * current video view and its static MediaPlayer, then installs this object as both listeners.
 * onPrepared forwards to the video view's own onPrepared. onSeekComplete records the view's static
 * Timer, which cancelTimer can later cancel. Where those classes or fields are absent, each step
 * fails quietly and does nothing.
 */
package com.garrotor.advert.internal.webview;

import android.media.MediaPlayer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;

public class VideoTimerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed
	 * instance.
	 */
	private static volatile VideoTimerController instance;
	
	/**
	 * Weak, so the controller does not keep a video view or its timer reachable; both start out
	 * empty.
	 */
	private WeakReference<Object> videoViewRef = new WeakReference<Object>(null);
	private WeakReference<Timer> timerRef = new WeakReference<Timer>(null);
	
	/**
	 * Both stay null if initReflection fails; later reflective calls then throw inside their own
	 * catch blocks.
	 */
	private Class<?> videoViewClass;
	private Field timerField;

	/**
	 * Returns the lazily created singleton instance.
	 */
	public static VideoTimerController getInstance() {
		// The outer test skips the lock once the instance exists; the inner test stops two threads
		// from both creating one.
		if (instance == null) {
			synchronized (VideoTimerController.class) {
				if (instance == null) {
					instance = new VideoTimerController();
				}
			}
		}
		return instance;
	}

	private VideoTimerController() {
		initReflection();
	}
	
	private void initReflection() {
		try {
			videoViewClass = Class.forName("android.webkit.HTML5VideoView");
			timerField = videoViewClass.getDeclaredField("mTimer");
			timerField.setAccessible(true);
		} catch (Throwable ignored) {
		}
	}

	private void updateTimerRef() {
		try {
			// mTimer is static, so get is passed null as the receiver.
			Timer timer = (Timer) timerField.get(null);
			// A null timer keeps the previous reference rather than clearing it.
			if (timer != null) {
				timerRef = new WeakReference<Timer>(timer);
			}
		} catch (Exception e) {
		}
	}

	private boolean findVideoView() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
		Class<?> videoPlayerClass = Class.forName("android.webkit.HTML5VideoViewProxy$VideoPlayer");
		Field mVideoViewField = videoPlayerClass.getDeclaredField("mHTML5VideoView");
		mVideoViewField.setAccessible(true);
		// Read as a static field; only a non-null value replaces the stored view.
		Object videoView = mVideoViewField.get(null);
		if (videoView != null) {
			videoViewRef = new WeakReference<Object>(videoView);
			return true;
		}
		return false;
	}

	private MediaPlayer findPlayer() throws ClassNotFoundException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Field mPlayerField = videoViewClass.getDeclaredField("mPlayer");
		mPlayerField.setAccessible(true);
		Object player = mPlayerField.get(null);
		// A null field value fails instanceof as well, and so returns null.
		if (player instanceof MediaPlayer) {
			return (MediaPlayer) player;
		}
		return null;
	}

	public void hookPlayer() {
		try {
			if (!findVideoView()) {
				return;
			}
			MediaPlayer player = findPlayer();
			if (player == null) {
				return;
			}
			// These replace whatever prepared and seek-complete listeners the player already had.
			player.setOnPreparedListener(this);
			player.setOnSeekCompleteListener(this);
		} catch (Throwable ignored) {
		}
	}

	public void cancelTimer() {
		Timer timer = timerRef.get();
		if (timer != null) {
			timer.cancel();
			// purge removes the cancelled tasks. The reference is then reset, so a second call
			// does nothing.
			timer.purge();
			timerRef = new WeakReference<Timer>(null);
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer player) {
		Object videoView = videoViewRef.get();
		if(videoView == null) return;
		
		try {
			// Looked up on every call; the player is handed on to the view's own onPrepared.
			Method onPreparedMethod = videoViewClass.getDeclaredMethod("onPrepared", new Class[]{
					MediaPlayer.class
			});
			onPreparedMethod.invoke(videoView, new Object[]{
					player
			});
		} catch(Exception ignored) {
		}
	}
	
	@Override
	public void onSeekComplete(MediaPlayer player) {
		// Each completed seek refreshes the timer reference that cancelTimer uses.
		updateTimerRef();
	}
}
