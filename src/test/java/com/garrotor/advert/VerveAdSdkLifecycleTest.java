package com.garrotor.advert;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * initialize brings the SDK up on its own thread and tells the caller; a background listener added
 * the way AdSdkBridge adds it hears the app come to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerveAdSdkLifecycleTest {

    /**
     * The SDK keeps its instance, storage and activity tracker in statics for the life of the
     * process, while each test gets a new Application: start from a fresh process state.
     */
    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    public static void freshProcess() throws ReflectiveOperationException {
        for (String name : new String[]{"sInstance", "activityTracker", "sdkStorage", "mode"}) {
            java.lang.reflect.Field field = VerveAdSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void initializeThenForegroundIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final VerveAdSDK[] ready = new VerveAdSDK[1];
        VerveAdSDK.initialize(app, "adsdkexample", 1, new VerveAdSDK.InitializationListener() {
            @Override
            public void onInitialized(VerveAdSDK sdk) {
                ready[0] = sdk;
            }
        });
        for (int i = 0; i < 100 && ready[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("initialized", ready[0]);
        assertSame(ready[0], VerveAdSDK.instance());

        final List<Activity> seen = new ArrayList<>();
        Method add = VerveAdSDK.class.getDeclaredMethod("addBackgroundStateListener", AppBackgroundListener.class, int.class);
        add.setAccessible(true);
        AppBackgroundListener listener = new AppBackgroundListener() {
            @Override
            public void onAppBackgroundStateChanged(Activity topActivity) {
                seen.add(topActivity);
            }
        };
        add.invoke(ready[0], listener, 0);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        for (int i = 0; i < 40 && seen.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("foreground reported with the activity", seen.contains(controller.get()));
    }
}
