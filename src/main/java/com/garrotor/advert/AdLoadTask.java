package com.garrotor.advert;

import android.content.Context;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.collect.AdIdInfo;
import com.garrotor.advert.collect.ReportFactory;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.settings.PayloadManagerEditor;
import com.garrotor.advert.settings.PayloadManagerSettings;
import com.garrotor.advert.settings.StorageProvider;

import java.util.LinkedList;
import java.util.List;

/**
 * Runs one load pass on its own message loop. It builds a queue of ad types and fetches device
 * info once, then loads the types one at a time. Each result is posted back to the loop before the
 * next type starts.
 */
class AdLoadTask extends MessageLoopBase {
    private int adType;

    private Context context;

    private VerveJob.JobCompletionListener listener;

    private long lastTimestamp;

    /** settings of task for its execution */
    private AdConfig config;

    /** time-stamp storage */
    private PayloadManagerSettings timestampStore;

    private AdTypeFactory adTypeFactory;

    private volatile boolean fromCache;

    private volatile boolean succeeded;

    /**
     * The job now loading. Its task holds the job only weakly, so this keeps it until it reports.
     */
    private JobHolder<?, ?, ?, ?> runningJob;

    /**
     * Fields are set only when the loop handler exists. Otherwise they stay null and postLoad
     * returns false.
     */
    AdLoadTask(Context context, VerveJob.JobCompletionListener listener, int adType) {
        if (isReady()) {
            this.context = context;
            this.listener = listener;
            this.adType = adType;

            config = VerveAdSDK.or8sd(context);
            adTypeFactory = new AdTypeFactory();
            StorageProvider sp = VerveAdSDK.al33zq(context);
            if (sp != null) {
                timestampStore = sp.getPayloadManagerSettings(context);
            }
            lastTimestamp = VerveAdSDK.loadLastTimestamp(context);
        }
    }

    /**
     * Rereads the config only for type 1000 (see reloadConfig), then reschedules with whatever
     * config is current.
     */
    private void refreshConfig() {
        reloadConfig(adType);
        AdSettingsWriter.reschedule(context, config);
    }

    @WorkerThread
    private boolean handleMissingLocationProvider() {
        if (!DeviceUtils.hasUsableLocationProvider(context)) {
            ReportFactory.initialize(context);
            return true;
        }
        return false;
    }

    /**
     * When the supp data section is disabled, scheduling falls back to the default config.
     */
    private void updateStatus() {
        if (!config.getSuppDataConfig().isEnabled()) {
            AdSettingsWriter.reschedule(context, new ConfigLoader2().loadDefaultConfig());
        }
    }

    /**
     * Drops context and listener after release, so the finished task holds neither.
     */
    private void releaseAll() {
        release();
        context = null;
        listener = null;
    }

    /**
     * Scheduling runs before the listener hears the outcome. The listener is cleared afterwards,
     * so a later call does not notify it again.
     */
    private void complete() {
        refreshConfig();
        if (listener != null) {
            listener.onComplete(succeeded);
        }
        releaseAll();
    }

    /**
     * Requests loading of the task's own ad type in background thread.
     *
     * @return true if request has been posted, false otherwise
     */
    public boolean requestLoad() {
        return postLoad(true);
    }

    /**
     * Requests loading of all due ad types in background thread.
     *
     * @return true if request has been posted, false otherwise
     */
    public boolean requestRetry() {
        return postLoad(false);
    }

    /**
     * what 1 loads only this task's own type, and what 2 rebuilds the queue from all due types.
     * Both run on the loop thread through dispatchMessage.
     */
    private boolean postLoad(boolean first) {
        if (handler != null) {
            int what = (first ? 1 : 2);
            handler.sendEmptyMessage(what);
            return true;
        }
        return false;
    }

    @WorkerThread
    private void loadAds(boolean first) {
        updateStatus();

        if (!VerveAdSDK.isOn(context)) {
            complete();
        } else {
            // True when no usable location provider exists, in which case buildQueue leaves out
            // type 1001.
            boolean noLocationProvider = handleMissingLocationProvider();
            // A first load queues only this task's own type, whatever its timer says. A retry
            // queues only the types that are due.
            final LinkedList<Integer> queue = first ? new LinkedList<Integer>() : buildQueue(noLocationProvider);
            if (first) {
                queue.add(adType);
            }

            if (queue.isEmpty()) {
                complete();
            } else {
                DeviceInfoFetcher fetcher = new DeviceInfoFetcher();
                fetcher.fetchAdInfo(context, this, new DeviceInfoFetcher.AdInfoCallback() {
                    @Override
                    public void onResult(AdIdInfo info) {
                        // Kept for recordResult, which marks successful background types when
                        // latEnabled was set.
                        fromCache = info.latEnabled;
                        deliverResult(info, queue);
                    }
                });
            }
        }
    }

