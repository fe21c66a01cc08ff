package com.garrotor.droid.ads.common;

import static org.junit.Assert.assertTrue;


import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    @Test
    public void writesItsLinesToTodaysFile() throws Exception {
        AppLogger logger = new AppLogger(RuntimeEnvironment.getApplication());
        logger.logInfo("Caller-method", "hello");
        logger.flushLog();
        File today = logger.getLogFile();
        SplashActivityTest.await(() -> today.length() > 0 ? today : null);
        logger.getLock().readLock().lock();
        try {
            String text = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
            // The five fields the event-log screen (EventLoggerActivity) splits on ';'.
            assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3};Debug;Other;Caller-method;hello\\R"));
        } finally {
            logger.getLock().readLock().unlock();
        }
    }
}
