/*
 * Request queue served by a bounded pool of worker threads. enqueue adds to pendingRequests and
 * posts processQueueTask, which starts workers up to getThreadLimit. Each worker takes requests
 * via nextPending, waits at processingGate, and runs them through requestHandler while holding a
 * per-URL keyLock. Outcomes gather in completedResults and are delivered on the handler's thread
 * by deliverResults, which calls complete on each request that is still active. The service's own
 * monitor guards the request lists, the worker list and the result queue; threadLock only serves
 * to wake idle workers, and pause and resume close and open the gate.
 */
package si.garratia.inuit.android.cache;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import si.garratia.inuit.android.util.KeyedLock;
import si.garratia.inuit.android.util.Response;

abstract class BaseService<TRequest extends BaseRequest2<?, TResult>, TResult> {
    private static final String TAG = "BaseService";

    /**
     * Workers wait on this gate before each request; the constructor opens it, pause closes it and
     * resume reopens it.
     */
    private ThreadLatch processingGate;
    protected Runnable processQueueTask = new Runnable() {
        @Override
        public void run() {
            startWorkers();
        }
    };
    protected Runnable deliverResultsTask = new Runnable() {
        @Override
        public void run() {
            deliverResults();
        }
    };
    
    private Object threadLock;
    /**
     * Live worker threads, guarded by the service monitor; each worker removes itself when it
     * exits.
     */
    private List<Thread> workerThreads;

    /**
     * Every request made by newRequest, searched by findRequest; pendingRequests holds queued
     * requests and activeRequests those a worker is running.
     */
    protected List<TRequest> allRequests = new ArrayList<TRequest>();
    protected List<TRequest> pendingRequests = new ArrayList<TRequest>();
    protected List<TRequest> activeRequests = new ArrayList<TRequest>();

    /**
     * Filled by workers and drained in one batch by deliverResults.
     */
    protected Queue<RequestResult<TRequest, TResult>> completedResults = new LinkedList<RequestResult<TRequest, TResult>>();

    /**
     * Locked per URL around processing, so requests for the same URL run one after another rather
     * than in parallel.
     */
    protected KeyedLock<String> keyLock;
    /**
     * Created in the constructor, so it is bound to the Looper of the constructing thread; queue
     * starts and result delivery run there.
     */
    protected Handler handler;

    protected final BaseRequestHandler<TRequest, ?, TResult> requestHandler;

    public BaseService(final BaseRequestHandler<TRequest, ?, TResult> requestHandler) {
        this.processingGate = new ThreadLatch();
        this.workerThreads = new ArrayList<Thread>();
        this.handler = new Handler();
        this.keyLock = new KeyedLock<String>();
        this.threadLock = new Object();
        this.requestHandler = requestHandler;

        this.processingGate.open();
    }

    protected abstract TRequest createRequest(final Object owner, String url);

    protected abstract int getThreadLimit();

    /**
     * Adds at most one thread per pending request and never goes beyond the limit. Example: with a
     * limit of 4, two running workers and five pending requests, the loop starts two threads and
     * stops when the list reaches four.
     */
    private synchronized void startWorkers() {
        for (int wantedWorkers = pendingRequests.size();
             workerThreads.size() < getThreadLimit() && wantedWorkers > 0;
             --wantedWorkers) {
            ProcessingThread thread = new ProcessingThread();
            workerThreads.add(thread);
            thread.start();
        }
    }

    private class ProcessingThread extends Thread {
        public ProcessingThread() {
            setName("RequestProcessingThread");
        }

        @Override
        public void run() {
            try {
                while (true) {
                    boolean idleRound = true;

                    while (true) {
                        TRequest data = null;
                        // The pending list is only read under the service monitor, which enqueue
                        // and cancel also hold.
                        synchronized (BaseService.this) {
                            if (!pendingRequests.isEmpty()) {
                                data = nextPending();
                            }
                        }

                        if (data == null) {
                            break;
                        }
                        idleRound = false;

                        try {
                            // Waits up to 5000 ms for the gate; if it is still not open
                            // afterwards, this worker ends.
                            processingGate.awaitTimeout(5000);
                            if (!processingGate.isOpen()) {
                                return;
                            }
                        } catch (InterruptedException e) {
                            Log.w(TAG, "File processing thread was interrupted", e);
                            return;
                        }
                        processRequest(data);
                    }

                    // Quit when nothing could be taken from the queue, otherwise wait for more work.
                    if (idleRound) {
                        return;
                    }

                    // After a round that did work, waits up to 5000 ms; enqueue's notify wakes one
                    // waiting worker early, which then checks the queue again.
                    synchronized (threadLock) {
                        try {
                            threadLock.wait(5000);
                        } catch (InterruptedException e) {
                            Log.w(TAG, "File processing thread was interrupted", e);
                            return;
                        }
                    }
                }
            } finally {
                // Runs on every exit path, so startWorkers can later replace this thread.
                synchronized (BaseService.this) {
                    workerThreads.remove(this);
                }
            }
        }
    }

