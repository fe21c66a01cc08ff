/*
 * Backs a list of the JPEG screenshots in the screenshot folder on external storage, with a
 * checkbox on each row for multi-select. reload() rescans the folder and replaces items with
 * fresh, unselected entries. getView binds each row's name, image and checkbox to a
 * ScreenShotItem, whose selected flag is the only selection state. deleteSelected removes the
 * selected files from disk and then reloads. FOLDER_NAME, JpgFileFilter and getScreenShotFolder
 * are shared with the other screenshot classes.
 */
package com.garrotor.droid.foxwogx.v2.adpreview;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Ad Preview ScreenShot Adapter
 */

public class ScreenShotAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever reload reorders or removes files.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View view;
        ViewHolder holder;

        final ScreenShotItem item = items.get(position);

        // New rows cache their child views in a ViewHolder tag; recycled rows reuse them.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);

            view = inflater.inflate(R.layout.ad_preview_screenshots_item, container, false);

            holder = new ViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.screenshotImage);
            holder.fileNameView = (TextView) view.findViewById(R.id.fileNameText);
            holder.checkBox = (CheckBox) view.findViewById(R.id.message_checkbox);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.fileNameView.setText(item.fileName);

        // Get image path
        String imagePath = folderPath + File.separator + item.fileName;

        // Load thumbnail
        File file = new File(imagePath);
        if (file.exists()) {
            holder.thumbnail.setImageURI(Uri.fromFile(file));
        }

        holder.checkBox.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
        // The listener is detached before setChecked, so restoring a recycled row's state does not
        // write into the item that row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.selected);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.selected = isChecked;
            }
        });

        return view;
    }

    /**
     * Changes the model, then notifies so that visible checkboxes are rebound.
     */
    private void setAllSelected(boolean selected) {
        for (ScreenShotItem item : items) {
            item.selected = selected;
        }

        notifyDataSetChanged();
    }

    public void selectAll() {
        setAllSelected(true);
    }

    public void deselectAll() {
        setAllSelected(false);
    }

    public int getSelectedCount() {
        int count = 0;
        for (ScreenShotItem item : items) {
            if (item.selected) {
                count++;
            }
        }

        return count;
    }

    /**
     * The reload rebuilds the list from what remains on disk, so a file that could not be deleted
     * stays listed, now unselected.
     */
    public void deleteSelected() {
        ArrayList<ScreenShotItem> result = new ArrayList<>();
        for (ScreenShotItem item : items) {
            if (item.selected) {
                // Delete the image from disk
                String imagePath = folderPath + File.separator + item.fileName;
                File file = new File(imagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        // Reload data
        reload();
    }

    public void reload() {
        // A null path from getScreenShotFolder leaves the current list unchanged.
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }

        ArrayList<ScreenShotItem> list = new ArrayList<>();

        File parentFolder = new File(folderPath);
        // listFiles returns null for a missing or unreadable folder, and its order is not sorted.
        File[] files = parentFolder.listFiles(new JpgFileFilter());

        if (files != null) {
            for (File file : files) {
                VerveLogger.log("Ad Preview Jpg filename found: " + file.getName());

                list.add(new ScreenShotItem(file.getName()));
            }
        }

        // Replace old results
        items.clear();
        items = list;

        notifyDataSetChanged();
    }

    public ArrayList<ScreenShotItem> getItems() {
        return items;
    }


    private Context context;
    private boolean selectionEnabled = true;
    private String folderPath;
    private ArrayList<ScreenShotItem> items = new ArrayList<>();

    /**
     * Resolves, and if needed creates, the folder, then scans it immediately.
     */
    ScreenShotAdapter(Context ctx) {
        this.context = ctx;

        this.folderPath = getScreenShotFolder();
        reload();
    }

    /**
     * Returns the absolute path of FOLDER_NAME under the external storage root, creating only that
     * last level with mkdir when it is missing; returns null when creation fails.
     */
    public static String getScreenShotFolder() {
        String folder = null;

        File parentFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), FOLDER_NAME);

        if (parentFolder.exists()) {
            folder = parentFolder.getAbsolutePath();
        } else {
            if (!parentFolder.mkdir()) {
                VerveLogger.log("Cannot create Ad Preview Screenshots folder");
            } else {
                folder = parentFolder.getAbsolutePath();
            }
        }

        return folder;
    }

    private static class ViewHolder {
        TextView fileNameView;
        public ImageView thumbnail;
        CheckBox checkBox;
    }

    /**
     * Accepts any name ending in "jpg" in any case, for example a.JPG; toLowerCase uses the
     * default locale.
     */
    static class JpgFileFilter implements FileFilter {

        private final String[] EXTENSIONS = new String[]{
                "jpg"
        };

        @Override
        public boolean accept(File file) {
            for (String extension : EXTENSIONS) {
                if (file.getName().toLowerCase().endsWith(extension)) {
                    return true;
                }
            }
            return false;
        }
    }

    static class ScreenShotItem {

        String fileName;
        boolean selected;

        public ScreenShotItem(String fileName) {
            this.fileName = fileName;
        }
    }

    public static final String FOLDER_NAME = "AdPreviewScreenShots";
}
