package com.belronor.android.framework.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Array adapter whose rows show but can't be selected or clicked.
 */
public class UnselectableArrayAdapter<T> extends ArrayAdapter<T> {

    public UnselectableArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
