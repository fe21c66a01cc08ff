/*
 * Module hook that passes the VerveContext it is attached with to the shared AdManager; init does
 * nothing.
 */
package com.belrivia.ad.module;

import com.belrivia.ad.AdManager;
import com.belrivia.internal.api.VerveContext;
import com.belrivia.internal.api.VerveModule;

public class AdModule implements VerveModule {
    public AdModule() {
    }

    public void init() {
    }

    public void attach(VerveContext context) {
        AdManager.getInstance().setContext(context);
    }
}
