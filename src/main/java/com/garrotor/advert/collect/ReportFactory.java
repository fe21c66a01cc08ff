package com.garrotor.advert.collect;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.JobHolder;
import com.garrotor.advert.VerveJob;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.LocationGroup;
import com.garrotor.advert.config.NetworkStatisticsGroup;
import com.garrotor.advert.config.SessionsGroup;

/**
 * Creates the report jobs 2000-2008 and runs the reports that are sent outside the schedule.
 */
public final class ReportFactory {

    private ReportFactory() {
    }

    /**
     * The job of a report type; null for a type without a collector.
     */
    @Nullable
    public static JobHolder<?, ?, ?, ?> create(int type) {
        switch (type) {
            case 2000:
                return new JobHolder<>(new BatteryCollector());
            case 2001:
                return new JobHolder<>(new DeviceCollector());
            case 2002:
                return new JobHolder<>(new SettingsCollector());
            case 2003:
                return new JobHolder<>(new HeadingCollector());
            case 2004:
                return new JobHolder<>(new ProcessCollector());
            case 2005:
                return new JobHolder<>(new DemographicsCollector());
            case 2006:
                return new JobHolder<>(new ApplicationDetailsCollector());
            case 2007:
                return new JobHolder<>(new IntegrationCollector());
            case 2008:
                return new JobHolder<>(new NetworkStatisticsReporter());
        }
        return null;
    }

    /**
     * Records a location fix with the given location group.
     */
    public static void dispatch(@NonNull Context context, long startTime, @NonNull LocationGroup group) {
        new LocationCollector(context, startTime, group).triggerCollection();
    }

    /**
     * Reports the session stored earlier when the sessions group is enabled, then notifies the
     * listener.
     */
    public static void dispatchEntry(@NonNull Context context, long startTime, @NonNull AdConfig config,
                                     @Nullable VerveJob.JobCompletionListener listener) {
        SessionsGroup group = config.getSuppDataConfig().sessionsGroup;
        boolean enabled = group != null && group.isEnabled();
        if (enabled) {
            new SessionRecorder(context, group).end();
        }
        if (listener != null) {
            listener.onComplete(enabled);
        }
    }

    /**
     * Reports the pending request statistics now, then notifies the listener.
     */
    public static void dispatchWithCallback(@NonNull Context context, long startTime, @NonNull NetworkStatisticsGroup group,
                                            @Nullable VerveJob.JobCompletionListener listener) {
        if (group.isEnabled()) {
            new NetworkStatisticsReporter(context, startTime, group).run(listener);
        } else if (listener != null) {
            listener.onComplete(false);
        }
    }

    /**
     * Drops the cached reports that depend on a location provider.
     */
    public static void initialize(@NonNull Context context) {
        LocationCollector.deleteCacheFile(context);
        HeadingCollector.deleteCache(context);
    }
}
