/*
 * Gives each subclass its own HandlerThread and a Handler bound to it. Every message is routed to
 * the subclass's dispatchMessage until release quits the thread and detaches the handler. If the
 * thread fails to start, handler stays null, and senders that check it drop their messages.
 */
package com.garrotor.advert;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Random;

abstract class MessageLoopBase {

    volatile MessageDispatchHandler handler;
    private volatile Looper looper;

    MessageLoopBase() {
        HandlerThread thread = null;
        try {
            thread = new HandlerThread("AVTRM["+ Math.abs(new Random().nextInt()) +"]");
            thread.start();
        } catch (Throwable t) {
        }
        if(thread != null) {
            this.looper = thread.getLooper();
            handler = new MessageDispatchHandler(this, this.looper);
        }
    }

    protected void release() {
        if(looper != null) {
            looper.quit();
            looper = null;
        }
        if(handler != null) {
            // Detaching clears the owner, so messages still queued after release reach no
            // dispatchMessage.
            handler.detach();
            handler = null;
        }
    }

    protected static final class MessageDispatchHandler extends Handler {
        private MessageLoopBase owner;
        MessageDispatchHandler(MessageLoopBase owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        void detach() {
            this.owner = null;
        }

        @Override
        public void handleMessage(Message msg) {
            // The owner is read once into a local so a concurrent detach cannot null it between
            // the check and the call.
            MessageLoopBase current = owner;
            if(current != null) {
                current.dispatchMessage(msg);
            }
        }
    }

    protected abstract void dispatchMessage(Message msg);
}
