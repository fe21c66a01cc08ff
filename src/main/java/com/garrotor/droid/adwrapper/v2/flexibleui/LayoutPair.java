/*
 * Holds a selector together with the CSS rules that form its layout; both are set once in the
 * constructor and only read afterwards.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

public class LayoutPair {

    private Selector block;
    private CssRules layout;

    public LayoutPair(Selector block, CssRules layout) {

        this.block = block;
        this.layout = layout;
    }

    public CssRules getLayout() {
        return layout;
    }

    public Selector getBlock() {
        return block;
    }
}
