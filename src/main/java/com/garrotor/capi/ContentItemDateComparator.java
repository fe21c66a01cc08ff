/*
 * Orders content items newest first by comparing their publication dates in reverse.
 */
package com.garrotor.capi;

import java.util.Comparator;

public class ContentItemDateComparator implements Comparator<ContentItem> {

    @Override
    public int compare(ContentItem lhs, ContentItem rhs) {
        return rhs.getPubDate().compareTo(lhs.getPubDate());
    }

}
