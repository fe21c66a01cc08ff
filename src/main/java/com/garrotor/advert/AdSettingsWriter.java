/*
 * Decides when SDK background tasks run. When DeviceUtils.isTargetingLollipop holds they go to
 * JobScheduler, otherwise to AlarmManager, and when advertising is disabled they go to a single
 * in-process RepeatTask on the main thread. reschedule cancels every known id, pickNextTaskId
 * picks the task with the smallest positive interval from computeDelay, and only that one is
 * scheduled. write compares the current and new AdConfig through diffTasks and turns each change
 * kind into task ids whose stored interval is recomputed or set to 0. It also applies side effects
 * such as the log level, Moat start and SDK notification. Alarm actions take the form
 * verve_job_<id>, which parseTaskId reads back.
 */
package com.garrotor.advert;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.LocationConfig;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.location.LocationProvider;
import com.garrotor.advert.permissions.PermissionHelper;
import com.garrotor.advert.settings.LocationHandlerEditor;
import com.garrotor.advert.settings.LocationHandlerSettings;
import com.garrotor.advert.settings.PayloadManagerEditor;
import com.garrotor.advert.settings.PayloadManagerSettings;
import com.garrotor.advert.settings.StorageProvider;

/**
 * Schedules and cancels SDK background tasks
 */
public final class AdSettingsWriter {

    /**
     * Job and alarm ids for the scheduled tasks. The ad task ids must stay one contiguous range,
     * because isAdTaskId tests only its ends, AD_BATTERY_ID and AD_TASK_ID.
     */
    private static final int CONFIG_JOB_ID = 1000;
    private static final int LOCATION_JOB_ID = 1001;
    private static final int AD_BATTERY_ID = 2000;
    private static final int AD_DEVICE_ID = 2001;
    private static final int AD_SETTINGS_ID = 2002;
    private static final int AD_HEADING_ID = 2003;
    private static final int AD_PROCESSES_ID = 2004;
    private static final int AD_DEMOGRAPHICS_ID = 2005;
    private static final int AD_APPLICATION_DETAILS_ID = 2006;
    private static final int AD_INTEGRATION_DETAILS_ID = 2007;
    private static final int AD_NETWORK_STATISTICS_ID = 2008;
    private static final int AD_TASK_ID = 2009;

    /**
     * Action prefix for alarm intents. parseTaskId strips exactly this many characters, so
     * "verve_job_2003" gives 2003.
     */
    private static final String VERVE_JOB_PREFIX = "verve_job_";
    /**
     * Extras play no part in PendingIntent matching, so cancelAlarm finds an alarm by receiver
     * class, action and request code, not by this value.
     */
    private static final String EXTRA_SIGN = "sign";

    // Kinds of changes reported by diffTasks
    private static final int BATTERY_CHECKER = 0;
    /**
     * Change kinds used only as switch labels between diffTasks and write. They must stay
     * distinct from each other. The gap at 7 has no meaning.
     */
    private static final int DEVICE_CHECKER = 1;
    private static final int SETTINGS_CHECKER = 2;
    private static final int HEADING_CHECKER = 3;
    private static final int PROCESSES_CHECKER = 4;
    private static final int DEMOGRAPHICS_CHECKER = 5;
    private static final int BACKGROUND_LOCATION_CHECKER = 6;
    private static final int APPLICATION_DETAILS_CHECKER = 8;
    private static final int INTEGRATION_DETAILS_CHECKER = 9;
    private static final int NETWORK_STATISTICS_CHECKER = 10;
    private static final int LOG_CATCHER = 11;
    private static final int PAYLOAD_CHECKER = 12;
    private static final int VIEWABILITY_CHECKER = 13;
    private static final int PROXY_CHECKER = 14;
    private static final int TEMPLATE_BASE_URL_CHECKER = 15;
    private static final int PAYLOAD_RESCHEDULE_CHECKER = 16;
    private static final int GENERAL_CHECKER = 17;
    private static final int AD_LOAD_CHECKER = 18;
    private static final int CELLULAR_NETWORK_CHECKER = 19;
    private static final int CREATIVE_ERROR_CHECKER = 20;
    private static final int SUPP_DATA_ERROR_CHECKER = 21;
    private static final int FEATURES_CHECKER = 22;

