package si.garratia.inuit.android.cache;

import java.util.concurrent.atomic.AtomicBoolean;
import si.garratia.inuit.android.log.InuitLog;

/**
 * Simple latch that makes threads wait while it is closed
 */
public class ThreadLatch {

    /**
     * True means open: waiting threads pass through.
     */
    private AtomicBoolean open;

    public ThreadLatch(){
        open = new AtomicBoolean(true);
    }

    public void await() throws InterruptedException {
        // When the latch is open this returns at once. Otherwise it blocks until open() calls
        // notifyAll.
        synchronized (this) {
            if (!open.get()) {
                InuitLog.discard("ThreadLatch - Waiting for the light");
                wait();
            }
        }
    }

    public boolean isOpen() {
        return open.get();
    }

    public synchronized void open() {
        // Only a closed-to-open change notifies, so repeated open() calls wake nobody.
        if (open.compareAndSet(false, true)) {
            notifyAll();
        }
    }

    public void close() {
        // Closing does not wake or block anyone by itself.
        open.set(false);
    }

    /**
     * Cause the current {@link Thread} to wait until the {@link ThreadLatch} is {@link #open}, or the 
     * specified  waiting time elapses.  
     * 
     * <p>
     * Note that this method should be called from a loop testing for the state it waits for.
     * @param ms Max time to wait
     * @throws InterruptedException If the {@link Thread} is interrupted
     */
    public void awaitTimeout(long ms) throws InterruptedException {
        synchronized (this) {
            if (!open.get()) {
                InuitLog.discard("ThreadLatch - Waiting for the light for " + ms);
                wait(ms);
            }
        }
    }
}
