package com.belrivia.internal.api;

/**
 * A part of the SDK that is set up once and then handed the shared VerveContext.
 */
public interface VerveModule {

    void init();

    void attach(VerveContext context);
}
