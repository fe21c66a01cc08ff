/*
 * Groups the content items loaded for one display block with a date and a mutable position, which
 * starts at 0. The sorted list is held apart from items and is set only through setSortedItems, so
 * getSortedItems returns null until then; getItem indexes the unsorted list.
 */
package com.garrotor.capi;

import java.util.Date;
import java.util.List;

public class ContentPage {
	private final DisplayBlock block;
    private final List<ContentItem> items;
    private Date date;
    private int position = 0;
    private List<ContentItem> sortedItems;

    public ContentPage(DisplayBlock block, List<ContentItem> items, Date date) {
        this.block = block;
        this.items = items;
        this.date = date;
    }

    public DisplayBlock getBlock() {
		return block;
	}

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return items.size();
    }

    public List<ContentItem> getItems() {
		return items;
	}

    public Date getDate() {
		return date;
	}

    public int getPosition() {
		return position;
	}

    public ContentItem getItem(int i) {
		return items.get(i);
	}

    public List<ContentItem> getSortedItems() {
        return sortedItems;
    }

    public void setSortedItems(List<ContentItem> sortedItems) {
        this.sortedItems = sortedItems;
    }
}
