/*
 * Regular expression sources for a small CSS parser; MediaQuery compiles the media feature
 * expression case-insensitively.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

public class CssPatterns {

    public static final String mediaRulePattern = "@media ([^{]*)[{]";
    /**
     * Group 1 is the feature name and group 2 its value up to the closing parenthesis.
     */
    public static final String mediaFeaturePattern = "(min-width|max-width|min-height|max-height):\\s*([^)]+)";
    public static final String declarationPattern = "\\s*([^:{}]+)\\s*[:]\\s*([^;{}]+)\\s*[;{}]\\s*";
    public static final String rulePattern = "([^{]+)[{]([^}]+)[}]";
    public static final String selectorPattern = "[.:]?[\\w-*]+(?:\\[[^\\]]+\\])?";

}
