/*
 * Runs requested jobs one at a time on a private HandlerThread. onStart filters each incoming
 * intent, then posts it to MessageHandler along with its startId and wake lock id. On that thread,
 * dispatchMessage turns the intent's action into a job type and hands it to an AdLoadTask. Every
 * path ends in finishRequest, which releases the wake lock and calls stopSelf. It is called either
 * at once with a drop status, or from StartCallback with status 0 when the task completes.
 */
package com.garrotor.advert;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.IntRange;

import com.garrotor.advert.internal.WakeLockManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * Internal service that runs scheduled jobs on a background thread for trusted callers.
 *
 */
public class VerveSupportIntentService extends Service {

    /** List of trusted calling class names */
    private final ArrayList<String> trustedClassNames = new ArrayList<String>();

    /**
     * Both are set in onCreate and are read later from onStart and onDestroy.
     */
    private volatile Looper looper;
    private volatile MessageHandler handler;

    /**
     * Holds the task for the latest dispatched job; a later job overwrites it, and it is cleared
     * when requestRetry returns false.
     */
    private AdLoadTask loader;

    @Override
    public void onCreate() {
        super.onCreate();
        // A request passes onStart only when its "sign" extra equals one of these canonical class
        // names; the list is filled here, before any onStart call reads it.
        trustedClassNames.add(AdSettingsWriter.class.getCanonicalName());
        trustedClassNames.add(VerveSupportReceiver.class.getCanonicalName());
        trustedClassNames.add(AdView.class.getCanonicalName());
        trustedClassNames.add(VerveAdSDK.class.getCanonicalName());
        trustedClassNames.add(WakeLockManager.class.getCanonicalName());

        // Each service instance gets its own looper thread, so queued jobs are dispatched one
        // after another off the main thread.
        HandlerThread thread = new HandlerThread("VSIS[" + Math.abs(new Random().nextInt()) + "]");
        thread.start();
        looper = thread.getLooper();
        handler = new MessageHandler(looper);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the handler thread; messages still queued are discarded without
        // being dispatched.
        looper.quit();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        int wakeLockId = WakeLockManager.getWakeLockId(intent);

        // Status codes passed to finishRequest: 1 for a missing intent, 2 for a missing action, 3
        // for a sign not in the list, 7 for an action that does not parse, 6 when the task does
        // not start.
        if(intent == null) {
            finishRequest(0, startId, wakeLockId, 1);
            return;
        }

        if (intent.getAction() == null) {
            finishRequest(0, startId, wakeLockId, 2);
            return;
        }

        if(!trustedClassNames.contains(intent.getStringExtra("sign"))) {
            finishRequest(0, startId, wakeLockId, 3);
            return;
        }

        // The message carries the startId in arg1, the wake lock id in arg2 and the intent in obj;
        // dispatchMessage reads them back from the same slots.
        Message message = handler.obtainMessage();
        message.arg1 = startId;
        message.arg2 = wakeLockId;
        message.obj = intent;
        handler.sendMessage(message);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // If the process is killed, the system does not recreate the service to resume these
        // requests.
        return START_NOT_STICKY;
    }

    private void clearLoader() {
        loader = null;
    }

    /**
     * Releases the wake lock and stops the service unless a newer request has arrived. The status is 0 when the job completed,
     * otherwise it tells why the request was dropped.
     */
    @SuppressWarnings("UnusedParameters")
    private void finishRequest(int jobType, int startId, int wakeLockId, @IntRange(from = 0, to = 7) int status) {
        WakeLockManager.getInstance().releaseWakeLock(wakeLockId);
        stopSelf(startId);
    }

    private void dispatchMessage(Message message) {
        Intent intent = (Intent) message.obj;
        final int startId = message.arg1;
        final int wakeLockId = message.arg2;

        if (intent == null) {
            finishRequest(0, startId, wakeLockId, 1);
            return;
        }

        if (intent.getAction() == null) {
            finishRequest(0, startId, wakeLockId, 2);
            return;
        }

        int jobType = -1;

        // Any exception from parsing leaves jobType at -1, which the next check treats as an
        // unknown job with status 7.
        try {
            jobType = AdSettingsWriter.parseTaskId(intent.getAction());
        } catch (Exception ignored) {
        }

        if (jobType == -1) {
            finishRequest(jobType, startId, wakeLockId, 7);
            return;
        }

        loader = new AdLoadTask(getApplicationContext(), new StartCallback(this, jobType, startId, wakeLockId), jobType);
        // A false result from requestRetry ends the request here with status 6; otherwise
        // StartCallback finishes it with status 0 when the task reports completion.
        if (!loader.requestRetry()) {
            clearLoader();
            finishRequest(jobType, startId, wakeLockId, 6);
        }
    }

    /**
     * Finishes its request once: the service reference is dropped after the first onComplete, so
     * later calls do nothing; the success flag is ignored and the status is always 0.
     */
    private static class StartCallback implements VerveJob.JobCompletionListener {

        private VerveSupportIntentService service;
        private final int startId;
        private final int wakeLockId;
        private final int type;

        StartCallback(VerveSupportIntentService service, int type, int startId, int wakeLockId) {
            this.service = service;
            this.type = type;
            this.startId = startId;
            this.wakeLockId = wakeLockId;
        }

        @Override
        public void onComplete(boolean success) {
            if (service != null) {
                service.finishRequest(type, startId, wakeLockId, 0);
                service = null;
            }
        }
    }

    /**
     * Bound to the HandlerThread's looper, so dispatchMessage and the creation of each AdLoadTask
     * run on that thread.
     */
    private final class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            VerveSupportIntentService.this.dispatchMessage(message);
        }
    }
}
