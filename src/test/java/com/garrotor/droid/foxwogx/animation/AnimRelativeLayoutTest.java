package com.garrotor.droid.foxwogx.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.core.R;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

/** The top bar flips from the title to the search field when search opens, and back on close. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AnimRelativeLayoutTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void topBarFlipsToSearchAndBack() throws Exception {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class,
                SplashActivityTest.startToNavigation()).setup().get();
        AnimRelativeLayout bar = nav.findViewById(R.id.topbar);
        View title = nav.findViewById(R.id.toptitle);
        View search = nav.findViewById(R.id.toptitle_search);

        nav.markSearchShown();
        assertFalse("no second flip while one runs", bar.showFirst());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.INVISIBLE, title.getVisibility());

        nav.findViewById(R.id.button_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.INVISIBLE, search.getVisibility());
    }
}
