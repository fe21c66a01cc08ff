/*
 * Passes each global layout pass of an AdView's view tree to a LayoutWatcher. The watcher's
 * onChanged reports the view's current visibility to its MraidController, if one is set. The
 * callback reaches the view only through a WeakReference and does nothing once that view has been
 * collected.
 */
package com.garrotor.advert.internal;

import android.view.ViewTreeObserver;

import com.garrotor.advert.AdView;

import java.lang.ref.WeakReference;

public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    private final LayoutWatcher layoutHandler;


    public GlobalLayoutListener(AdView ad)
    {
        WeakReference<AdView> weakAdView = new WeakReference<>(ad);
        this.layoutHandler = new LayoutWatcher(ad)
        {
            @Override
            protected void onChanged()
            {
                AdView adView = weakAdView.get();
                if (adView == null)
                {
                    return;
                }
                MraidController bridge = adView.getMraidBridge();
                if(bridge != null)
                {
                    bridge.onWindowVisibility(adView.getVisibility());
                }
            }
        };
    }


    @Override
    public void onGlobalLayout()
    {
        layoutHandler.notifyChanged();
    }
}
