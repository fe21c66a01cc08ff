/*
 * Uses reflection on private framework fields to strip leftover state. removeAudioFocusListeners
 * deletes, from a context's AudioManager listener map, each entry whose value is exactly of one
 * named class. forceListenerInfo gives a View a new, empty ListenerInfo. Every failure is
 * swallowed, including a field that does not exist on the running platform, so the calls do
 * nothing where the internals differ.
 */
package com.garrotor.advert.internal.webview;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReflectionHelper {
    public static void clearInlineVideoFocus(Context context) {
        removeAudioFocusListeners(context, "android.webkit.HTML5VideoInline");
    }

    public static void clearFullscreenVideoFocus(Context context) {
        removeAudioFocusListeners(context, "android.webkit.HTML5VideoFullScreen");
    }

    public static void removeAudioFocusListeners(Context context, String fullClassName) {
        try {
            // The field is looked up on each call. Where AudioManager has no such field,
            // getDeclaredField throws and the method returns silently.
            Field mAudioFocusIdListenerMap = AudioManager.class
                    .getDeclaredField("mAudioFocusIdListenerMap");
            mAudioFocusIdListenerMap.setAccessible(true);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // If the field holds some other map type, this cast throws, and that is swallowed as
            // well.
            HashMap<?, ?> listeners = (HashMap<?, ?>) mAudioFocusIdListenerMap
                    .get(audioManager);

            if (listeners != null) {
                Iterator<?> iterator = listeners.entrySet().iterator();
                // Entries are removed through the iterator, so the map is changed without a
                // ConcurrentModificationException.
                while (iterator.hasNext()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
                    Object entryValue = entry.getValue();
                    if (entryValue != null) {
                        Class<?> entryClass = entryValue.getClass();
                        // Exact class-name match, so subclasses or wrappers of the named class
                        // stay in the map.
                        if (entryClass.getName().equals(fullClassName)) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            // ignored
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void forceListenerInfo(View view) {
        // Declared outside the try, so that finally can reset accessibility whether or not the set
        // succeeded.
        Constructor listenerInfoConstructor = null;
        Field mListenerInfo = null;
        try {
            mListenerInfo = View.class
                    .getDeclaredField("mListenerInfo");
            mListenerInfo.setAccessible(true);
            Class listenerInfoClass = Class
                    .forName("android.view.View$ListenerInfo");
            listenerInfoConstructor = listenerInfoClass
                    .getDeclaredConstructor();
            listenerInfoConstructor.setAccessible(true);
            // Replaces whatever ListenerInfo the view had, which drops every listener stored in
            // it, such as click listeners.
            if (listenerInfoClass != null)
                mListenerInfo
                        .set(view, listenerInfoConstructor.newInstance());
        } catch (Throwable ignored) {
            // ignored
        } finally {
            // Only the reflective objects' accessibility is reset; the new value stays on the
            // view.
            if (mListenerInfo != null) {
                mListenerInfo.setAccessible(false);
            }
            if (listenerInfoConstructor != null) {
                listenerInfoConstructor.setAccessible(false);
            }
        }
    }
}
