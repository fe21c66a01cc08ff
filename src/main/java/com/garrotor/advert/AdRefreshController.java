/*
 * Keeps a SessionRecorder only while the server config's sessions group is enabled, and drives
 * background work through messages on the inherited handler. onPrepare creates the recorder and
 * ends it at once. onTimestampReceived and onRefreshRequested create it when needed or drive the
 * one already held, and onStop releases it. onEnabled schedules message 6 and onDestroy posts
 * message 5; dispatchMessage handles both. Connectivity changes start JobRunner jobs, and the
 * inherited loading flag keeps a second connected-path job from starting while it is set.
 */
package com.garrotor.advert;

import android.app.Application;
import android.os.Message;

import androidx.annotation.WorkerThread;

import com.garrotor.advert.collect.ReportFactory;
import com.garrotor.advert.collect.SessionRecorder;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.AdServerConfig;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.settings.StorageProvider;

/**
 * A controller class, used to start and stop refreshing.
 */

public final class AdRefreshController extends AdSdkController {
    /**
     * Set from the storage provider in onEnabled and cleared when message 6 is handled while
     * active. scheduleBackgroundDelivery posts nothing while it is false, so after message 6 no
     * further delivery is scheduled until onEnabled reads true again.
     */
    private volatile boolean adsEnabled;
    /**
     * Null until onPrepare finds the sessions group active, and set back to null by onStop. Every
     * user checks for null or creates it first.
     */
    private SessionRecorder refresher;

    AdRefreshController(Application application) {
        super(application);
    }

    /**
     * Runs from dispatchMessage when message 5 arrives. It hands the stored last timestamp and the
     * current settings to ReportFactory.dispatchEntry and ignores the completion result.
     */
    @WorkerThread
    private void dispatchStoredEntry() {
        ReportFactory.dispatchEntry(application, VerveAdSDK.loadLastTimestamp(application), loadSettings(application), new VerveJob.JobCompletionListener() {
            @Override
            public void onComplete(boolean success) {
                // Do nothing
            }
        });
    }

    /**
     * Posts message 6 only when both the server flag and adsEnabled are true and a handler exists;
     * otherwise nothing is scheduled. The delay comes from getBackgroundDelay, cast to int.
     */
    @WorkerThread
    private void scheduleBackgroundDelivery() {
        AdConfig adConfig = loadSettings(application);
        AdServerConfig serverConfig = adConfig.getSuppDataConfig();
        if (serverConfig.isEnabled() && adsEnabled) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(
                        6, (int) serverConfig.getBackgroundDelay());
            }
        }
    }

    @Override
    @WorkerThread
    protected void onTimestampReceived(long sessionTime) {
        // An inactive sessions group releases any existing recorder instead of timestamping it.
        AdServerConfig config = loadSettings(application).getSuppDataConfig();
        if (!config.sessionsGroup.isEnabled()) {
            onStop();
        } else {
            if (refresher == null) {
                // onPrepare loads the settings again and creates the recorder when the sessions
                // group is active.
                onPrepare();
            }
            refresher.setSessionStart(sessionTime);
        }
    }

    /**
     * Repeated calls keep the first recorder, because a new one is built only when none is held. A
     * disabled sessions group routes to onStop, which releases any recorder still held.
     */
    @Override
    protected void onPrepare() {
        AdServerConfig config = loadSettings(application).getSuppDataConfig();
        if (!config.sessionsGroup.isEnabled()) {
            onStop();
            return;
        }
        if (refresher == null) {
            refresher = new SessionRecorder(application, config.sessionsGroup);
            refresher.end();
        }
    }

    /**
     * Clearing the field after release makes the next onPrepare build a fresh recorder. With
     * nothing held, the call does nothing.
     */
    @Override
    protected void onStop() {
        if (refresher != null) {
            refresher.release();
            refresher = null;
        }
    }

    /**
     * adsEnabled keeps its previous value when no storage provider is returned; scheduling is
     * attempted either way.
     */
    @Override
    @WorkerThread
    protected void onEnabled() {
        StorageProvider provider = VerveAdSDK.al33zq(application);
        if (provider != null) {
            adsEnabled = provider.getPayloadManagerSettings(application).isDeliverInBackground();
        }
        scheduleBackgroundDelivery();
    }

    /**
     * Posts message 5 instead of calling dispatchStoredEntry directly, so the work runs from
     * dispatchMessage. With no handler, nothing is dispatched.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * The first call only creates the recorder through onPrepare; refresh runs on later calls,
     * once a recorder exists.
     */
    @Override
    @WorkerThread
    protected void onRefreshRequested() {
        AdServerConfig config = loadSettings(application).getSuppDataConfig();
        if (!config.sessionsGroup.isEnabled()) {
            onStop();
            return;
        }
        if (refresher == null) {
            onPrepare();
        } else {
            refresher.refresh();
        }
    }

    @Override
    protected void onSetupComplete() {
    }

    @Override
    protected void onReady() {
    }

    @Override
    protected void onShutdown() {
    }

    /**
     * With connectivity, loading is set before the job starts and is cleared only when the job
     * fails, so after a success it stays set and later connected events start nothing. Whatever
     * the outcome, the callback starts a follow-up job, reloads settings and sets up viewability.
     * Without connectivity, a job is started only when DeviceUtils reports advertising disabled.
     */
    @Override
    void onConnectivityChanged(boolean hasConnectivity) {
        if (hasConnectivity) {
            if (!loading) {
                loading = true;
                new JobRunner(application, new VerveJob.JobCompletionListener() {
                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            recordSessionTime();
                        } else {
                            loading = false;
                        }
                        new JobRunner(application).startJob(2000);
                        final AdConfig config = loadSettings(application);
                        initMoat(application, config.getViewabilityConfig());
                        if (config.getAnalyticsApplicationDetailsConfig().isEnabled()) {
                            // refreshSessionIfNeeded runs from the executor's onResult callback
                            // instead of inline in the job completion.
                            AsyncExecutor executor = new AsyncExecutor();
                            executor.execute(new AsyncExecutor.SetCallback<Void>() {
                                @Override
                                public void onResult(Void result) {
                                    refreshSessionIfNeeded(application, config.getAnalyticsApplicationDetailsConfig());
                                }
                            });
                        }
                    }
                }).startJobSilently(1000);
            }
        } else {
            if (DeviceUtils.isAdvertisingDisabled(application)) {
                new JobRunner(application, new VerveJob.JobCompletionListener() {
                    @Override
                    public void onComplete(boolean success) {
                        // Do Nothing
                    }
                }).startJob(2000);
            }
        }
    }

    /**
     * The superclass sees every message first. Message 5 sends the stored entry. Message 6 acts
     * only while active: it clears adsEnabled and starts a silent job. Other codes get no extra
     * handling here.
     */
    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 5:
                dispatchStoredEntry();
                break;
            case 6:
                if (active) {
                    adsEnabled = false;
                    new JobRunner(application, new VerveJob.JobCompletionListener() {
                        @Override
                        public void onComplete(boolean success) {
                        }
                    }).startJobSilently(2009);
                }
                break;
            default:
                break;
        }
    }
}
