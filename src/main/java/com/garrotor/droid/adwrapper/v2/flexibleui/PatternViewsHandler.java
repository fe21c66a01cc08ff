package com.garrotor.droid.adwrapper.v2.flexibleui;

import com.garrotor.capi.DisplayBlock;

/**
 * PatternAdapter calls getLayout on every non-append populate and throws if no handler is set.
 */
public interface PatternViewsHandler {

    /**
     * Gets a {@link LayoutSpecs default layout}
     */
    LayoutSpecs getDefaultLayout();

    /**
     * Gets a {@link LayoutSpecs matching layout} for {@link DisplayBlock display block}
     */
    LayoutSpecs getLayout(DisplayBlock displayBlock);

}
