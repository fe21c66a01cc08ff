package si.garratia.inuit.android.ui.webvideo;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reflection-based workarounds for the platform's web video implementation.
 */
public class WebVideoCompat {

    /**
     * Removes the audio focus listeners left by the fullscreen HTML5 video.
     *
     * @param context Context to use for fetching the audio manager.
     */
    public static void clearFullscreenAudioFocus(Context context) {
        // Matches only listeners whose class name is exactly this.
        clearAudioFocusListeners(context, "android.webkit.HTML5VideoFullScreen");
    }

    /**
     * Removes the audio focus listeners left by the inline HTML5 video.
     */
    public static void clearInlineAudioFocus(Context context) {
        // Matches only listeners whose class name is exactly this.
        clearAudioFocusListeners(context, "android.webkit.HTML5VideoInline");
    }

    /**
     * Removes every map entry whose value's class name equals clearTarget exactly. Subclasses and
     * other listeners stay. A missing field, a non-HashMap field or any reflection failure is
     * ignored silently.
     */
    public static void clearAudioFocusListeners(Context context, String clearTarget) {
        final String MAP_FIELD = "mAudioFocusIdListenerMap";

        // The listener map is stored inside a private AudioManager field,
        // so reflection has to be used.

        try {
            // Set up access to the private listener map.
            Field listenerList = AudioManager.class.getDeclaredField(MAP_FIELD);
            listenerList.setAccessible(true);

            // Access the map field and look for the target listeners.
            HashMap mapField = (HashMap) listenerList.get(context.getSystemService(Context.AUDIO_SERVICE));
            if (mapField != null) {
                // Entries are removed through the iterator, so removal during traversal does not
                // throw ConcurrentModificationException.
                Iterator iterator = mapField.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Object entryValue = entry.getValue();

                    // Remove the audio listener if target is found.
                    if (entryValue != null) {
                        if (entryValue.getClass().getName().equals(clearTarget)) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets any listeners attached to given view.
     * <p/>
     * If the platform internals differ, this silently does nothing.
     *
     * @param view View to clear listeners from.
     */
    public static void resetViewListenerInfo(View view) {
        // Replaces mListenerInfo with a new, empty ListenerInfo, which drops every listener on the
        // view in one step.
        Field gListenerInfo = null;
        Constructor<?> listenerInfoConstructor = null;
        Class<?> listenerInfoClass;

        // Setup access.
        try {
            gListenerInfo = View.class.getDeclaredField("mListenerInfo");
            gListenerInfo.setAccessible(true);
            listenerInfoClass = Class.forName("android.view.View$ListenerInfo");

            if (listenerInfoClass != null) {
                listenerInfoConstructor = listenerInfoClass.getDeclaredConstructor();
                listenerInfoConstructor.setAccessible(true);
                gListenerInfo.set(view, listenerInfoConstructor.newInstance());
            }
        } catch (Exception e) {
            // Platform internals differ; leave the view as it is.
            return;
        } finally {
            // Disable access.
            if (gListenerInfo != null) {
                // The finally block runs after the early return in catch too, so access is
                // restored after a failure as well.
                gListenerInfo.setAccessible(false);
            }
            if (listenerInfoConstructor != null) {
                listenerInfoConstructor.setAccessible(false);
            }
        }
    }
}
