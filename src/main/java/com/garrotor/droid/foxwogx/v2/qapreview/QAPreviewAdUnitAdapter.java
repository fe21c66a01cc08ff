/*
 * Builds the ad unit rows from AppPreferences: for each of four format names, every non-empty
 * stored size becomes an AdUnitItem that carries its enabled flag. Selection is kept only in the
 * items, while the row's switch writes the enabled flag straight back through setAdFlag. Deleting
 * rows resets their stored sizes with enableAdUnitSizeDefaults and removes them from the list.
 * reload rebuilds the list from scratch, which clears every selection.
 */
package com.garrotor.droid.foxwogx.v2.qapreview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;

import java.util.ArrayList;
import java.util.List;

class QAPreviewAdUnitAdapter extends BaseAdapter {

    /**
     * Row order follows the formats array and, within a format, the order in which
     * getQaPreviewSizes returns the sizes.
     */
    private ArrayList<AdUnitItem> adUnits = new ArrayList<>();

    public QAPreviewAdUnitAdapter() {
        reload();
    }

    /**
     * notifyDataSetChanged is needed so the visible rows rebind their checkboxes to the new flags.
     */
    private void setAllChecked(boolean checked) {
        for (AdUnitItem item : adUnits) {
            item.selected = checked;
        }
        notifyDataSetChanged();
    }

    /**
     * selected always starts false and exists only in memory; enabled mirrors the stored ad flag
     * when the item is created.
     */
    static class AdUnitItem {
        String adUnit;
        String size;
        boolean selected;
        boolean enabled;

        AdUnitItem(String adUnit, String size, boolean enabled) {
            this.adUnit = adUnit;
            this.size = size;
            this.enabled = enabled;
        }
    }

    private void loadAdUnits() {
        // The order of this array fixes the order of the rows.
        final String[] formats = {"banner", "inter", "tinter", "splash"};

        for (String format : formats) {
            for (String size : AppPreferences.getInstance().getQaPreviewSizes(format)) {
                // Null or empty sizes are skipped, so they never become rows.
                if (!TextUtils.isEmpty(size)) {
                    AdUnitItem item = new AdUnitItem(format, size, AppPreferences.getInstance().isAdFlagSet(format, size));
                    adUnits.add(item);
                }
            }
        }
    }

    /**
     * Matches are gathered first and removed afterwards, because removing inside the for-each loop
     * would throw ConcurrentModificationException. AdUnitItem does not override equals, so
     * removeAll drops exactly these instances.
     */
    public void deleteSelected() {
        List<AdUnitItem> selected = new ArrayList<>();

        for (AdUnitItem item : adUnits) {
            if (item.selected) {
                selected.add(item);
                AppPreferences.getInstance().enableAdUnitSizeDefaults(item.adUnit, item.size);
            }
        }

        adUnits.removeAll(selected);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers see later reloads and deletions, and any changes they make
     * affect the adapter.
     */
    public ArrayList<AdUnitItem> getAdUnits() {
        return adUnits;
    }

    public int countSelected() {
        int count = 0;
        for (AdUnitItem item : adUnits) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    public void reload() {
        adUnits.clear();
        loadAdUnits();
        notifyDataSetChanged();
    }

    public void selectAll() {
        setAllChecked(true);
    }

    public void deselectAll() {
        setAllChecked(false);
    }

    @Override
    public int getCount() {
        return adUnits.size();
    }

    @Override
    public Object getItem(int position) {
        return adUnits.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the same item gets a different id after rows above it are
        // deleted.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        final AdUnitItem item = adUnits.get(position);

        ViewHolder holder;
        View view;
        // A null row means nothing is being recycled; otherwise the holder stored in the tag skips
        // the view lookups.
        if (row == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.qa_preview_item, parent, false);
            holder.checkBox = (CheckBox) view.findViewById(R.id.adUnit_checkbox);
            holder.label = (TextView) view.findViewById(R.id.adunit_textview);
            holder.toggle = (Switch) view.findViewById(R.id.adunit_switch_button);
            view.setTag(holder);
        }
        else {
            view = row;
            holder = (ViewHolder) view.getTag();
        }

        holder.label.setText(String.format("%s %s", item.adUnit, item.size));

        // The old listener is removed before setChecked so that a recycled row does not write the
        // new item's state into the item it was previously bound to.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.selected);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.selected = isChecked;
            }
        });

        // The same reset is needed here; otherwise rebinding a recycled row would also call
        // setAdFlag and change the stored flag of the previous item.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(item.enabled);
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.enabled = isChecked;
                AppPreferences.getInstance().setAdFlag(item.adUnit, item.size, item.enabled);
            }
        });

        return view;
    }

    /**
     * Resets the stored preferences of every row, then empties the list; on an empty list only the
     * redraw happens.
     */
    public void clearAll() {
        for (AdUnitItem item : adUnits) {
            AppPreferences.getInstance().enableAdUnitSizeDefaults(item.adUnit, item.size);
        }

        adUnits.clear();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public CheckBox checkBox;
        public TextView label;
        public Switch toggle;
    }
}
