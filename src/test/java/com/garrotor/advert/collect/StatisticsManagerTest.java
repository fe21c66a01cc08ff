package com.garrotor.advert.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.garrotor.advert.RequestMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsManagerTest {

    @Test
    public void countsRequestsPerTypeAndProtocol() {
        Context context = RuntimeEnvironment.getApplication();
        String key = RequestMetrics.RequestType.CONFIGURATION.getKey() + "https";
        // The statistics are process-wide: other tests' config fetches count too.
        StatisticsManager.EndpointStats before = StatisticsManager.getInstance().loadStats(context, key);
        int start = before == null ? 0 : before.count;
        for (int i = 0; i < 2; i++) {
            RequestMetrics metrics = new RequestMetrics("https", RequestMetrics.RequestType.CONFIGURATION,
                    RequestMetrics.detectNetworkType(context));
            metrics.markEnded();
            StatisticsManager.recordRequest(context, metrics);
        }
        StatisticsManager.EndpointStats stats = StatisticsManager.getInstance().loadStats(context, key);
        assertEquals(start + 2, stats.count);
        assertEquals("https", stats.protocol);
    }

    @Test
    public void flushClearsTheStoredStats() {
        Context context = RuntimeEnvironment.getApplication();
        RequestMetrics metrics = new RequestMetrics("http", RequestMetrics.RequestType.ADCEL_VIDEO,
                RequestMetrics.detectNetworkType(context));
        metrics.markEnded();
        StatisticsManager.recordRequest(context, metrics);
        StatisticsManager.getInstance().flushStats(context);
        assertNull(StatisticsManager.getInstance().loadStats(context, RequestMetrics.RequestType.ADCEL_VIDEO.getKey() + "http"));
    }
}