    /**
     * Schedules internal task, getting data from provided config
     *
     * @param context application context
     * @param config {@link AdConfig} to use as source of task settings
     * @param taskId id of the task
     */
    private static void scheduleAdTask(@NonNull Context context, @NonNull AdConfig config, int taskId) {
        // When advertising is enabled the task goes to a platform scheduler. Otherwise no job or
        // alarm is made, and a RepeatTask is started with the computed interval as its delay.
        if (!DeviceUtils.isAdvertisingDisabled(context, config)) {
            // Uses the same backend test as scheduleDelayed, cancelTasks and cancelAll, so an id
            // is always cancelled on the backend that scheduled it.
            if (DeviceUtils.isTargetingLollipop(context)) {
                // scheduleJobForAd checks isAdvertisingDisabled again. It is false on this branch, so
                // the job is scheduled.
                LollipopJobScheduler.scheduleJobForAd(context, config, taskId);
            } else {
                // An id of -1 from pickNextTaskId is rejected inside scheduleAlarmForAd, so no
                // alarm is set when nothing is due.
                AlarmScheduler.scheduleAlarmForAd(context, config, taskId);
            }
        } else {
            // startRepeat cancels any existing repeat first, which keeps at most one in-process
            // repeat.
            startRepeat(taskId, computeDelay(context, config, taskId));
        }
    }

    /**
     * At most one in-process repeat exists. It is read and written only inside runnables handed to
     * DeviceUtils.runOnMainThread.
     */
    private static RepeatTask repeatTask;