    /**
     * Posts what 3 so the next queue entry loads on the loop thread. Nothing is posted if the
     * handler is gone.
     */
    private void deliverResult(AdIdInfo result, LinkedList<Integer> queue) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 3;
            message.obj = new PendingResult(result, queue);
            handler.sendMessage(message);
        }
    }

    boolean isReady() {
        return handler != null;
    }

    /**
     * Type 1000 is due only when it is this task's own type. A missing next time is not due: it
     * gets scheduled one interval out and false is returned. Any other type is due once the
     * current time passes its stored next time.
     */
    @WorkerThread
    private boolean isExpired(int adType) {
        boolean result = true;
        if (adType == 1000) {
            result = this.adType == 1000;
        } else {
            /* making sure time stamps for background jobs exist */
            if (AdSettingsWriter.isAdTaskId(adType) && timestampStore.getLastEventTime(adType) == -1) {
                return true;
            }

            // Stays 0 without a store, so the time comparison below reports the type as due.
            long next = 0;
            if (timestampStore != null) {
                next = timestampStore.getNextEventTime(adType);
            }
            if (next == -1) {
                long interval = AdSettingsWriter.computeDelay(context, config, adType);
                timestampStore.edit(context).scheduleNextEvent(adType, interval).apply();
                result = false;
            } else {
                result = System.currentTimeMillis() > next;
            }
        }
        return result;
    }

    private void reloadConfig(int adType) {
        if (adType == 1000) {
            config = VerveAdSDK.or8sd(context);
        }
    }

    /**
     * Carries device info and the remaining queue inside a Message. The queue is copied, so later
     * changes to the caller's list don't reach the loop thread.
     */
    private static class PendingResult {
        private AdIdInfo result;
        private LinkedList<Integer> ads;

        PendingResult(AdIdInfo result, LinkedList<Integer> ads) {
            this.result = result.copy();
            this.ads = new LinkedList<Integer>(ads);
        }
    }

    /**
     * arg1 holds the finished type and arg2 is 1 on success. Only this task's own type sets the
     * outcome given to the listener.
     */
    @WorkerThread
    private void handleResult(Message message) {
        PendingResult r = (PendingResult)message.obj;
        int adType = message.arg1;
        boolean result = message.arg2 > 0;
        if (this.adType == adType) {
            succeeded = result;
        }

        reloadConfig(adType);

        // save ad request's time stamps and results
        recordResult(adType, result);

        // Moves on to the rest of the queue once the result is stored.
        deliverResult(r.result, r.ads);
    }

    /**
     * Collects due types. 1001 is added only when a background check is unavailable or not
     * required and a real location provider exists. Disabled background types are skipped, and the
     * task's own type is moved to the head.
     */
    @WorkerThread
    private LinkedList<Integer> buildQueue(boolean noLocationProvider){
        LinkedList<Integer> result = new LinkedList<Integer>();

        for (Integer job : AdSettingsWriter.allTaskIds()) {
            if (!isExpired(job)) {
                // if timer not fired don't load
                continue;
            }
            if (1001 == job) {
                boolean receiverNotRequired = config.getLocationConfig().isReceiverNotRequired();
                boolean backgroundCheckSkipped = !BackgroundChecker.isAvailable() || receiverNotRequired;
                if (backgroundCheckSkipped && !noLocationProvider) {
                    result.add(job);
                }
                continue;
            }
            if (AdSettingsWriter.isAdTaskId(job)) {
                // check if ad type is enabled
                if (!AdSettingsWriter.isDue(config, job)) {
                    continue;
                }
            }
            result.add(job);
        }

        if (result.contains(adType)) {
            // move current ad type into the queue head
            if (removeIfPresent(result, adType)) {
                result.addFirst(adType);
            }
        }
        // With a non-zero last timestamp, 2009 is not loaded in this pass; it is flagged for
        // background delivery and rescheduled one interval out. With a zero timestamp it is moved
        // to the tail.
        if (result.contains(2009)) {
            boolean removed = removeIfPresent(result, 2009);
            if (lastTimestamp != 0) {
                long interval = config.getSuppDataConfig().getDefaultInterval();
                timestampStore.edit(context).setDeliverInBackground(true).
                        scheduleNextEvent(2009, interval).
                        apply();
            } else if (removed) {
                result.addLast(2009);
            }
        }

        return result;
    }

    @WorkerThread
    private boolean removeIfPresent(@NonNull List<Integer> list, int adType) {
        int index = list.indexOf(adType);
        if (index > -1) {
            list.remove(index);
            return true;
        }
        return false;
    }

    /**
     * An empty queue ends the pass. A type that cannot start is skipped by posting the remaining
     * queue.
     */
    @WorkerThread
    private void loadNext(AdIdInfo info, LinkedList<Integer> queue) {
        Integer adType = queue.pollFirst();
        if (adType == null) {
            complete();
        } else {
            if (!tryLoad(info, queue, adType)) {
                deliverResult(info, queue);
            }
        }
    }

    @Override
    @WorkerThread
    protected void dispatchMessage(Message message) {
        int type = message.what;
        if (type == 1) {
            loadAds(true);
        } else if (type == 2) {
            loadAds(false);
        } else if (type == 3) {
            PendingResult result = (PendingResult)message.obj;
            loadNext(result.result, result.ads);
        } else if (type == 4) {
            handleResult(message);
        }
    }

    /**
     * Returns false when no holder exists for the type. Otherwise the RetryCallback reports the
     * outcome back through the loop.
     */
    @WorkerThread
    private boolean tryLoad(AdIdInfo info, LinkedList<Integer> queue, int adType) {
        boolean loading = false;
        JobHolder<?, ?, ?, ?> holder = adTypeFactory.forType(adType);
        if (holder != null) {
            runningJob = holder;
            loading = holder.startJob(context, config, info, lastTimestamp, new RetryCallback(this, info, queue, adType));
        }
        return loading;
    }

    /**
     * Storing advert request's time-stamps and results.
     *
     * @param adType ad type
     * @param sent was advert sent or failed
     */
    @WorkerThread
    private void recordResult(int adType, boolean sent) {
        // Types 1000 and 1001 get no timestamps. setLat applies only to successful background
        // types other than 2009 whose device info had latEnabled.
        if (timestampStore != null) {
            long current = System.currentTimeMillis();
            long interval = AdSettingsWriter.computeDelay(context, config, adType);
            if (adType == 2009) {
                timestampStore.edit(context).setDeliverInBackground(false).apply();
            }
            boolean timerEvent = !(adType == 1001 || adType == 1000);
            if (timerEvent) {
                PayloadManagerEditor editor = timestampStore.edit(context);
                editor.setLastEventTime(adType, current)
                      .setNextEventTime(adType, current, interval);
                if (sent && adType != 2009 && AdSettingsWriter.isAdTaskId(adType) && fromCache) {
                    editor.setLat(adType);
                }
                editor.apply();
            }
        }
    }

    /**
     * Posts what 4 with the finished type and outcome. handleResult stores them and continues the
     * queue.
     */
    private void sendResultMessage(AdIdInfo result, LinkedList<Integer> queue, int adType, boolean ok) {
        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = new PendingResult(result, queue);
        message.arg1 = adType;
        message.arg2 = ok ? 1 : 0;
        handler.sendMessage(message);
    }

    /**
     * Passes the result of a finished job back to the task, which then continues with the
     * remaining ad types in the queue
     */
    private static class RetryCallback implements VerveJob.JobCompletionListener {
        private int adType;
        private LinkedList<Integer> queue;
        private AdIdInfo result;
        private AdLoadTask owner;

        RetryCallback(AdLoadTask owner, AdIdInfo result, LinkedList<Integer> queue, int adType) {
            this.owner = owner;
            this.result = result;
            this.queue = queue;
            this.adType = adType;
        }

        @Override
        public void onComplete(boolean success) {
            // The owner is cleared after the first call, so a repeated completion posts only one
            // result.
            if (owner != null) {
                owner.sendResultMessage(result, queue, adType, success);
                owner = null;
            }
        }
    }
}
