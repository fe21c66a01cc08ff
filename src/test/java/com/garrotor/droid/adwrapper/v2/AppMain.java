package com.garrotor.droid.adwrapper.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric from a plain main(): VerveApplication comes from the manifest,
 * SplashActivity is launched, and each activity it starts is followed in turn; a named activity
 * (with an intent data uri) is launched after that first start, and followed the same way.
 * Prints the text on screen and writes target/screenshot.png.
 * The stand-ins of stubs/ start first, on this machine.
 * Arguments: [activity class name] [intent data uri].
 * Run: mvn -q test-compile exec:exec [-Dapp.args="com.garrotor.droid.adwrapper.v2.SettingsActivity"]
 */
public final class AppMain {
    public static void main(String[] args) throws Exception {
        // Launch runs in Robolectric's class loader, with its own copy of this class: the
        // arguments go over as a system property.
        System.setProperty("app.args", String.join("\n", args));
        Result result = new JUnitCore().run(Request.method(Launch.class, "launch"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "app ran OK" : "app FAILED");
        // Robolectric leaves a non-daemon main thread behind: exit explicitly
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        static {
            // The stand-ins start before the application is created: its first HTTPS connection
            // fixes the trust setup, which must already hold the content server's certificate.
            com.garrotor.stubs.ContentServer.start();
            try {
                com.garrotor.stubs.WeatherServer.start(new File("stubs/data/weather"));
                // The video interstitials' VAST requests (http://ads.example/vast) reach the ad server on port 80.
                com.garrotor.stubs.WeatherServer.handOn("/vast", new com.garrotor.stubs.AdvertAdServer(8713).start()::handle);
                new com.garrotor.stubs.AdvertConfigServer(8714).start();
                // The banner SDK's manifest (https://start.adserver.example/v4/manifest/<appId>) on the content stand-in's TLS port
                com.garrotor.stubs.ContentServer.handOn("/v4/manifest/", new adserver.AdServerStub()::handle);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Test
        public void launch() throws Exception {
            if (Boolean.getBoolean("app.log")) {
                org.robolectric.shadows.ShadowLog.stream = System.out;
            }
            // The user grants what the manifest asks for, as on a device at the first start.
            Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            // The first start (the edition picked) comes before the named screen or link, as for a
            // user who has the app set up: an app with no edition yet goes back to SplashActivity.
            Activity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
            Activity activity = home;
            if (Boolean.getBoolean("app.admin")) {
                // -Dapp.admin=true: admin mode, as the user turns it on (Settings, About, long press on "powered by").
                Activity about = Robolectric.buildActivity(SettingsAboutActivity.class).setup().get();
                ViewGroup rows = about.findViewById(com.garrotor.droid.core.R.id.settingsContainer);
                rows.getChildAt(rows.getChildCount() - 1).performLongClick();
                System.out.println("admin mode: " + com.garrotor.droid.foxwogx.managers.AppPreferences.getInstance().isAdminMode());
            }
            String[] arguments = System.getProperty("app.args", "").split("\n");
            if (!arguments[0].isEmpty()) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(arguments[0]);
                Intent intent = new Intent();
                if (arguments.length > 1) {
                    intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(arguments[1]));
                }
                activity = follow(Robolectric.buildActivity(start, intent).setup().get());
                if (activity.isFinishing()) {
                    // The link's screen closed by itself: the user is back on the screen below, which resumes.
                    android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
                    instrumentation.callActivityOnPause(home);
                    instrumentation.callActivityOnResume(home);
                    activity = follow(home);
                }
            }
            for (String label : System.getProperty("app.tap", "").split("\\|")) {
                // -Dapp.tap="Sports|Local News": the user taps the views showing these texts, in turn.
                java.util.ArrayList<View> found = new java.util.ArrayList<>();
                activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
                found.removeIf(shown -> !(shown instanceof TextView) || !label.contentEquals(((TextView) shown).getText()));
                if (label.isEmpty() || found.isEmpty()) {
                    continue;
                }
                View view = found.get(0);
                System.out.println("tap: '" + label + "'");
                View row = view;
                while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
                    row = (View) row.getParent();
                }
                if (row.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                }
                activity = follow(activity);
            }
            if (Boolean.getBoolean("app.return")) {
                // -Dapp.return=true: the user leaves the app (every screen stops) and comes back to
                // this screen 10 s later, as on a device.
                android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
                for (Activity started : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                        .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
                    instrumentation.callActivityOnPause(started);
                    instrumentation.callActivityOnStop(started);
                }
                for (int i = 0; i < 20; i++) {
                    ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                    Thread.sleep(100);
                }
                instrumentation.callActivityOnRestart(activity);
                instrumentation.callActivityOnStart(activity);
                instrumentation.callActivityOnResume(activity);
                activity = follow(activity);
                System.out.println("back in the app; ad SDK configuration stored: "
                        + com.garrotor.advert.config.ConfigLoader2.hasCachedConfig(activity.getApplication()));
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("on screen: " + activity.getClass().getName());
            print(root, "  ", false);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        }

        private static Activity follow(Activity activity) throws Exception {
            // Background work (the stand-ins answer over the network) posts back to the main thread:
            // idle it in steps of real and virtual time, following each activity that gets started.
            long end = System.currentTimeMillis() + 30000;
            // -Dapp.push="eid=1005&cat=Sports": once the news has shown for 5 s, that push arrives
            // and the user opens its notification.
            String push = System.getProperty("app.push", "");
            for (int hops = 0; hops < 5 && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                // A choice dialog (the edition, where the server offers several) is answered as a
                // user would: the first entry.
                android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog.isShowing() && dialog.getListView() != null
                        && dialog.getListView().getAdapter() != null && dialog.getListView().getAdapter().getCount() > 0) {
                    System.out.println("dialog: picked '" + dialog.getListView().getAdapter().getItem(0) + "'");
                    Shadows.shadowOf(dialog).clickOnItem(0);
                }
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    if (!push.isEmpty() && activity instanceof NavigationActivity && end - System.currentTimeMillis() < 5000) {
                        // Asked whether to receive alerts, the user says yes.
                        if (dialog != null && dialog.isShowing() && dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE) != null) {
                            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
                            ShadowLooper.idleMainLooper();
                        }
                        android.os.Bundle bundle = new android.os.Bundle();
                        for (String pair : push.split("&")) {
                            bundle.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                        }
                        com.urbanairship.push.PushManager pushes = com.urbanairship.UAirship.shared().getPushManager();
                        int id = pushes.deliverPush(new com.urbanairship.push.PushMessage(bundle));
                        System.out.println("push " + push + ": notification " + id + " opened");
                        pushes.openNotification(id);
                        push = "";
                    }
                    Thread.sleep(100);
                    continue;
                }
                hops++;
                System.out.println(activity.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
                // The web content it showed till then (a splash ad, say).
                print(activity.getWindow().getDecorView(), "  ", true);
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(cls, next).setup().get();
                end = System.currentTimeMillis() + 10000;
            }
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            return activity;
        }

        private static void print(View view, String indent, boolean pagesOnly) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (!pagesOnly && view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            }
            if (view instanceof android.webkit.WebView) {
                // Web content (the ads, the story page) is not drawn here: name the page it shows.
                org.robolectric.shadows.ShadowWebView web = Shadows.shadowOf((android.webkit.WebView) view);
                String page = web.getLastLoadedUrl();
                if ((page == null || page.startsWith("javascript:")) && web.getLastLoadDataWithBaseURL() != null) {
                    page = "page of " + web.getLastLoadDataWithBaseURL().baseUrl;
                }
                if (page != null) {
                    System.out.println(indent + view.getClass().getSimpleName() + ": " + page);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent, pagesOnly);
                }
            }
        }
    }
}
