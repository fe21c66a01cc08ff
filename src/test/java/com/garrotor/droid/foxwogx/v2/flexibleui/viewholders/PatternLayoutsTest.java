package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.FrameLayout;

import com.garrotor.droid.adwrapper.v2.flexibleui.PatternViewHolderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternLayoutsTest {

    @Test
    public void everyPatternTypeInflatesTheViewsOfItsHolder() {
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        Class<?>[] holders = {SizedViewHolder.class, HiddenTextViewHolder.class, GalleryViewHolder.class,
                ThumbnailBodyViewHolder.class, GalleryViewHolder.class, ThumbnailBodyViewHolder.class,
                ImageViewHolder.class, NewsTextViewHolder.class, NewsBodyViewHolder.class, ActionViewHolder.class,
                AuthorViewHolder.class, ArticleBodyViewHolder.class, TitleDateViewHolder.class, AuthorViewHolder.class,
                ArticleViewHolder.class, ArticleViewHolder.class, SummaryViewHolder.class, InfoViewHolder.class,
                InfoViewHolder.class, NewsViewHolder.class, UnderlineViewHolder.class, AdViewHolder.class};
        for (int type = 0; type < holders.length; type++) {
            CssViewHolder holder = PatternViewHolderHelper.createViewHolder(parent, null, type);
            assertEquals("type " + type, holders[type], holder.getClass());
        }
        ThumbnailBodyViewHolder thumbnail = (ThumbnailBodyViewHolder) PatternViewHolderHelper.createViewHolder(parent, null, 3);
        assertNotNull(thumbnail.body);
        assertNotNull(thumbnail.titleText);
        assertNotNull(thumbnail.imageView);
    }
}
