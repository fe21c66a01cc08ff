/*
 * Keeps background-state listeners, each wrapped in a ListenerEntry that holds it weakly together
 * with its own foreground flag and delay. dispatchActivity marks every entry as foreground and
 * notifies those that were in the background, passing the activity. scheduleAllNotifications
 * schedules each entry's delayed execute, which notifies with null if that entry was still in the
 * foreground. An entry notifies only when its own flag changes, so repeated calls of either kind
 * do not repeat notifications.
 */
package com.garrotor.advert;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class AppBackgroundListenerList {
    private final List<ListenerEntry> listeners = new ArrayList<ListenerEntry>();

    private boolean containsListener(AppBackgroundListener listener) {
        for(ListenerEntry entry : listeners) {
            // getListener returns the weakly held listener. An entry whose listener was collected
            // yields null, so a null argument matches it.
            if(listener == entry.getListener()) { return true; }
        }
        return false;
    }

    void addListener(AppBackgroundListener listener, int delayMS, boolean inBackground) {
        // Duplicates, compared by identity, are ignored.
        if(!containsListener(listener)) {
            listeners.add(new ListenerEntry(listener, delayMS, inBackground));
        }
    }

    boolean removeListener(AppBackgroundListener listener) {
        for(ListenerEntry entry : listeners) {
            if(listener == entry.getListener()) {
                entry.stopRepeat();
                // Returning right after remove ends the loop before the changed list is iterated
                // any further.
                listeners.remove(entry);
                return true;
            }
        }
        return false;
    }

    void scheduleAllNotifications() {
        for(ListenerEntry entry : listeners) {
            entry.createTask();
        }
    }

    public int size() {
        return listeners.size();
    }

    void dispatchActivity(Activity activity) {
        for(ListenerEntry entry : listeners) {
            entry.onForeground(activity);
        }
    }

    private static class ListenerEntry extends VerveHandler {
        private boolean inBackground = true;
        private final WeakReference<AppBackgroundListener> listenerRef;
        private final int delayMillis;

        ListenerEntry(AppBackgroundListener aListener, int aDelayMS, boolean inBG) {
            listenerRef = new WeakReference<>(aListener);
            delayMillis = aDelayMS;
            inBackground = inBG;
        }

        void createTask() {
            // stopRepeat is called before single, so a new schedule starts from this call.
            stopRepeat();
            single(delayMillis);
        }

        @Override public void execute() {
            if(!inBackground) {
                inBackground = true;
                AppBackgroundListener listener = listenerRef.get();
                if(null != listener) {
                    listener.onAppBackgroundStateChanged(null);
                }
            }
        }

        private void onForeground(Activity activity) {
            // Notifies only on a change from background to foreground; a collected listener is
            // skipped, but the flag still changes.
            stopRepeat();
            if(inBackground) {
                inBackground = false;
                AppBackgroundListener listener = listenerRef.get();
                if(null != listener) {
                    listener.onAppBackgroundStateChanged(activity);
                }
            }
        }

        public AppBackgroundListener getListener() {
            return listenerRef.get();
        }
    }
}