    /**
     * Default order is first in, first out; subclasses may pick differently.
     */
    protected synchronized TRequest nextPending() {
        Iterator<TRequest> iterator = pendingRequests.iterator();
        if (iterator.hasNext()) {
            TRequest request = iterator.next();
            iterator.remove();
            return request;
        }
        return null;
    }

    /**
     * Listing the request as active lets cancel forward it to requestHandler.cancel. A result for
     * a request that went inactive is dropped. An OutOfMemoryError pauses the service and defers
     * to buildErrorOutcome, which may return null so that nothing is queued; any other throwable
     * becomes a failure.
     */
    private void processRequest(final TRequest request) {
        long start = System.currentTimeMillis();

        synchronized (this) {
            activeRequests.add(request);
        }

        String key = request.getUrl();
        RequestResult<TRequest, TResult> resultForRequest = null;
        try {
            keyLock.acquire(key);
            Response<TResult> result = requestHandler.process(request);
            if (!request.isActive()) {
                return;
            }
            resultForRequest = buildOutcome(request, result);
        } catch (OutOfMemoryError error) {
            pause();
            resultForRequest = buildErrorOutcome(request, error);
        } catch (Throwable t) {
            Log.i(TAG, "Exception while processing " + request, t);
            resultForRequest = RequestResult.failure(request, t);
        } finally {
            keyLock.release(key);
            synchronized (this) {
                activeRequests.remove(request);
                if (resultForRequest != null && request.isActive()) {
                    completedResults.add(resultForRequest);
                    // Only the first result in an empty queue posts deliverResultsTask; later
                    // results join the same batch. The delay is 100 ms while other requests are
                    // pending or active, and 0 ms otherwise.
                    if (completedResults.size() == 1) {
                        boolean anyRequest = activeRequests.size() + pendingRequests.size() > 0;
                        handler.postDelayed(deliverResultsTask, anyRequest ? 100 : 0);
                    }
                }
            }

            long time = System.currentTimeMillis() - start;
            String message = "It took " + time + " ms to process " + request;
        }
    }

    /**
     * A null response from the handler is reported as a failure carrying an IOException.
     */
    protected RequestResult<TRequest, TResult> buildOutcome(TRequest request, Response<TResult> result) {
        if (result == null) {
            return RequestResult.failure(request, new IOException("Could not save file"));
        }
        return RequestResult.success(request, result);
    }

    /**
     * Returning null queues nothing for the request; subclasses may override.
     */
    protected RequestResult<TRequest, TResult> buildErrorOutcome(TRequest request, Throwable error) {
        return null;
    }

    /**
     * The queue is copied and cleared under the lock, and complete is called after it is released,
     * so listeners run without holding the service monitor.
     */
    void deliverResults() {
        List<RequestResult<TRequest, TResult>> results;
        synchronized (this) {
            results = new ArrayList<RequestResult<TRequest, TResult>>(completedResults);
            completedResults.clear();
        }
        for (RequestResult<TRequest, TResult> result: results) {
            BaseRequest2<?, TResult> request = result.getRequest();
            if (request.isActive()) {
                request.complete(result.getResult(), result.getError());
            }
        }
    }

    /**
     * Enqueueing a request that is already pending or active throws. A queue start is posted only
     * when the list has just become non-empty or no worker exists, and one idle worker is always
     * woken.
     */
    public synchronized void enqueue(TRequest request) {
        if (pendingRequests.contains(request) || activeRequests.contains(request)) {
            throw new IllegalArgumentException("Request in process:" + request);
        }
        pendingRequests.add(request);
        request.notifyEnqueued();
        if (pendingRequests.size() == 1 || workerThreads.size() == 0) {
            handler.post(processQueueTask);
        }

        synchronized (threadLock) {
            threadLock.notify();
        }
    }
    
    /**
     * Reopens the gate and posts a queue start, since workers may have ended while it was closed.
     */
    public void resume() {
        processingGate.open();
        handler.post(processQueueTask);
    }

    /**
     * Running requests finish; workers block at the gate before taking their next request.
     */
    public void pause() {
        processingGate.close();
    }

    /**
     * Reopens the gate, cancels pending requests through the subclass and forgets all known
     * requests; running requests continue.
     */
    public final synchronized void reset() {
        resume();
        cancelPending();
        allRequests.clear();
    }

    protected abstract void cancelPending();

    /**
     * Registers the request in allRequests so findRequest can locate it; it is not queued until
     * enqueue.
     */
    public final synchronized TRequest newRequest(Object owner, String url) {
        TRequest request = createRequest(owner, url);
        allRequests.add(request);
        return request;
    }

    /**
     * Compares owners by reference and returns the first match; a request whose owner was
     * collected never matches.
     */
    public synchronized TRequest findRequest(Object owner) {
        if (owner == null) {
            return null;
        }
        for (TRequest request: allRequests) {
            if (request.getOwner() == owner) {
                return request;
            }
        }
        return null;
    }

    /**
     * Pending requests just drop out of the queue; only a request a worker is running is passed to
     * requestHandler.cancel. The request's own cancelled flag is not set here.
     */
    public synchronized void cancel(TRequest data) {
        allRequests.remove(data);
        pendingRequests.remove(data);
        if (activeRequests.remove(data)) {
            requestHandler.cancel(data);
        }
    }

}
