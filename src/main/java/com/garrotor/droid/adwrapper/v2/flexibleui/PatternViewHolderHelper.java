/*
 * Turns layout pattern names into integer view types and back, and builds a list cell for a type.
 * A name such as "title-over-photo" goes through getTypeFromName to an int. createViewHolder then
 * inflates a layout for that int and wraps it in the view holder class paired with that type.
 * Layouts are found at runtime by name: getNameFromType gives the pattern name,
 * sanitizeResourceName swaps hyphens for underscores, and getLayoutId resolves the result.
 * Separate helpers pick an image URL, cut text to fit a cell, and wire the save, unsave and share
 * buttons for a content item.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.EmailSender;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.DetailsActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ActionViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.AdViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ArticleBodyViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ArticleViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.AuthorViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.BaseNewsViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.CssViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.GalleryViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.HiddenTextViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ImageViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.InfoViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.NewsBodyViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.NewsTextViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.NewsViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.SizedViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.SummaryViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ThumbnailBodyViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.TitleDateViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.UnderlineViewHolder;

public class PatternViewHolderHelper {
    /**
     * Android resource names cannot contain hyphens, so pattern names are turned into resource
     * names here. For example, "title-over-photo" becomes "title_over_photo". A null or empty
     * input is returned unchanged.
     */
    private static String sanitizeResourceName(String input) {
        return TextUtils.isEmpty(input) ? input : input.replace("-", "_");
    }

    /**
     * Two parallel tables: hyphenated pattern names from configuration, and the int view types
     * used for inflation. The mapping is not one-to-one. Several types share one name in
     * getNameFromType. TYPE_INFO, TYPE_INFO_ALT and TYPE_SEARCH_ONLINE have no name, so
     * getTypeFromName never returns them.
     */
    public static class PatternType {
        final static String TITLE_OVER_PHOTO = "title-over-photo";
        final static String TITLE_BELOW_PHOTO = "title-below-photo";
        final static String THUMBNAIL_ON_RIGHT = "thumbnail-on-right";
        final static String THUMBNAIL_ON_RIGHT_WITH_BODY = "thumbnail-on-right-with-body";
        final static String THUMBNAIL_ON_LEFT = "thumbnail-on-left";
        final static String THUMBNAIL_ON_LEFT_WITH_BODY = "thumbnail-on-left-with-body";
        final static String PHOTO_ONLY = "photo-only";
        final static String TEXT_ONLY = "text-only";
        final static String TEXT_ONLY_WITH_BODY = "text-only-with-body";
        final static String TEXT_ONLY_TALL_WITH_BODY = "text-only-tall-with-body";
        final static String TEXT_ONLY_UNDERLINED_WITH_DETAILS = "text-only-underlined-with-details";
        final static String TALL_WITH_BODY = "tall-with-body";
        final static String TITLE_OVER_PHOTO_UNDERLINED = "title-over-photo-underlined";
        final static String TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS = "title-over-photo-underlined-with-details";
        final static String SQUARISH_WITH_TITLE_ABOVE = "squarish-with-title-above";
        final static String SQUARISH_WITH_TITLE_BELOW = "squarish-with-title-below";
        final static String BODY_BELOW_PHOTO = "body-below-photo";
        final static String TEXT_ONLY_WITH_BODY_UNDERLINED = "text-only-with-body-underlined";
        /**
         * This name already uses underscores, so sanitizeResourceName leaves it as it is.
         */
        final static String LIST_ADVIEW_PLACEHOLDER = "list_adview_placeholder";

        /**
         * The types run from 0 to 21 without gaps. They are case labels in switches below, so each
         * must stay a distinct compile-time constant.
         */
        public final static int TYPE_TITLE_OVER_PHOTO = 0;
        public final static int TYPE_TITLE_BELOW_PHOTO = 1;
        public final static int TYPE_THUMBNAIL_ON_RIGHT = 2;
        public final static int TYPE_THUMBNAIL_ON_RIGHT_WITH_BODY = 3;
        public final static int TYPE_THUMBNAIL_ON_LEFT = 4;
        public final static int TYPE_THUMBNAIL_ON_LEFT_WITH_BODY = 5;
        public final static int TYPE_PHOTO_ONLY = 6;
        public final static int TYPE_TEXT_ONLY = 7;
        public final static int TYPE_TEXT_ONLY_WITH_BODY = 8;
        final static int TYPE_TEXT_ONLY_TALL_WITH_BODY = 9;
        public final static int TYPE_TEXT_ONLY_UNDERLINED_WITH_DETAILS = 10;
        final static int TYPE_TALL_WITH_BODY = 11;
        public final static int TYPE_TITLE_OVER_PHOTO_UNDERLINED = 12;
        public final static int TYPE_TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS = 13;
        final static int TYPE_SQUARISH_WITH_TITLE_ABOVE = 14;
        final static int TYPE_SQUARISH_WITH_TITLE_BELOW = 15;
        public final static int TYPE_BODY_BELOW_PHOTO = 16;
        public final static int TYPE_INFO = 17;
        final static int TYPE_INFO_ALT = 18;
        final static int TYPE_SEARCH_ONLINE = 19;
        public final static int TYPE_TEXT_ONLY_WITH_BODY_UNDERLINED = 20;
        public final static int TYPE_LIST_ADVIEW_PLACEHOLDER = 21;

        /**
         * Each constant is compared with equals on the constant side, so a null name matches
         * nothing and does not throw.
         */
        public static int getTypeFromName(String name) {
            if (TITLE_OVER_PHOTO.equals(name)) {
                return TYPE_TITLE_OVER_PHOTO;
            } else if (TITLE_BELOW_PHOTO.equals(name)) {
                return TYPE_TITLE_BELOW_PHOTO;
            } else if (THUMBNAIL_ON_RIGHT.equals(name)) {
                return TYPE_THUMBNAIL_ON_RIGHT;
            } else if (THUMBNAIL_ON_RIGHT_WITH_BODY.equals(name)) {
                return TYPE_THUMBNAIL_ON_RIGHT_WITH_BODY;
            } else if (THUMBNAIL_ON_LEFT.equals(name)) {
                return TYPE_THUMBNAIL_ON_LEFT;
            } else if (THUMBNAIL_ON_LEFT_WITH_BODY.equals(name)) {
                return TYPE_THUMBNAIL_ON_LEFT_WITH_BODY;
            } else if (PHOTO_ONLY.equals(name)) {
                return TYPE_PHOTO_ONLY;
            } else if (TEXT_ONLY.equals(name)) {
                return TYPE_TEXT_ONLY;
            } else if (TEXT_ONLY_WITH_BODY.equals(name)) {
                return TYPE_TEXT_ONLY_WITH_BODY;
            } else if (TEXT_ONLY_TALL_WITH_BODY.equals(name)) {
                return TYPE_TEXT_ONLY_TALL_WITH_BODY;
            } else if (TEXT_ONLY_UNDERLINED_WITH_DETAILS.equals(name)) {
                return TYPE_TEXT_ONLY_UNDERLINED_WITH_DETAILS;
            } else if (TALL_WITH_BODY.equals(name)) {
                return TYPE_TALL_WITH_BODY;
            } else if (TITLE_OVER_PHOTO_UNDERLINED.equals(name)) {
                return TYPE_TITLE_OVER_PHOTO_UNDERLINED;
            } else if (TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS.equals(name)) {
                return TYPE_TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS;
            } else if (SQUARISH_WITH_TITLE_ABOVE.equals(name)) {
                return TYPE_SQUARISH_WITH_TITLE_ABOVE;
            } else if (SQUARISH_WITH_TITLE_BELOW.equals(name)) {
                return TYPE_SQUARISH_WITH_TITLE_BELOW;
            } else if (BODY_BELOW_PHOTO.equals(name)) {
                return TYPE_BODY_BELOW_PHOTO;
            } else if (TEXT_ONLY_WITH_BODY_UNDERLINED.equals(name)) {
                return TYPE_TEXT_ONLY_WITH_BODY_UNDERLINED;
            } else if (LIST_ADVIEW_PLACEHOLDER.equals(name)) {
                return TYPE_LIST_ADVIEW_PLACEHOLDER;
            } else {
                // An unknown name gives -1, which createViewHolder handles in its default branch
                // as a text-only cell.
                return -1;
            }
        }

        /**
         * This is not the inverse of getTypeFromName. For example,
         * getTypeFromName("thumbnail-on-right-with-body") is 3, and type 3 maps back to
         * "thumbnail-on-right". Info types and unknown types return null, which inflateItemView
         * checks before it calls this.
         */
        public static String getNameFromType(int type) {
            switch (type) {
                case TYPE_TITLE_OVER_PHOTO:
                    return TITLE_OVER_PHOTO;
                case TYPE_TITLE_BELOW_PHOTO:
                    return TITLE_BELOW_PHOTO;
                case TYPE_THUMBNAIL_ON_RIGHT:
                // Both right-thumbnail types inflate the same layout. createViewHolder still wraps
                // them in different holder classes.
                case TYPE_THUMBNAIL_ON_RIGHT_WITH_BODY:
                    return THUMBNAIL_ON_RIGHT;
                case TYPE_THUMBNAIL_ON_LEFT:
                case TYPE_THUMBNAIL_ON_LEFT_WITH_BODY:
                    return THUMBNAIL_ON_LEFT;
                case TYPE_PHOTO_ONLY:
                    return PHOTO_ONLY;
                case TYPE_TEXT_ONLY:
                // The search-online type never reaches this case from inflateItemView, which picks
                // its own layout first. Other callers still get "text-only" for it.
                case TYPE_SEARCH_ONLINE:
                    return TEXT_ONLY;
                case TYPE_TEXT_ONLY_WITH_BODY:
                    return TEXT_ONLY_WITH_BODY;
                case TYPE_TEXT_ONLY_TALL_WITH_BODY:
                    return TEXT_ONLY_TALL_WITH_BODY;
                case TYPE_TEXT_ONLY_UNDERLINED_WITH_DETAILS:
                    return TEXT_ONLY_UNDERLINED_WITH_DETAILS;
                case TYPE_TALL_WITH_BODY:
                    return TALL_WITH_BODY;
                case TYPE_TITLE_OVER_PHOTO_UNDERLINED:
                    return TITLE_OVER_PHOTO_UNDERLINED;
                case TYPE_TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS:
                    return TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS;
                case TYPE_SQUARISH_WITH_TITLE_ABOVE:
                    return SQUARISH_WITH_TITLE_ABOVE;
                case TYPE_SQUARISH_WITH_TITLE_BELOW:
                    return SQUARISH_WITH_TITLE_BELOW;
                case TYPE_BODY_BELOW_PHOTO:
                    return BODY_BELOW_PHOTO;
                case TYPE_TEXT_ONLY_WITH_BODY_UNDERLINED:
                    return TEXT_ONLY_WITH_BODY_UNDERLINED;
                case TYPE_LIST_ADVIEW_PLACEHOLDER:
                    return LIST_ADVIEW_PLACEHOLDER;
                default:
                    return null;
            }
        }
    }

    /**
     * getIdentifier returns 0 when no layout has that name. So a missing layout comes back as 0,
     * and -1 means the lookup itself threw.
     */
    public static int getLayoutId(Context context, String name) {
        int value = -1;
        try {
            value = context.getResources().getIdentifier(sanitizeResourceName(name), "layout", context.getPackageName());
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller sees -1 and not an error.
            VerveApplication.getInstance().getLogger().log("PatternViewHolderHelper-getLayout","Configured css Layout is not supported: "+e.getMessage());
        }
        return value;
    }

    /**
     * stretched is an out-parameter. It is only ever set to true and never reset, so the caller
     * must initialise it and pass an array with at least one element. It returns null for a null
     * item, for a type other than ContentItem or MediaItem, and when no media is found.
     */
    public static String getImageUrl(Object item, int targetWidth, int targetHeight, boolean[] stretched) {
        if (item == null) {
            return null;
        }

        MediaItem media = null;
        if (item instanceof ContentItem) {
            media = VerveUtils.getFirstImageMedia((ContentItem) item);
        } else if (item instanceof MediaItem) {
            media = (MediaItem) item;
        }

        if (media != null) {
            // The comparison is strict, so square media takes the landscape branch. For example,
            // 600 wide by 800 tall asks for a height of targetHeight only and sets the flag. 800
            // by 600 or 500 by 500 asks for both targets with the last argument true.
            if (media.getHeight() > media.getWidth()) {
                // Taller than wide: size by height only and flag it for the caller
                stretched[0] = true;
                return VerveUtils.buildMediaUrl(media, 0, targetHeight, false);
            } else {
                return VerveUtils.buildMediaUrl(media, targetWidth, targetHeight, true);
            }
        }

        return null;
    }

    /**
     * A cell with an image gets a smaller text budget: maxLen is divided by the whole-number ratio
     * of cell width to image width. For example, maxLen 200 with width 300 and imageWidth 100
     * gives a ratio of 3, so 66 characters. With width 150 the ratio is 1.5, which truncates to 1,
     * so the limit stays 200. cell.width must be at least cell.imageWidth, because a ratio below 1
     * casts to 0 and the integer division then throws. An item of any other type yields "".
     */
    public static String getTruncatedText(Object item, PatternAdapter.Cell cell, int maxLen) {
        String s = "";
        if (item instanceof ContentItem) {
            s = ((ContentItem) item).getPlainText();
        } else if (item instanceof MediaItem) {
            s = ((MediaItem) item).getCaption();
        }
        if (cell.hasImage) {
            maxLen /= (int) ((double) cell.width / cell.imageWidth);
        }
        // Math.min returns text shorter than the limit whole, without going past its end.
        return s.substring(0, Math.min(maxLen, s.length()));
    }

    /**
     * The search-online and info types use fixed layouts. Every other type is resolved by pattern
     * name, and a type with no name falls back to the text-only layout. The parent is passed so
     * the child gets matching layout params, but with attachToRoot false the view is not added to
     * it.
     */
    private static View inflateItemView(ViewGroup parent, int type) {
        Context context = parent.getContext();

        int viewId;
        if (type == PatternType.TYPE_SEARCH_ONLINE) {
            viewId = R.layout.search_online_item;
        } else if (type == PatternType.TYPE_INFO || type == PatternType.TYPE_INFO_ALT) {
            viewId = R.layout.pattern_info_view;
        } else {
            String name = PatternType.getNameFromType(type);
            viewId = getLayoutId(context, name != null ? name : PatternType.TEXT_ONLY);
        }
        return LayoutInflater.from(context).inflate(viewId, parent, false);
    }

    /**
     * The holder class chosen here must match the view ids in the layout that inflateItemView
     * picked for the same type. The mover listener is passed only to the holder classes whose
     * constructors take it.
     */
    public static CssViewHolder createViewHolder(ViewGroup parent, BaseNewsViewHolder.OnBadgeMovedListener mover, int type) {
        View view = PatternViewHolderHelper.inflateItemView(parent, type);

        switch (type) {
            case PatternType.TYPE_TITLE_OVER_PHOTO:
                return new SizedViewHolder(view, mover);
            case PatternType.TYPE_TITLE_BELOW_PHOTO:
                return new HiddenTextViewHolder(view, mover);
            case PatternType.TYPE_THUMBNAIL_ON_RIGHT:
            case PatternType.TYPE_THUMBNAIL_ON_LEFT:
                return new GalleryViewHolder(view);
            case PatternType.TYPE_THUMBNAIL_ON_RIGHT_WITH_BODY:
            case PatternType.TYPE_THUMBNAIL_ON_LEFT_WITH_BODY:
                return new ThumbnailBodyViewHolder(view);
            case PatternType.TYPE_PHOTO_ONLY:
                return new ImageViewHolder(view);
            case PatternType.TYPE_TEXT_ONLY:
                return new NewsTextViewHolder(view);
            case PatternType.TYPE_TEXT_ONLY_WITH_BODY:
                return new NewsBodyViewHolder(view);
            case PatternType.TYPE_TEXT_ONLY_TALL_WITH_BODY:
                return new ActionViewHolder(view);
            case PatternType.TYPE_TEXT_ONLY_UNDERLINED_WITH_DETAILS:
            case PatternType.TYPE_TITLE_OVER_PHOTO_UNDERLINED_WITH_DETAILS:
                return new AuthorViewHolder(view, mover);
            case PatternType.TYPE_TALL_WITH_BODY:
                return new ArticleBodyViewHolder(view, mover);
            case PatternType.TYPE_TITLE_OVER_PHOTO_UNDERLINED:
                return new TitleDateViewHolder(view, mover);
            case PatternType.TYPE_SQUARISH_WITH_TITLE_ABOVE:
            case PatternType.TYPE_SQUARISH_WITH_TITLE_BELOW:
                return new ArticleViewHolder(view, mover);
            case PatternType.TYPE_BODY_BELOW_PHOTO:
                return new SummaryViewHolder(view, mover);
            case PatternType.TYPE_INFO:
            case PatternType.TYPE_INFO_ALT:
                return new InfoViewHolder(view);
            case PatternType.TYPE_SEARCH_ONLINE:
                return new NewsViewHolder(view);
            case PatternType.TYPE_TEXT_ONLY_WITH_BODY_UNDERLINED:
                return new UnderlineViewHolder(view);
            case PatternType.TYPE_LIST_ADVIEW_PLACEHOLDER:
                return new AdViewHolder(view);
            default:
                VerveLogger.warnMessage("invalid View holder type, defaulting to text only");
                // For an unknown type, inflateItemView has already inflated the text-only layout.
                // That view is dropped and the same layout is inflated again here.
                view = LayoutInflater.from(parent.getContext()).inflate(PatternViewHolderHelper.getLayoutId(parent.getContext(), PatternType.TEXT_ONLY), parent, false);
                return new NewsTextViewHolder(view);
        }
    }

    /**
     * Exactly one of save and unsave is visible, chosen by item.isFeatured(). setOnClickListener
     * replaces any earlier listener, so calling this again on a reused row rebinds it to the new
     * item instead of adding handlers. The click handlers capture item, block and both buttons,
     * and hand them to DetailsActivity.
     */
    public static void bindItemClicks(final ContentItem item, final DisplayBlock block, final View saveButton, final View unsaveButton, final View shareButton, final BaseActivity activity) {
        if (item.isFeatured()) {
            unsaveButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        } else {
            unsaveButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailsActivity.saveItem(item, block, saveButton, unsaveButton);
            }
        });
        unsaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailsActivity.unsaveItem(item, block, saveButton, unsaveButton);
            }
        });
        if (DetailsActivity.hasShareLink(item)) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is captured so the dialog is shown through its support fragment
                    // manager when the click happens.
                    EmailSender.getInstance().showShareDialog(activity.getSupportFragmentManager(), block, item);
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
            // The listener is cleared so a reused button keeps no handler from an earlier item
            // that had a share link.
            shareButton.setOnClickListener(null);
        }
    }
}
