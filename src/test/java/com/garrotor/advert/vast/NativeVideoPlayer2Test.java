package com.garrotor.advert.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeVideoPlayer2Test {

    @Test
    public void reportsALateSizeAtRenderStartAndKeepsTheViewsListener() {
        NativeVideoPlayer2 view = new NativeVideoPlayer2(RuntimeEnvironment.getApplication());
        List<String> sizes = new ArrayList<>();
        PlaybackListener listener = (PlaybackListener) Proxy.newProxyInstance(PlaybackListener.class.getClassLoader(),
                new Class<?>[]{PlaybackListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onVideoSizeChanged")) sizes.add(args[0] + "x" + args[1]);
                    return null;
                });
        view.addListener(listener);
        MediaPlayer mp = new MediaPlayer();
        // the view's own listener, as it sets it when it opens the video
        MediaPlayer.OnVideoSizeChangedListener own = (player, width, height) -> { };
        mp.setOnVideoSizeChangedListener(own);
        MediaPlayer.OnPreparedListener media = shadowOf(view).getOnPreparedListener();

        media.onPrepared(mp);
        ReflectionHelpers.setField(shadowOf(mp), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(mp), "videoHeight", 180);
        ((MediaPlayer.OnInfoListener) media).onInfo(mp, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);

        assertEquals(List.of("320x180"), sizes);
        assertSame(own, ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener"));
    }
}
