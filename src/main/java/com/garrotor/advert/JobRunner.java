/*
 * Runs an ad load task on its own background HandlerThread and reports success or failure to an
 * optional listener on the thread that built the runner. startJob and startJobSilently post a
 * message carrying the job type and a silent flag, and the handler builds an AdLoadTask and starts
 * it. Either a start failure or the task's own completion quits the looper and notifies the
 * listener, so the background thread serves the job and then stops.
 */
package com.garrotor.advert;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Random;

class JobRunner {

    private volatile Looper looper;
    private volatile JobMessageHandler handler;

    private Context context;
    private AdLoadTask job;
    private CompletionHandler completionHandler;

    JobRunner(@NonNull Context context) {
        this(context, null);
    }

    JobRunner(@NonNull Context context, @Nullable VerveJob.JobCompletionListener listener) {
        this.context = context;

        HandlerThread thread = new HandlerThread("VEH[" + Math.abs(new Random().nextInt()) + "]");
        thread.start();
        looper = thread.getLooper();
        handler = new JobMessageHandler(looper);

        if (listener != null) {
            // Looper.myLooper() is the constructing thread's looper, so with a listener the runner
            // must be built on a thread that has one. Results are posted back there, and
            // onFinished later drops the handler so that later notifications are ignored.
            completionHandler = new CompletionHandler(Looper.myLooper(), listener,
                    new JobCallback() {
                        @Override
                        void onFinished() {
                            clearListener();
                        }
                    });
        }
    }

    private void handleJobMessage(Message jobMessage) {
        int jobType = jobMessage.arg1;
        boolean silent = jobMessage.arg2 == 1;

        job = new AdLoadTask(context, new JobOwnerListener(this, jobType), jobType);
        if (job.isReady()) {
            // Silent posts (arg2 == 1) call requestLoad and the others call requestRetry; a false
            // return, like a task that is not ready, goes to failJob.
            boolean started = silent ? job.requestLoad() : job.requestRetry();
            if (!started) {
                failJob(jobType);
            }
        } else {
            failJob(jobType);
        }
    }

    /**
     * Clears the job and context, quits the background looper and reports false; quitting the
     * looper discards messages still queued on it.
     */
    private void failJob(int jobType) {
        resetState();
        quitLooper(jobType, "can't start");
        notifyListener(false);
    }

    public void startJobSilently(int jobType) {
        postJob(jobType, true);
    }

    public void startJob(int jobType) {
        postJob(jobType, false);
    }

    private void postJob(int jobType, boolean silent) {
        Message message = handler.obtainMessage();
        message.arg1 = jobType;
        message.arg2 = silent ? 1 : 0;
        handler.sendMessage(message);
    }

    private void quitLooper(int jobType, String message) {
        if (looper != null) {
            looper.quit();
        }
    }

    private void notifyListener(boolean success) {
        if (completionHandler != null) {
            completionHandler.onComplete(success);
        }
    }

    private void clearListener() {
        completionHandler = null;
    }

    private void resetState() {
        job = null;
        context = null;
    }

    private final class JobMessageHandler extends Handler {
        JobMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            JobRunner.this.handleJobMessage(msg);
        }
    }

    private static final class CompletionHandler extends Handler {
        private VerveJob.JobCompletionListener listener;
        private JobCallback jobCallback;

        CompletionHandler(Looper looper, VerveJob.JobCompletionListener listener, JobCallback jobCallback) {
            super(looper);
            this.listener = listener;
            this.jobCallback = jobCallback;
        }

        /**
         * Runs the listener on this handler's looper, then has the callback schedule onFinished
         * with a further post, so the handler is cleared only after the listener returns.
         */
        private void onComplete(final boolean success) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onComplete(success);
                        if (jobCallback != null) {
                            jobCallback.scheduleFinish();
                        }
                    }
                }
            });
        }
    }

    private static abstract class JobCallback {
        /**
         * Captured when the callback is created, that is, on the thread running the JobRunner
         * constructor.
         */
        private Looper looper = Looper.myLooper();

        void scheduleFinish() {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    onFinished();
                }
            });
        }

        abstract void onFinished();
    }

    private static class JobOwnerListener implements VerveJob.JobCompletionListener {
        private JobRunner owner;
        private int jobId;

        JobOwnerListener(JobRunner owner, int jobId) {
            this.owner = owner;
            this.jobId = jobId;
        }

        @Override
        public void onComplete(boolean success) {
            // Clearing owner makes repeated completions from the task do nothing, so the looper is
            // quit and the listener notified at most once per job.
            if (owner != null) {
                owner.quitLooper(jobId, "jobs finished");
                owner.notifyListener(success);
                owner = null;
            }
        }
    }
}
