// Stand-in for the IAS AVID measurement SDK 3.6.4 (partner build): a session holds its ad view and
// friendly obstructions until it ends; nothing is measured.
package com.integralads.avid.library.verve.session;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAvidAdSession {
    private final ExternalAvidAdSessionContext context;
    private WeakReference<View> adView = new WeakReference<>(null);
    private final List<WeakReference<View>> obstructions = new ArrayList<>();
    private boolean ended;

    AbstractAvidAdSession(ExternalAvidAdSessionContext context) {
        this.context = context;
    }

    public void registerAdView(View view, Activity activity) {
        if (!ended) {
            adView = new WeakReference<>(view);
        }
    }

    public void registerFriendlyObstruction(View view) {
        if (!ended && view != null) {
            obstructions.add(new WeakReference<>(view));
        }
    }

    public void endSession() {
        ended = true;
        adView.clear();
        obstructions.clear();
    }
}
