/*
 * Shared string constants used as keys for item attributes, so readers and writers use identical
 * spellings.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

public class ItemKeys {

    public static final String nameKey = "name";
    public static final String contentTypeKey = "contentType";
    public static final String layoutTemplateKey = "layoutTemplate";
    public static final String menuSelectedCategoryKey = "menuSelectedCategory";
    public static final String loggedInStatusKey = "loggedInStatus";

}
