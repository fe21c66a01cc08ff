package com.garrotor.droid.ads.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garrotor.droid.adwrapper.v2.SplashActivityTest;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogManagerTest {

    @Test
    public void keepsOnlyTodaysLogAndAppendsFlushedLines() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getFilesDir(), "verve_logs");
        assertTrue(folder.mkdirs());
        File old = new File(folder, "log_01-01-2000");
        assertTrue(old.createNewFile());

        LogManager manager = new LogManager(context);
        File today = manager.getLogFile();
        assertFalse("an earlier day's log is deleted", old.exists());
        assertTrue(today.exists());
        assertTrue(today.getName().matches("log_\\d\\d-\\d\\d-\\d{4}"));

        manager.appendLine("first");
        manager.flush();
        SplashActivityTest.await(() -> today.length() > 0 ? today : null);
        manager.getLock().readLock().lock();
        try {
            String text = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
            assertEquals("first" + System.lineSeparator(), text);
        } finally {
            manager.getLock().readLock().unlock();
        }
    }
}