    /**
     * cancelAll calls this too, so a full reschedule also drops the in-process repeat before a new
     * task is picked.
     */
    private static void cancelRepeat() {
        DeviceUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (repeatTask != null) {
                    repeatTask.stopRepeat();
                    repeatTask = null;
                }
            }
        });
    }

    /**
     * Runs its single task id through JobRunner each time VerveHandler calls execute. The id is
     * fixed when the object is built.
     */
    private static class RepeatTask extends VerveHandler {

        final int taskId;

        private RepeatTask(int taskId) {
            this.taskId = taskId;
        }

        @Override
        public void execute() {
            // Without an SDK context the run is skipped and nothing is reported.
            Context context = DeviceUtils.getSdkContext();
            if (context != null) {
                // The listener discards the success flag, so a failed run triggers nothing from
                // here.
                new JobRunner(context, new VerveJob.JobCompletionListener() {
                    @Override
                    public void onComplete(boolean success) {}
                }).startJob(taskId);
            }
        }
    }

    /**
     * Cancels first, then stores the new repeat in a second runnable. The old repeat is therefore
     * stopped before repeatTask is overwritten.
     */
    private static void startRepeat(final int taskId, final long delay) {
        cancelRepeat();
        DeviceUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                repeatTask = new RepeatTask(taskId);
                // The long delay is cast to int, so it must fit within Integer.MAX_VALUE
                // milliseconds.
                repeatTask.single((int) delay);
            }
        });
    }

    /**
     * Schedules internal task with explicit delay
     *
     * @param context application context
     * @param backgroundOnly if set, nothing is scheduled
     * @param taskId id of the task
     * @param delay given delay in millis
     */
    public static void scheduleDelayed(@NonNull Context context, boolean backgroundOnly, int taskId, long delay) {
        // With backgroundOnly set the call does nothing, and any job or alarm already pending for
        // the id is left as it is.
        if (!backgroundOnly) {
            if (DeviceUtils.isTargetingLollipop(context)) {
                // The JobScheduler path replaces a job with the same id. The alarm path raises
                // delays below 5000 ms to 5000.
                LollipopJobScheduler.scheduleJob(context, taskId, delay);
            } else {
                AlarmScheduler.scheduleExact(context, taskId, delay);
            }
        }
    }

    /**
     * Cancels internal SDK task
     *
     * @param context application context
     * @param id task id
     */
    public static void cancelTask(@NonNull Context context, int id) {
        cancelTasks(context, Collections.singletonList(id));
    }

    /**
     * Cancels list of internal SDK tasks
     *
     * @param context application context
     * @param ids list of task ids
     */
    public static void cancelTasks(@NonNull Context context, @NonNull List<Integer> ids) {
        // Uses the same backend test as scheduling, so the ids cancelled here are held by the
        // backend that set them.
        boolean lollipopOrAbove = DeviceUtils.isTargetingLollipop(context);
        if (lollipopOrAbove) {
            LollipopJobScheduler.cancelJobs(context, ids);
        } else {
            AlarmScheduler.cancelAlarms(context, ids);
        }
    }

    /**
     * True for AD_BATTERY_ID..AD_TASK_ID.
     */
    static boolean isAdTaskId(int taskId) {
        return taskId >= AD_BATTERY_ID && taskId <= AD_TASK_ID;
    }

    /**
     * Returns the task with the smallest positive delay, or -1 if none has one. Ad tasks that are
     * not due get delay 0 and drop out. On a tie, the earlier id in allTaskIds wins because the
     * comparison is strict. Example: location job 60000 ms and a due battery task at 30000 ms gives
     * the battery task.
     */
    private static int pickNextTaskId(@NonNull Context context, @NonNull AdConfig config) {
        // allTaskIds builds a new ArrayList on each call, so removing ids here changes no other
        // caller's list.
        List<Integer> taskIds = allTaskIds();
        // Background work counts as disallowed only when the location config forbids it and
        // BackgroundChecker reports the app in the background.
        boolean backgroundDisallowed = !config.getLocationConfig().isBackgroundAllowed() && BackgroundChecker.isInBackground();
        // Below Marshmallow, permissions are granted at install time, so no runtime check is made
        // and the permission counts as present.
        boolean locationPermissionMissing = DeviceUtils.isTargetingMarshmallow(context) ? !PermissionHelper.hasLocationPermission(context) : false;
        // The location job is left out when background work is disallowed while backgrounded, when
        // location permission is missing on runtime-permission devices, or when no network is
        // connected.
        if (backgroundDisallowed || locationPermissionMissing || !DeviceUtils.isNetworkConnected(context)) {
            removeTaskId(taskIds, LOCATION_JOB_ID);
        }
        // The config job is never chosen as the head task.
        removeTaskId(taskIds, CONFIG_JOB_ID);
        // -1 remains when no task has a positive delay. Every platform scheduling path skips id
        // -1.
        int id = -1;
        long minDelay = Long.MAX_VALUE;
        for (int task : taskIds) {
            long delay;
            if (isAdTaskId(task)) {
                // Example: with the battery group disabled the battery task gets 0 and cannot win,
                // even with an interval of 30000.
                delay = isDue(config, task) ? computeDelay(context, config, task) : 0;
            } else {
                delay = computeDelay(context, config, task);
            }
            // The check delay > 0 also drops -1 from an unknown id and any zero or negative
            // configured interval.
            if (delay > 0 && delay < minDelay) {
                id = task;
                minDelay = delay;
            }
        }
        return id;
    }

    /**
     * The order sets tie-breaking in pickNextTaskId, so the location job beats an ad task with an
     * equal delay.
     */
    static List<Integer> allTaskIds() {
        List<Integer> result = new ArrayList<>();
        result.add(CONFIG_JOB_ID);
        result.add(LOCATION_JOB_ID);
        result.add(AD_BATTERY_ID);
        result.add(AD_DEVICE_ID);
        result.add(AD_SETTINGS_ID);
        result.add(AD_HEADING_ID);
        result.add(AD_PROCESSES_ID);
        result.add(AD_DEMOGRAPHICS_ID);
        result.add(AD_APPLICATION_DETAILS_ID);
        result.add(AD_INTEGRATION_DETAILS_ID);
        result.add(AD_NETWORK_STATISTICS_ID);
        result.add(AD_TASK_ID);
        return result;
    }

    /**
     * Returns a fixed-size list from Arrays.asList, so callers cannot remove from it. Unlike
     * allTaskIds, it leaves out the config and location jobs.
     */
    public static List<Integer> adTaskIds() {
        return Arrays.asList(
                AD_BATTERY_ID,
                AD_DEVICE_ID,
                AD_SETTINGS_ID,
                AD_HEADING_ID,
                AD_PROCESSES_ID,
                AD_DEMOGRAPHICS_ID,
                AD_APPLICATION_DETAILS_ID,
                AD_INTEGRATION_DETAILS_ID,
                AD_NETWORK_STATISTICS_ID,
                AD_TASK_ID
        );
    }

    /**
     * Concludes which task is in the head of queue according to the current config
     *
     * @param context application context
     * @param config {@link AdConfig} to use in current context
     */
    static void reschedule(@NonNull Context context, @NonNull AdConfig config) {
        // Cancelling every id first, including the repeat, leaves at most the one newly picked
        // task pending.
        cancelAll(context);
        int id = pickNextTaskId(context, config);
        scheduleAdTask(context, config, id);
    }

    /**
     * Any recorded delivery failure switches to the pending interval. For example, a fail count of
     * 2 gives getPendingInterval(), while null settings or a count of 0 keep defaultDelay.
     */
    private static long resolveDelay(@Nullable PayloadManagerSettings payloadSettings, @NonNull AdConfig config, long defaultDelay) {
        return (payloadSettings != null && payloadSettings.getDeliveryFailCount() != 0) ? config.getSuppDataConfig().getPendingInterval() : defaultDelay;
    }

    /**
     * Removes by position found with indexOf. Passing the int straight to remove would call the
     * remove(int index) overload and drop the wrong element. Only the first match is removed, and
     * allTaskIds holds no duplicates.
     */
    private static void removeTaskId(List<Integer> taskIds, int toExclude) {
        int pos = taskIds.indexOf(toExclude);
        if (pos > -1) {
            taskIds.remove(pos);
        }
    }

    /**
     * Cancels all known to SDK task ids
     *
     * @param context application context
     */
    public static void cancelAll(@NonNull Context context) {
        // Cancels on the current backend only, then clears the in-process repeat.
        List<Integer> ids = allTaskIds();
        if (DeviceUtils.isTargetingLollipop(context)) {
            LollipopJobScheduler.cancelJobs(context, ids);
        } else {
            AlarmScheduler.cancelAlarms(context, ids);
        }
        cancelRepeat();
    }

    /**
     * JobScheduler backend. Each task id doubles as the job id for VerveSupportJobService.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static class LollipopJobScheduler {

        private static void scheduleJob(@NonNull Context context, int id, long delay) {
            if (id != -1) {
                // The job persists across reboot only when RECEIVE_BOOT_COMPLETED is held, because
                // JobInfo.Builder.setPersisted requires that permission.
                boolean canReboot = PermissionHelper.hasPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED);
                // Minimum latency and override deadline are both set to delay. The job therefore
                // runs about delay ms later, whether or not the network constraint is met by then.
                JobInfo job = new JobInfo.Builder(id, new ComponentName(context, VerveSupportJobService.class))
                        .setOverrideDeadline(delay)
                        .setMinimumLatency(delay)
                        .setPersisted(canReboot).setRequiresDeviceIdle(false)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .build();
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    // Any pending job with this id is cancelled before the new one is scheduled,
                    // so one job per id remains.
                    jobScheduler.cancel(id);
                    jobScheduler.schedule(job);
                }
            }
        }

        private static void scheduleJobForAd(@NonNull Context context, AdConfig config, int id) {
            // Checks the advertising state again at scheduling time. If it is disabled,
            // scheduleDelayed does nothing.
            boolean bgOnly = DeviceUtils.isAdvertisingDisabled(context, config);
            scheduleDelayed(context, bgOnly, id, computeDelay(context, config, id));
        }

        /**
         * Cancels specified list of internal SDK tasks
         *
         * @param context application context
         * @param ids list of tasks ids
         */
        private static void cancelJobs(@NonNull Context context, @NonNull List<Integer> ids) {
            // An empty list or a missing JobScheduler service returns without cancelling anything.
            if (!ids.isEmpty()) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    for (Integer id : ids) {
                        jobScheduler.cancel(id);
                    }
                }
            }
        }
    }

    /**
     * AlarmManager backend. Each task id serves as the PendingIntent request code and as the
     * suffix of the intent action.
     */
    private static class AlarmScheduler {

        private static void scheduleExact(@NonNull Context context, int id, long delay) {
            if (id != -1) {
                setAlarm(context, id, delay);
            }
        }

        private static boolean setAlarm(Context context, int id, long delay) {
            // Delays below 5000 ms are raised to 5000. For example, 1200 becomes 5000, and so do 0
            // and -1.
            if (delay < 5000) {
                delay = 5000;
            }
            // Returns true only when a PendingIntent was created and the alarm was set. Any
            // exception yields false, and callers in this class ignore the result.
            boolean complete = false;
            PendingIntent pi = null;
            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    Intent alarmIntent = new Intent(context, VerveSupportReceiver.class);
                    alarmIntent.setAction(VERVE_JOB_PREFIX + id);
                    alarmIntent.putExtra(EXTRA_SIGN, AdSettingsWriter.class.getCanonicalName());
                    // Clears the previous alarm for this id first, so only one alarm per id stays
                    // pending.
                    cancelAlarm(context, id);
                    pi = PendingIntent.getBroadcast(context, id, alarmIntent, 0);
                    // The elapsed-realtime clock counts time spent asleep and ignores wall-clock
                    // changes. The WAKEUP type wakes the device when the alarm fires.
                    long elapsedMillis = SystemClock.elapsedRealtime() + delay;
                    // From KitKat on, set may be batched and delivered late, so setExact is used
                    // to fire at the computed time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedMillis, pi);
                    } else {
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedMillis, pi);
                    }
                }
                if (pi != null) {
                    complete = true;
                }
            } catch (Exception e) {
            }
            return complete;
        }

        private static void scheduleAlarmForAd(@NonNull Context context, AdConfig config, int id) {
            if (id != -1) {
                setAlarm(context, id, computeDelay(context, config, id));
            }
        }

        /**
         * Cancels specified list of internal SDK tasks
         *
         * @param context application context
         * @param ids list of tasks ids
         */
        private static void cancelAlarms(@NonNull Context context, @NonNull List<Integer> ids) {
            if (!ids.isEmpty()) {
                for (Integer id : ids) {
                    cancelAlarm(context, id);
                }
            }
        }

        /**
         * Cancels specified task Id
         *
         * @param context application context
         * @param id task Id
         */
        private static void cancelAlarm(@NonNull Context context, int id) {
            // Builds a PendingIntent matching the one from setAlarm, with the same receiver,
            // action and request code, and cancels alarms set with it. Exceptions are swallowed.
            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    Intent intent = new Intent(context, VerveSupportReceiver.class);
                    intent.setAction(VERVE_JOB_PREFIX + id);
                    intent.putExtra(EXTRA_SIGN, AdSettingsWriter.class.getCanonicalName());
                    PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, 0);
                    alarmManager.cancel(pi);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the interval in millis for the given task, or -1 for an unknown task id
     */
    static long computeDelay(@NonNull Context context, @NonNull AdConfig config, int id) {
        // Stays -1 for any id the switch does not list, including -1 itself.
        long interval = -1;
        switch (id) {
            case CONFIG_JOB_ID:
                interval = config.getRefreshConfig().getInterval();
                break;
            // The location job uses the larger of the stored payload interval and the location
            // interval for the current state. Example: stored 120000 with a foreground interval of
            // 60000 gives 120000. A missing store gives -1, so the location interval wins.
            case LOCATION_JOB_ID:
                PayloadManagerSettings sets = null;
                StorageProvider storageProvider = VerveAdSDK.al33zq(context);
                if (storageProvider != null) sets = storageProvider.getPayloadManagerSettings(context);
                long payloadInterval = sets != null ? sets.getTaskInterval(LOCATION_JOB_ID) : -1;
                boolean isBackground = BackgroundChecker.isInBackground();
                float batteryLow = config.getBatteryConfig().getLowBatteryThreshold();
                float battery = (float) DeviceUtils.getBatteryLevel(context);
                // Low battery means the level is strictly below the threshold. For example, a
                // threshold of 15 and a level of 15 count as not low.
                boolean isLowBattery = batteryLow > battery;
                LocationConfig locationConfig = config.getLocationConfig();
                // One of four intervals is chosen by state. For example, background with low
                // battery picks getBackgroundLowBatteryInterval().
                long delay = isBackground
                        ? (isLowBattery ? locationConfig.getBackgroundLowBatteryInterval() : locationConfig.getBackgroundInterval())
                        : (isLowBattery ? locationConfig.getForegroundLowBatteryInterval() : locationConfig.getForegroundInterval());
                interval = payloadInterval > delay ? payloadInterval : delay;
                break;
            case AD_BATTERY_ID:
                interval = config.getBatteryConfig().getInterval();
                break;
            case AD_DEVICE_ID:
                interval = config.getDeviceConfig().getInterval();
                break;
            case AD_SETTINGS_ID:
                interval = config.getSettingsConfig().getInterval();
                break;
            case AD_HEADING_ID:
                interval = config.getHeadingConfig().getInterval();
                break;
            case AD_PROCESSES_ID:
                interval = config.getProcessesConfig().getInterval();
                break;
            case AD_DEMOGRAPHICS_ID:
                interval = config.getDemographicsConfig().getInterval();
                break;
            case AD_APPLICATION_DETAILS_ID:
                interval = config.getApplicationDetailsConfig().getInterval();
                break;
            case AD_INTEGRATION_DETAILS_ID:
                interval = config.getIntegrationDetailsConfig().getInterval();
                break;
            case AD_NETWORK_STATISTICS_ID:
                interval = config.getNetworkStatisticsConfig().getInterval();
                break;
            case AD_TASK_ID:
                PayloadManagerSettings payloadManagerSettings = null;
                StorageProvider provider = VerveAdSDK.al33zq(context);
                if (provider != null) payloadManagerSettings = provider.getPayloadManagerSettings(context);
                // Starts from the default interval. resolveDelay then swaps in the pending
                // interval after delivery failures.
                interval = config.getSuppDataConfig().getDefaultInterval();
                interval = resolveDelay(payloadManagerSettings, config, interval);
                break;
        }
        return interval;
    }

    /**
     * Tells if given config contains tasks that should run
     *
     * @param config {@link AdConfig} to use as source
     * @param id task ID
     * @return true if the task is enabled and has a positive interval
     */
    static boolean isDue(@NonNull AdConfig config, @IntRange(from = AD_BATTERY_ID, to = AD_TASK_ID) int id) {
        // Each supplementary group needs its group flag and a positive interval. For example, the
        // device group enabled with interval 0 gives false.
        switch (id) {
            case AD_BATTERY_ID: return config.getSuppDataConfig().batteryGroup.isEnabled() && config.getBatteryConfig().getInterval() > 0;
            case AD_DEVICE_ID: return config.getSuppDataConfig().deviceGroup.isEnabled() && config.getDeviceConfig().getInterval() > 0;
            case AD_SETTINGS_ID: return config.getSuppDataConfig().settingsGroup.isEnabled() && config.getSettingsConfig().getInterval() > 0;
            case AD_HEADING_ID: return config.getSuppDataConfig().headingGroup.isEnabled() && config.getHeadingConfig().getInterval() > 0;
            case AD_PROCESSES_ID: return config.getSuppDataConfig().processesGroup.isEnabled() && config.getProcessesConfig().getInterval() > 0;
            case AD_DEMOGRAPHICS_ID: return config.getSuppDataConfig().demographicsGroup.isEnabled() && config.getDemographicsConfig().getInterval() > 0;
            case AD_APPLICATION_DETAILS_ID: return config.getSuppDataConfig().applicationDetailsGroup.isEnabled() && config.getApplicationDetailsConfig().getInterval() > 0;
            case AD_INTEGRATION_DETAILS_ID: return config.getSuppDataConfig().integrationDetailsGroup.isEnabled() && config.getIntegrationDetailsConfig().getInterval() > 0;
            case AD_NETWORK_STATISTICS_ID: return config.getSuppDataConfig().networkStatisticsGroup.isEnabled() && config.getNetworkStatisticsConfig().getInterval() > 0;
            // The ad task needs only the supp data section to be enabled. Its interval is not
            // checked here.
            case AD_TASK_ID: return config.getSuppDataConfig().isEnabled();
            // Ids outside the ad range, such as the location and config jobs, are never due.
            default: return false;
        }
    }

    /**
     * Analyzes input configs and returns list of changed entities
     *
     * @param now current {@link AdConfig}
     * @param update new {@link AdConfig}
     * @return list of changed entities
     */
    private static List<Integer> diffTasks(@NonNull AdConfig now, @NonNull AdConfig update) {
        // The result order follows the checks below, and write handles the entries in that
        // order. Each kind is added at most once.
        List<Integer> result = new ArrayList<>();
        // Interval fields are primitives compared with !=. The sections further down compare with
        // equals, so their equals implementations decide what counts as a change.
        if (now.getBatteryConfig().getInterval() != update.getBatteryConfig().getInterval()) result.add(BATTERY_CHECKER);
        if (now.getDeviceConfig().getInterval() != update.getDeviceConfig().getInterval()) result.add(DEVICE_CHECKER);
        if (now.getSettingsConfig().getInterval() != update.getSettingsConfig().getInterval()) result.add(SETTINGS_CHECKER);
        if (now.getHeadingConfig().getInterval() != update.getHeadingConfig().getInterval()) result.add(HEADING_CHECKER);
        if (now.getProcessesConfig().getInterval() != update.getProcessesConfig().getInterval()) result.add(PROCESSES_CHECKER);
        if (now.getDemographicsConfig().getInterval() != update.getDemographicsConfig().getInterval()) result.add(DEMOGRAPHICS_CHECKER);
        // Both the location section and the low-battery threshold feed the location job delay in
        // computeDelay, so a change in either re-times the location job.
        if (!now.getLocationConfig().equals(update.getLocationConfig()) || now.getBatteryConfig().getLowBatteryThreshold() != update.getBatteryConfig().getLowBatteryThreshold())
            result.add(BACKGROUND_LOCATION_CHECKER);
        // Calls equals on now.getLog(), so the current config must carry a non-null log section.
        // write still checks update.getLog() for null.
        if (!now.getLog().equals(update.getLog())) result.add(LOG_CATCHER);
        if (!now.getSuppDataConfig().equals(update.getSuppDataConfig())) result.add(PAYLOAD_CHECKER);
        if (!now.getViewabilityConfig().equals(update.getViewabilityConfig())) result.add(VIEWABILITY_CHECKER);
        if (!now.getProxyConfig().equals(update.getProxyConfig())) result.add(PROXY_CHECKER);
        if (!now.getTemplateBaseUrlConfig().equals(update.getTemplateBaseUrlConfig())) result.add(TEMPLATE_BASE_URL_CHECKER);
        // Only a change to the default interval or the enabled flag re-times the payload task.
        if (now.getSuppDataConfig().getDefaultInterval() != update.getSuppDataConfig().getDefaultInterval()
                || now.getSuppDataConfig().isEnabled() != update.getSuppDataConfig().isEnabled())
            result.add(PAYLOAD_RESCHEDULE_CHECKER);
        if (now.getApplicationDetailsConfig().getInterval() != update.getApplicationDetailsConfig().getInterval())
            result.add(APPLICATION_DETAILS_CHECKER);
        // A mode change reaches notifySdk, which receives both configs.
        if (now.getGeneralConfig().getMode() != update.getGeneralConfig().getMode())
            result.add(GENERAL_CHECKER);
        if (now.getIntegrationDetailsConfig().getInterval() != update.getIntegrationDetailsConfig().getInterval())
            result.add(INTEGRATION_DETAILS_CHECKER);
        if (now.getNetworkStatisticsConfig().getInterval() != update.getNetworkStatisticsConfig().getInterval())
            result.add(NETWORK_STATISTICS_CHECKER);
        if (!now.getVastRequestConfig().equals(update.getVastRequestConfig()) || !now.getVastParsingConfig().equals(update.getVastParsingConfig())
                || !now.getVideoPlayerConfig().equals(update.getVideoPlayerConfig()) || !now.getVideoWifiConfig().equals(update.getVideoWifiConfig())
                || !now.getVideoCellularConfig().equals(update.getVideoCellularConfig()))
            result.add(AD_LOAD_CHECKER);
        if (!now.getCreativeErrorConfig().equals(update.getCreativeErrorConfig()))
            result.add(CREATIVE_ERROR_CHECKER);
        if (!now.getSuppDataErrorConfig().equals(update.getSuppDataErrorConfig()))
            result.add(SUPP_DATA_ERROR_CHECKER);
        if (!now.getCellularNetworkConfig().equals(update.getCellularNetworkConfig()))
            result.add(CELLULAR_NETWORK_CHECKER);
        if (!now.getFeaturesConfig().equals(update.getFeaturesConfig()))
            result.add(FEATURES_CHECKER);
        return result;
    }

    /**
     * Applies the differences between two configs: stores new task intervals and updates related SDK state
     *
     * @param context application context
     * @param now current {@link AdConfig}
     * @param update new {@link AdConfig}
     */
    @WorkerThread
    public static void write(@Nullable Context context, @NonNull AdConfig now, @NonNull AdConfig update) {
        // Each change kind puts a task id either into markedIds, to store a freshly computed
        // interval, or into skippableIds, to store 0. Other kinds act at once.
        List<Integer> taskIds = diffTasks(now, update);
        List<Integer> markedIds = new ArrayList<>();
        List<Integer> skippableIds = new ArrayList<>();
        for (int id : taskIds) {
            switch (id) {
                case BATTERY_CHECKER:
                    // Example: a new battery interval of 60000 with the battery group enabled
                    // marks AD_BATTERY_ID. Interval 0 or a disabled group stores 0 instead.
                    if (isDue(update, AD_BATTERY_ID)) markedIds.add(AD_BATTERY_ID);
                    else skippableIds.add(AD_BATTERY_ID);
                    break;
                case DEVICE_CHECKER:
                    if (isDue(update, AD_DEVICE_ID)) markedIds.add(AD_DEVICE_ID);
                    else skippableIds.add(AD_DEVICE_ID);
                    break;
                case SETTINGS_CHECKER:
                    if (isDue(update, AD_SETTINGS_ID)) markedIds.add(AD_SETTINGS_ID);
                    else skippableIds.add(AD_SETTINGS_ID);
                    break;
                case HEADING_CHECKER:
                    if (isDue(update, AD_HEADING_ID)) markedIds.add(AD_HEADING_ID);
                    else skippableIds.add(AD_HEADING_ID);
                    break;
                case PROCESSES_CHECKER:
                    if (isDue(update, AD_PROCESSES_ID)) markedIds.add(AD_PROCESSES_ID);
                    else skippableIds.add(AD_PROCESSES_ID);
                    break;
                case DEMOGRAPHICS_CHECKER:
                    if (isDue(update, AD_DEMOGRAPHICS_ID)) markedIds.add(AD_DEMOGRAPHICS_ID);
                    else skippableIds.add(AD_DEMOGRAPHICS_ID);
                    break;
                case BACKGROUND_LOCATION_CHECKER:
                    // The location job is always marked; storing it also resets the location handler
                    // state.
                    markedIds.add(LOCATION_JOB_ID);
                    break;
                case APPLICATION_DETAILS_CHECKER:
                    if (isDue(update, AD_APPLICATION_DETAILS_ID)) markedIds.add(AD_APPLICATION_DETAILS_ID);
                    else skippableIds.add(AD_APPLICATION_DETAILS_ID);
                    break;
                case PAYLOAD_RESCHEDULE_CHECKER:
                    // The four branches reduce to the new enabled flag. Enabled marks AD_TASK_ID
                    // and disabled stores 0. For example, enabled both times with a new default
                    // interval marks it.
                    boolean isDueNow = now.getSuppDataConfig().isEnabled();
                    boolean isDueNext = update.getSuppDataConfig().isEnabled();
                    if (isDueNow && !isDueNext) skippableIds.add(AD_TASK_ID);
                    else if (!isDueNow && isDueNext) markedIds.add(AD_TASK_ID);
                    else if (isDueNow) markedIds.add(AD_TASK_ID);
                    else skippableIds.add(AD_TASK_ID);
                    break;
                case INTEGRATION_DETAILS_CHECKER:
                    if (isDue(update, AD_INTEGRATION_DETAILS_ID)) markedIds.add(AD_INTEGRATION_DETAILS_ID);
                    else skippableIds.add(AD_INTEGRATION_DETAILS_ID);
                    break;
                case NETWORK_STATISTICS_CHECKER:
                    if (isDue(update, AD_NETWORK_STATISTICS_ID)) markedIds.add(AD_NETWORK_STATISTICS_ID);
                    else skippableIds.add(AD_NETWORK_STATISTICS_ID);
                    break;
                case GENERAL_CHECKER:
                    // The new config is passed first. Any exception, including one from an
                    // uninitialized SDK, is swallowed inside notifySdk.
                    notifySdk(update, now);
                    break;
                case LOG_CATCHER:
                    if (update.getLog() != null) {
                        int level = update.getLog().getLevel();
                        // Levels below 2 are ignored. A failure in instance() is logged as the SDK
                        // not being initialized.
                        if (level >= 2) {
                            try {
                                VerveAdSDK.instance().setDefaultLogLevel(level);
                            } catch (Exception e) {
                                AdLog.logWarning("Cannot set log level: AdSdk is not initialized! ");
                            }
                        }
                    }
                    break;
                case VIEWABILITY_CHECKER:
                    // Moat is started only when it switches from off to on. Turning it off does
                    // nothing here, and any Throwable from starting it is dropped.
                    if (!now.getViewabilityConfig().isMoatEnabled() && update.getViewabilityConfig().isMoatEnabled()) {
                        // Uses the SDK's own context rather than the context parameter, which may
                        // be null.
                        Context newContext = VerveAdSDK.getContext();
                        if (newContext != null) {
                            try {
                                AdSdkController.initMoat((Application) newContext.getApplicationContext(), update.getViewabilityConfig());
                            } catch (Throwable ignored) {}
                        }
                    }
                    break;
            }
        }
        // With a null context the side effects above still run, but no interval is stored.
        if (context != null) {
            StorageProvider serviceLocator = VerveAdSDK.al33zq(context);
            if (serviceLocator != null) {
                PayloadManagerSettings settings = serviceLocator.getPayloadManagerSettings(context);
                if (settings != null) {
                    PayloadManagerEditor editor = null;
                    // The editor is created lazily, so nothing is written when both lists are
                    // empty.
                    for (int id : skippableIds) {
                        if (editor == null) editor = settings.edit(context);
                        editor.setTaskInterval(id, 0);
                    }
                    for (int id : markedIds) {
                        if (editor == null) editor = settings.edit(context);
                        // For the location job, computeDelay already takes the larger of the
                        // stored value and the new location interval. The value stored here is
                        // therefore never below a stored one it replaces.
                        editor.setTaskInterval(id, computeDelay(context, update, id));
                        // Storing a new location job interval also resets the location handler.
                        if (id == LOCATION_JOB_ID) {
                            resetLocationHandler(context, serviceLocator);
                        }
                    }
                    if (editor != null) {
                        // A single apply commits every zeroed and recomputed interval together
                        // after both loops.
                        editor.apply();
                    }
                }
            }
        }
    }

    /**
     * This method updates location task state
     *
     * @param context application context
     */
    @WorkerThread
    private static void resetLocationHandler(@NonNull Context context, @NonNull StorageProvider storageProvider) {
        // Clears the attempt count. If a location run is marked active, it also stops
        // LocationProvider and marks the run inactive, all in one apply.
        LocationHandlerSettings settings = storageProvider.getLocationHandlerSettings(context);
        if (settings != null) {
            LocationHandlerEditor editor = settings.edit(context);
            editor.setAttempts(0);
            // isActive is read from the settings object before apply, so it reflects the stored
            // state from before this edit.
            if (settings.isActive()) {
                LocationProvider.stop(context, storageProvider);
                editor.setActive(false);
            }
            editor.apply();
        }
    }

    /**
     * Parses incoming string into digital id of task
     *
     * @param job string representation of task (taskName)
     * @return id of task
     */
    public static int parseTaskId(@Nullable String job) {
        // Drops as many leading characters as the prefix has, without comparing them.
        // "verve_job_1001" gives 1001, while a string shorter than the prefix or with a
        // non-numeric tail returns -1 through the caught exception. Null or empty input also gives
        // -1.
        if (!TextUtils.isEmpty(job)) {
            try {
                return Integer.parseInt(job.substring(VERVE_JOB_PREFIX.length()));
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    @WorkerThread
    private static synchronized void notifySdk(AdConfig newConfig, AdConfig oldConfig) {
        try {
            VerveAdSDK.instance().onConfigChanged(newConfig, oldConfig);
        } catch (Exception ignored) {
        }
    }
}
