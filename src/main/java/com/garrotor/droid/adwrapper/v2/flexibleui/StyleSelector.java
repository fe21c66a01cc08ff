/*
 * Identifies a CSS rule target by a tag name plus a set of class names, with value equality so
 * selectors can be compared and used as hash keys. The factories build the class set from one name
 * or from a space-separated list. ElementType supplies lowercase tag names such as "button".
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents a selector for CSS header section.
 */
public class StyleSelector {

    private String tagName;
    private Set<String> classNames;

    private StyleSelector() {
    }

    public static StyleSelector ofTagAndClass(String tagName, String className) {
        StyleSelector result = new StyleSelector();

        result.classNames = new HashSet<>();
        result.classNames.add(className);
        result.tagName = tagName;

        return result;
    }

    /**
     * Null or empty classNames leaves the set null rather than empty, and such a selector equals
     * only another one with a null set. Example: "title bold" becomes {"title", "bold"}.
     */
    public static StyleSelector ofTagAndClasses(String tagName, String classNames) {
        StyleSelector result = new StyleSelector();

        if (!TextUtils.isEmpty(classNames)) {

            if (classNames.contains(" ")) {

                String[] splittedClassNames = TextUtils.split(classNames, " ");

                result.classNames = new HashSet<>(Arrays.asList(splittedClassNames));
            } else {
                result.classNames = new HashSet<>();
                result.classNames.add(classNames);
            }

        }

        result.tagName = tagName;

        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof StyleSelector)) {
            result = false;
        } else {
            StyleSelector that = (StyleSelector) o;
            // Compares both fields null-safely; set equality ignores order, so "a b" and "b a"
            // give equal selectors.
            result = !(classNames != null ? !classNames.equals(that.classNames) : that.classNames != null)
                    && !(tagName != null ? !tagName.equals(that.tagName) : that.tagName != null);
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result;
        // Built from the same two fields as equals, so equal selectors hash alike.
        result = (classNames != null ? classNames.hashCode() : 0);
        result = 31 * result + (tagName != null ? tagName.hashCode() : 0);
        return result;
    }

    public Set<String> getClassNames() {
        return classNames;
    }

    public String getTagName() {
        return tagName;
    }

    public enum ElementType {
        VIEW,
        BUTTON,
        SCREEN,
        LABEL,
        IMAGEVIEW,
        A;

        public String getName() {
            return this.name().toLowerCase();
        }
    }

}
