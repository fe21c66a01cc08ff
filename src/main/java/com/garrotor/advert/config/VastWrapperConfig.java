/*
 * Reads VAST wrapper settings: an int wrapper limit and two lists of required element names, one
 * for wrappers and one for inline. A list that contains the word none is replaced by null.
 */
package com.garrotor.advert.config;

import java.util.List;

public class VastWrapperConfig extends BaseConfig {
    private static final String[] WRAPPER_ELEMENTS = new String[]{"VASTAdTagURI"};
    private static final String[] INLINE_ELEMENTS = new String[]{"MediaFile"};
    private int wrapperLimit;
    private List<String> requiredWrapperElements;
    private List<String> requiredInlineElements;

    VastWrapperConfig(String value) {
        super(value);
    }

    @Override
    void parse(String value) {
        // Defaults to 5; the long returned by getNumericLong is narrowed to int.
        wrapperLimit = (int)JsonHelper.getNumericLong(value, "wrapper_limit", 5);

        requiredWrapperElements = JsonHelper.getStringList(value, "required_elements_wrapper", false, WRAPPER_ELEMENTS);
        // A list containing 'none' anywhere, such as ['MediaFile', 'none'], becomes null, which
        // the getter then returns. An absent key keeps the one-element default.
        if (requiredWrapperElements != null && requiredWrapperElements.contains("none")) {
            requiredWrapperElements = null;
        }

        // The same rule applies to inline elements, with MediaFile as the single default entry.
        requiredInlineElements = JsonHelper.getStringList(value, "required_elements_inline", false, INLINE_ELEMENTS);
        if (requiredInlineElements != null && requiredInlineElements.contains("none")) {
            requiredInlineElements = null;
        }
    }

    public List<String> getRequiredWrapperElements() {
        return requiredWrapperElements;
    }

    public List<String> getRequiredInlineElements() {
        return requiredInlineElements;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || VastWrapperConfig.class != o.getClass()) return false;

        VastWrapperConfig that = (VastWrapperConfig) o;

        // All three parsed fields take part, and a null list equals only a null list.
        if (wrapperLimit != that.wrapperLimit) return false;
        if (requiredWrapperElements != null ? !requiredWrapperElements.equals(that.requiredWrapperElements) : that.requiredWrapperElements != null)
            return false;
        return requiredInlineElements != null ? requiredInlineElements.equals(that.requiredInlineElements) : that.requiredInlineElements == null;

    }

    @Override
    public int hashCode() {
        int result = wrapperLimit;
        result = 31 * result + (requiredWrapperElements != null ? requiredWrapperElements.hashCode() : 0);
        result = 31 * result + (requiredInlineElements != null ? requiredInlineElements.hashCode() : 0);
        return result;
    }

    public int getWrapperLimit() {
        return wrapperLimit;
    }
}
