/*
 * Wraps a Context so that requests for the audio service are answered by the application context,
 * while every other system service still comes from the wrapped context.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context wrapper that serves the audio service from the application context.
 */
class AudioContextWrapper extends ContextWrapper {

    AudioContextWrapper(Context base)
    {
        super(base);
    }

    static ContextWrapper wrap(Context context)
    {
        return new AudioContextWrapper(context);
    }

    @Override
    public Object getSystemService(String name)
    {
        if (Context.AUDIO_SERVICE.equals(name))
            return getApplicationContext().getSystemService(name);
        return super.getSystemService(name);
    }

}
