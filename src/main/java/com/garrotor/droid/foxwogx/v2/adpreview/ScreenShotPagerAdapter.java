/*
 * Pages through the same JPEG screenshots that ScreenShotAdapter lists, inflating one view per
 * file name. reload() rescans the folder and notifies the pager. getItemPosition reports
 * POSITION_NONE for every page, so each notify makes ViewPager destroy and re-instantiate its
 * existing pages. saveState returns null and restoreState is empty, so no pager state survives
 * recreation.
 */
package com.garrotor.droid.foxwogx.v2.adpreview;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Ad preview screenshot pager adapter
 */

public class ScreenShotPagerAdapter extends PagerAdapter {

    private List<String> fileNames = new ArrayList<>();

    /**
     * Field initializers run before the constructor body, so reload() already sees this path.
     */
    private String folderPath = ScreenShotAdapter.getScreenShotFolder();

    public ScreenShotPagerAdapter() {
        reload();
    }

    public void reload() {
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }

        ArrayList<String> list = new ArrayList<>();

        File parentFolder = new File(folderPath);
        File[] files = parentFolder.listFiles(new ScreenShotAdapter.JpgFileFilter());

        if (files != null) {
            for (File file : files) {
                VerveLogger.log("Ad Preview Jpg filename found: " + file.getName());

                list.add(file.getName());
            }
        }

        // Replace old results
        fileNames.clear();
        fileNames = list;

        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        VerveLogger.log("AdPreviewScreenShotAdapter - destroyItem - position:" + position);

        // object is the page view returned by instantiateItem.
        container.removeView((ViewGroup) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        String fileName = fileNames.get(position);

        // Inflated without a parent and then added to the container below, since instantiateItem
        // must add its page itself.
        ViewGroup itemView = (ViewGroup) LayoutInflater
            .from(context)
            .inflate(R.layout.ad_preview_screenshots_pager_item, null);

        TextView fileNameText = (TextView) itemView.findViewById(R.id.fileNameText);
        fileNameText.setText(fileName);

        ImageView thumbnail = (ImageView) itemView.findViewById(R.id.screenshotImage);

        // Get image path
        String imagePath = folderPath + File.separator + fileName;

        // Load thumbnail
        File file = new File(imagePath);
        if (file.exists()) {
            thumbnail.setImageURI(Uri.fromFile(file));
        }

        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because the key returned by instantiateItem is the page view
        // itself.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt after reload, since a file name's position may have
        // changed.
        return POSITION_NONE;
    }
}
