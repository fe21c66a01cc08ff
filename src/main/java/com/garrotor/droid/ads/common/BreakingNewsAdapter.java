/*
 * Feeds breaking news rows into a RecyclerView and handles taps and close actions on them.
 * updateContentLists turns the raw per-block lists into the displayed items list, then notifies
 * both the RecyclerView and the DataChangedListener. The stacked display reconciles many unseen
 * items; the ticker and classic displays keep a single current item. onCreateViewHolder and
 * onBindViewHolder pick a layout from the display type and orientation, which are read once in the
 * constructor, and style each row. Row clicks go through the shared ItemActionListener, which
 * opens a details pager, a browser or a paywall dialog; close clicks fade the row out, drop it
 * from items and record it in AppPreferences.
 */
package com.garrotor.droid.ads.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.AdUtils;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.adwrapper.v2.BrowserActivity;
import com.garrotor.droid.adwrapper.v2.DetailsActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.VerveUtils.BreakingNewsDisplay;
import com.garrotor.droid.adwrapper.v2.flexibleui.ColorParser;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssLinearLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssRelativeLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssScalableTextView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;
import com.garrotor.droid.foxwogx.v2.flexibleui.ripple.BackgroundHelper;
import com.garrotor.droid.foxwogx.v2.flexibleui.ripple.RoundRectDrawable;
import com.garrotor.droid.foxwogx.v2.paywall.verve.PaywallLoginHandler;

import java.util.ArrayList;
import java.util.List;

public class BreakingNewsAdapter extends RecyclerView.Adapter<BreakingNewsAdapter.BreakingNewsViewHolder> {
    /**
     * Cut-off used by truncateTitle: longer block or category names are shortened to 39 characters
     * plus an ellipsis.
     */
    private static final int MAX_TITLE_LENGTH = 40;

    /**
     * Shown by truncateTitle in place of an empty or null name.
     */
    private static final String DEFAULT_TITLE = "BREAKING NEWS";

    /**
     * Both display settings are read once in the constructor, so a change to the configuration
     * affects only adapters created after it.
     */
    private final VerveUtils.BreakingNewsStyle displayOrientation;
    private final BreakingNewsDisplay displayType;

    /**
     * Quarter of the activity width, set in the constructor and applied as the maximum width of
     * the classic block-name view; zero means no limit is set.
     */
    private int titleMaxWidth = 0;

    /**
     * Rows actually displayed, each pairing a content item with its block; getItemCount and all
     * position checks use this list.
     */
    private ArrayList<BreakingNewsItem> items;
    /**
     * Raw lists last passed to updateContentLists, kept so a tap can build a details pager that
     * spans every block, not only the displayed rows.
     */
    private List<ContentApiManager.BreakingNewsItem> contentLists;

    private AppLogger logger;
    private Context context;
    private final boolean showCloseButton;

    private DataChangedListener callback;

    /**
     * Callback on receiving breaking news data changes.
     */
    public interface DataChangedListener {
        /**
         * Called when the underlying data has been updated.
         */
        void onDataChanged();
    }

    /**
     * Receives adapter positions from the view holder's root and close-button click handlers.
     */
    public interface ItemActionListener {

        /**
         * Position is an index into items, checked by the view holder before the call.
         */
        void onItemClick(int position);

        void onItemClose(int position);
    }

    /**
     * Single listener shared by every view holder; it reads the adapter's items, contentLists and
     * context directly.
     */
    private ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemClick(int position) {
            // Rechecked here because the list may have shrunk since the holder computed the
            // position.
            if (position > -1 && position < items.size()) {
                DisplayBlock actualDisplayBlock = items.get(position).getBlock();
                final ContentItem actualItem = items.get(position).getItem();
                if (actualDisplayBlock == null || actualItem == null) {
                    return;
                }
                // Items with encoded body text open in the in-app details pager; items that have
                // only a link open in the browser; items with neither do nothing.
                if (hasDetailsContent(actualItem)) {
                    ArrayList<ContentItem> itemsFromAllBlocks = new ArrayList<>();

                    // The pager is built from unseen items with body text across all blocks, so
                    // the reader can swipe on from the tapped item to other breaking stories.
                    for (ContentApiManager.BreakingNewsItem contentItemsList : contentLists) {
                        for (ContentItem item : contentItemsList.getItems()) {
                            if (!AppPreferences.getInstance().isBreakingNewsSeen(item) && hasDetailsContent(item)) {
                                itemsFromAllBlocks.add(item);
                            }
                        }
                    }

                    if (!itemsFromAllBlocks.isEmpty()) {
                        // The loop does not break, so the last entry with a matching external ID
                        // wins. If the tapped item is missing, for example because it was already
                        // marked seen, the tap is ignored.
                        int index = -1;
                        for (int i = 0; i < itemsFromAllBlocks.size(); i++) {
                            if (itemsFromAllBlocks.get(i).getExternalId().equals(actualItem.getExternalId())) {
                                index = i;
                            }
                        }

                        if (index == -1) {
                            return;
                        }

                        // Content opens only when the paywall feature is off and the block does
                        // not require the paywall; otherwise a log-in dialog is shown and no tap
                        // is reported.
                        if (!PaywallLoginHandler.isFeatureEnabled() && !PaywallLoginHandler.requiresPaywall(actualDisplayBlock)) {
                            Intent intent = DetailsActivity.createIntent(actualDisplayBlock, itemsFromAllBlocks, index, context);
                            context.startActivity(intent);
                            // The tap is reported only after the details activity has been
                            // started.
                            VerveApplication.getInstance().getConfigManager().reportBreakingTap(actualDisplayBlock, actualItem);
                        } else {
                            VerveUtils.showAlertDialog(context.getString(R.string.paywall_content_dialog_log_in_title),
                                    context.getString(R.string.paywall_content_dialog_text_log_in), context);
                        }
                    }
                } else if (hasWebUrl(actualItem)) {
                    // Same paywall gate as the details branch, applied before the item link is
                    // opened in the browser.
                    if (!PaywallLoginHandler.isFeatureEnabled() && !PaywallLoginHandler.requiresPaywall(actualDisplayBlock)) {
                        Intent intent = BrowserActivity.createIntent(actualDisplayBlock.getName(), actualItem.getLink(), context);
                        context.startActivity(intent);
                        VerveApplication.getInstance().getConfigManager().reportBreakingTap(actualDisplayBlock, actualItem);
                    } else {
                        VerveUtils.showAlertDialog(context.getString(R.string.paywall_content_dialog_log_in_title),
                                context.getString(R.string.paywall_content_dialog_text_log_in), context);
                    }
                }
            }
        }


        @Override
        public void onItemClose(int position) {
            // Records the dismissal only; the row itself is removed by the fade-out callback in
            // the view holder.
            if (position > -1 && position < items.size()) {
                switch (displayType) {
                    // Stacked rows are remembered one by one, and updateContentLists skips them
                    // through isBreakingNewsSeen. The single-row displays instead store a date
                    // taken from the closed item.
                    case STACKED:
                        AppPreferences.getInstance().markBreakingNewsSeen(items.get(position).getItem());
                        break;
                    case TICKER:
                    case CLASSIC:
                        AppPreferences.getInstance().setLastBreakingNewsDate(items.get(position).getItem());
                        break;
                }
                if (callback != null) {
                    callback.onDataChanged();
                }
            }
        }
    };

    /**
     * Creates a new adapter for a list of Breaking News
     *
     * @param context  the activity context
     * @param callback the object implementing the interface
     */
    public BreakingNewsAdapter(Context context, DataChangedListener callback) {
        // The context must be an Activity, because the screen-width lookup casts it. An
        // application context would throw ClassCastException here.
        this.context = context;
        this.contentLists = new ArrayList<>();
        this.items = new ArrayList<>();
        this.callback = callback;
        // For example, a 1080-pixel-wide activity gives a 270-pixel limit for the classic block
        // name.
        titleMaxWidth = VerveUtils.getActivityScreenWidth((Activity) context) / 4;

        logger = VerveApplication.getInstance().getLogger();
        displayOrientation = VerveUtils.getBreakingNewsStyle();
        displayType = VerveUtils.getBreakingNewsDisplay();
        showCloseButton = VerveUtils.isBreakingNewsCloseAllowed();
        logger.logInfo("BreakingNewsListAdapter", "DISPLAY_ORIENTATION: " + displayOrientation.name() +
                ", DISPLAY_TYPE: " + displayType.name() + ", showXButton: " + showCloseButton);
    }

    @Override
    public BreakingNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Classic always uses the ticker layout; ticker and stacked choose the horizontal or
        // vertical layout from the orientation. The view holder later casts views in these layouts
        // to specific Css types, so each layout must contain matching ids.
        View v = null;
        if (displayType.equals(BreakingNewsDisplay.CLASSIC)) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.breaking_news_ticker, parent, false);
        } else if (displayType.equals(BreakingNewsDisplay.TICKER) || displayType.equals(BreakingNewsDisplay.STACKED)) {
            if (displayOrientation.equals(VerveUtils.BreakingNewsStyle.HORIZONTAL)) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.breaking_news_horizontal, parent, false);
            } else if (displayOrientation.equals(VerveUtils.BreakingNewsStyle.VERTICAL)) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.breaking_news_vertical, parent, false);
            }
        }

        // Every holder receives the same adapter-level itemListener.
        return new BreakingNewsViewHolder(v, itemListener);
    }

    @Override
    public void onBindViewHolder(BreakingNewsViewHolder holder, int position) {
        BreakingNewsItem item = items.get(position);
        // Visibility is reset because a closed row is left INVISIBLE by the fade-out animation,
        // and its view may be recycled for another item.
        holder.itemView.setVisibility(View.VISIBLE);
        // A row with a missing block or item stays visible but is not filled in.
        if (item.getBlock() == null || item.getItem() == null) {
            logger.logProblem("BreakingNewsListAdapter-onBindViewHolder", "Breaking news item error. Problematic item will not be shown!");
            return;
        }

        // The arrow hints that the row is tappable, matching the two cases onItemClick acts on.
        if (!hasDetailsContent(item.getItem()) && !hasWebUrl(item.getItem())) {
            holder.arrowView.setVisibility(View.GONE);
        } else {
            holder.arrowView.setVisibility(View.VISIBLE);
        }

        String title = item.getItem().getTitle();
        if (!TextUtils.isEmpty(title)) {
            holder.titleView.setText(title);
        }

        // In stacked and ticker rows the label is the item's category annotation, or the block
        // name when no category is given, upper-cased. Classic rows always show the block name.
        if (displayType.equals(BreakingNewsDisplay.STACKED) || displayType.equals(BreakingNewsDisplay.TICKER)) {
            String color = AdUtils.getColor(item.getItem().getAnnotations());
            String valueCategory = AdUtils.getCategory(item.getItem().getAnnotations());

            String value;
            if (TextUtils.isEmpty(valueCategory)) {
                value = truncateTitle(item.getBlock().getName());
            } else {
                value = truncateTitle(valueCategory);
            }

            // Red is the fallback when the annotation gives no colour or the string fails to
            // parse.
            int parsedColor = Color.RED;
            if (!TextUtils.isEmpty(color)) {
                // A bare hex value is prefixed before parsing, so "ff0000" becomes "#ff0000".
                if (!color.startsWith("#")) {
                    color = "#" + color;
                }
                int colorValue = ColorParser.parseColorOrDefault(color, Color.RED);
                // The parsed colour is kept only when the prefixed string is not exactly six
                // characters long; the seven-character "#ff0000" from the example above passes
                // this test.
                if (color.length() != 6) {
                    parsedColor = colorValue;
                }
            }

            // Horizontal rows fill the side panel with the colour and pick white or black label
            // text for contrast; vertical rows use the colour for the label text.
            if (displayOrientation.equals(VerveUtils.BreakingNewsStyle.HORIZONTAL)) {
                holder.backgroundLayout.setBackgroundColor(parsedColor);

                if (VerveUtils.isDarkColor(parsedColor)) {
                    ((CssTextView) holder.blockNameView).setTextColor(Color.WHITE);
                } else {
                    ((CssTextView) holder.blockNameView).setTextColor(Color.BLACK);
                }

            } else if (displayOrientation.equals(VerveUtils.BreakingNewsStyle.VERTICAL)) {
                ((CssTextView) holder.blockNameView).setTextColor(parsedColor);
            }

            ((CssTextView) holder.blockNameView).setText(value.toUpperCase());

        } else if (displayType.equals(BreakingNewsDisplay.CLASSIC)) {
            // The classic name view is a CssScalableTextView, which differs from the CssTextView
            // used by the other displays, so each branch casts to its own type.
            if (titleMaxWidth > 0) {
                ((CssScalableTextView) holder.blockNameView).setMaxWidth(titleMaxWidth);
            }
            ((CssScalableTextView) holder.blockNameView).setText(truncateTitle(item.getBlock().getName()));
        }

        // Flexible-UI styling runs last, so its rules are applied on top of the colours set above.
        VerveApplication.getInstance().getFlexibleUi().applyStyling(context.getApplicationContext(), holder);
    }

    @Override
    public void onViewRecycled(BreakingNewsViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(BreakingNewsViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on the row root once the row leaves the window.
        holder.rootView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<ContentApiManager.BreakingNewsItem> getContentLists() {
        return contentLists;
    }

    /**
     * Sets a new list of Breaking News items
     *
     * @param contentLists the new breaking news list
     */
    public void updateContentLists(List<ContentApiManager.BreakingNewsItem> contentLists) {
        // Every failure clears items, and the listener is still called afterwards, so the UI is
        // refreshed to an empty list.
        try {
            if (contentLists == null) {
                throw new ContentException("Content list null!");
            }

            // Stored before any filtering, so onItemClick later sees the full lists even when the
            // rows shown are fewer.
            this.contentLists = contentLists;

            boolean dataChanged = false;

            ArrayList<BreakingNewsItem> newItems = new ArrayList<>();

            // The display type is read again from VerveUtils here instead of the field set in the
            // constructor.
            switch (VerveUtils.getBreakingNewsDisplay()) {
                case STACKED:
                    for (ContentApiManager.BreakingNewsItem listElement : contentLists) {
                        for (ContentItem contentItem : listElement.getItems()) {
                            // Entries with a null block or null item, items already marked seen,
                            // and items with an empty title are skipped.
                            if (listElement.getBlock() != null && contentItem != null) {
                                if (!AppPreferences.getInstance().isBreakingNewsSeen(contentItem)
                                        && !TextUtils.isEmpty(contentItem.getTitle())) {
                                    newItems.add(new BreakingNewsItem(listElement.getBlock(), contentItem));
                                }
                            }
                        }

                        // Reconciliation runs inside the loop over blocks, so newItems accumulates
                        // across blocks and items is compared against the running total after each
                        // block. The RecyclerView may therefore be notified once per block.
                        if (items.isEmpty()) {
                            items.addAll(newItems);
                            dataChanged = true;
                        } else {
                            dataChanged = false;
                            ArrayList<BreakingNewsItem> itemsToRemove = new ArrayList<>();
                            // An existing row survives only if newItems holds the same external ID
                            // and block ID with a publication date equal to or later than its own;
                            // otherwise it is removed.
                            for (BreakingNewsItem item : items) {
                                BreakingNewsItem itemToRemove = item;
                                for (BreakingNewsItem newItem : newItems) {
                                    if (item.getItem().getExternalId().equals(newItem.getItem().getExternalId())
                                            && item.getBlock().getId() == newItem.getBlock().getId()) {
                                        if (newItem.getItem().getPubDate().after(item.getItem().getPubDate())
                                                || newItem.getItem().getPubDate().equals(item.getItem().getPubDate())) {
                                            itemToRemove = null;
                                        }
                                    }
                                }

                                if (itemToRemove != null) {
                                    itemsToRemove.add(itemToRemove);
                                    dataChanged = true;
                                }
                            }

                            items.removeAll(itemsToRemove);

                            ArrayList<BreakingNewsItem> newItemsToAdd = new ArrayList<>();
                            // A new row is added only if no remaining row already has its external
                            // ID and block ID, so repeated updates do not duplicate rows.
                            for (BreakingNewsItem newItem : newItems) {
                                BreakingNewsItem itemToAdd = newItem;
                                for (BreakingNewsItem item : items) {
                                    if (newItem.getItem().getExternalId().equals(item.getItem().getExternalId())
                                            && newItem.getBlock().getId() == item.getBlock().getId()) {
                                        itemToAdd = null;
                                    }
                                }

                                if (itemToAdd != null) {
                                    newItemsToAdd.add(itemToAdd);
                                    dataChanged = true;
                                }
                            }

                            items.addAll(newItemsToAdd);
                        }

                        if (dataChanged) {
                            notifyDataSetChanged();
                        }
                    }
                    break;

                case TICKER:
                case CLASSIC:
                    // Ticker and classic show only the first item of the first block; an empty or
                    // null list, or a null first item, empties the display.
                    if (contentLists.isEmpty() || contentLists.get(0) == null) {
                        throw new ContentException("Content list empty!");
                    }

                    ContentApiManager.BreakingNewsItem listItem = contentLists.get(0);
                    if (listItem.getItems() == null || listItem.getItems().isEmpty() ||
                            listItem.getItems().get(0) == null) {
                        throw new ContentException("Content items exception");
                    }

                    ContentItem contentItem = listItem.getItems().get(0);
                    // While the first item counts as recent in AppPreferences, the method leaves
                    // items untouched. The listener is still called afterwards.
                    if (AppPreferences.getInstance().isBreakingNewsRecent(contentItem)) {
                        break;
                    }

                    if (listItem.getBlock() == null) {
                        throw new ContentException("Display block null");
                    }

                    BreakingNewsItem newItem = new BreakingNewsItem(listItem.getBlock(), contentItem);
                    if (items.isEmpty()) {
                        items.add(newItem);
                        dataChanged = true;
                    } else {
                        // items holds at most one entry for these displays, so position 0 is the
                        // current row.
                        BreakingNewsItem oldItem = items.get(0);
                        // The current row is replaced only when the new item differs in external
                        // ID or block ID. The same item leaves the current row as it is.
                        if (!(oldItem.getItem().getExternalId().equals(newItem.getItem().getExternalId()) &&
                                oldItem.getBlock().getId() == newItem.getBlock().getId())) {
                            items.clear();
                            items.add(newItem);
                            dataChanged = true;
                        }
                    }

                    if (dataChanged) {
                        notifyDataSetChanged();
                    }
                    break;
            }
        } catch (NullPointerException e) {
            items.clear();
            logger.logFailure("BreakingNewsListAdapter-onBindViewHolder", "Error occured when loading breaking news data to adapter!");
        } catch (ContentException e) {
            items.clear();
        }

        if (callback != null) {
            callback.onDataChanged();
        }
    }

    /**
     * True only for a non-empty encoded body, the content the details pager shows; the item itself
     * must not be null.
     */
    public static boolean hasDetailsContent(ContentItem content) {
        if (content.getEncoded() != null && content.getEncoded().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * True for any non-empty link; the link is not checked further.
     */
    public static boolean hasWebUrl(ContentItem content) {
        return (content.getLink() != null && content.getLink().length() > 0) ? true : false;
    }

    private String truncateTitle(String title) {
        String result = DEFAULT_TITLE;

        if (!TextUtils.isEmpty(title)) {
            // Markup is stripped before measuring, so the limit counts visible characters only.
            result = VerveUtils.fromHtml(title).toString();

            if (result.length() > MAX_TITLE_LENGTH) {
                // For example, a 50-character name keeps its first 39 characters plus "...",
                // giving 42 characters in all.
                result = result.substring(0, MAX_TITLE_LENGTH - 1) + "...";
            }
        }

        return result;
    }


    /**
     * Pairs a content item with the block it came from, because taps and the duplicate check in
     * updateContentLists need both.
     */
    private class BreakingNewsItem {
        private ContentItem item;
        private DisplayBlock block;

        public BreakingNewsItem(DisplayBlock block, ContentItem item) {
            this.item = item;
            this.block = block;
        }

        public ContentItem getItem() {
            return item;
        }

        public DisplayBlock getBlock() {
            return block;
        }
    }

    /**
     * ViewHolder for a breaking news item
     */
    public class BreakingNewsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Declared as a plain View because its type depends on the layout: CssScalableTextView for
         * classic, CssTextView otherwise.
         */
        protected View blockNameView;
        protected CssTextView titleView;
        protected ImageView closeButton;
        protected ImageView arrowView;

        protected CssRelativeLayout rootView;
        /**
         * Present only in stacked or ticker rows with horizontal orientation; null elsewhere.
         */
        protected CssRelativeLayout backgroundLayout = null;

        /**
         * Present only in classic rows; null elsewhere.
         */
        protected CssLinearLayout dividerLayout = null;

        protected ItemActionListener itemListener;

        /**
         * Creates a new View.ViewHolder instance
         *
         * @param view The view with all details set
         */
        public BreakingNewsViewHolder(View view, ItemActionListener itemListener) {
            super(view);

            this.itemListener = itemListener;

            // The layouts must contain these ids, because the casts and the calls below fail on a
            // missing or differently typed view.
            rootView = (CssRelativeLayout) view.findViewById(R.id.rootView);
            // Ticker rows drop the layout's margins, so they sit flush against the list edges.
            if (displayType.equals(BreakingNewsDisplay.TICKER)) {
                ViewGroup.MarginLayoutParams params =
                        (RecyclerView.LayoutParams) rootView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                rootView.setLayoutParams(params);
            }

            if ((displayType.equals(BreakingNewsDisplay.STACKED) ||
                    displayType.equals(BreakingNewsDisplay.TICKER)) &&
                    displayOrientation.equals(VerveUtils.BreakingNewsStyle.HORIZONTAL)) {

                Resources res = context.getResources();
                // The coloured side panel takes a quarter of the display width, for example 270
                // pixels on a 1080-pixel display.
                int w = res.getDisplayMetrics().widthPixels / 4;

                backgroundLayout = (CssRelativeLayout) view.findViewById(R.id.backgroundLayout);
                backgroundLayout.setLayoutParams(new RelativeLayout.LayoutParams(w, RecyclerView.LayoutParams.MATCH_PARENT));
            }

            blockNameView = view.findViewById(R.id.textViewBlockName);

            titleView = (CssTextView) view.findViewById(R.id.textViewNewsTitle);

            closeButton = (ImageView) view.findViewById(R.id.buttonClose);

            arrowView = (ImageView) view.findViewById(R.id.imageArrow);

            // Classic rows style a separator and select the title, which a marquee-style text view
            // needs in order to scroll. Other rows get a grey ripple over the stacked background
            // colour.
            if (displayType.equals(BreakingNewsDisplay.CLASSIC)) {
                dividerLayout = (CssLinearLayout) view.findViewById(R.id.layoutDevider);

                dividerLayout.setElement(StyleSelector.ofTagAndClass("view", "separator"));
                titleView.setSelected(true);
            } else {
                BackgroundHelper.setRippleBackground(
                        new RoundRectDrawable(ContextCompat.getColor(view.getContext(),
                                R.color.breaking_news_default_background_stacked), 0, 0, 0),
                        new RoundRectDrawable(Color.argb(255, 125, 125, 125), 0, 0, 0),
                        null,
                        Color.argb(255, 125, 125, 125),
                        rootView);

                ((CssTextView) blockNameView).setElement(StyleSelector.ofTagAndClass("view", "section-title"));
            }

            // These selectors link the views to the flexible-UI rules applied in onBindViewHolder.
            rootView.setElement(StyleSelector.ofTagAndClass("view", "breaking-news"));
            titleView.setElement(StyleSelector.ofTagAndClass("view", "title"));

            FadeAnimations.fadeIn(view);

            // The close button is hidden for the life of the holder when closing is not allowed by
            // configuration.
            if (!showCloseButton) {
                closeButton.setVisibility(View.GONE);
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than stored, so it stays correct
                    // after other rows have been removed.
                    int position = getAdapterPosition();

                    if (position > -1 && position < items.size() && itemListener != null) {
                        itemListener.onItemClick(position);
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // Animates the whole item view, not only the close button
                    FadeAnimations.fadeOut(view, new FadeAnimations.AnimationEndCallback() {
                        @Override
                        public void onAnimationDone() {
                            int position = getAdapterPosition();

                            // Checked again when the animation is done, because the list may have
                            // changed while the row was fading.
                            if (position > -1 && position < items.size()) {
                                items.remove(position);
                                notifyItemRemoved(position);
                            }
                        }
                    }, getAdapterPosition() == getItemCount() - 1);

                    // onItemClose receives the position current at click time, while the removal
                    // waits for the animation callback. If the view is not shown, no fade starts
                    // and the row stays in items although the close is still recorded.
                    if (itemListener != null && getAdapterPosition() > -1) {
                        itemListener.onItemClose(getAdapterPosition());
                    }
                }
            });
        }

        public View getBlockNameView() {
            return blockNameView;
        }

        public CssLinearLayout getDividerLayout() {
            return dividerLayout;
        }

        public CssTextView getTitleView() {
            return titleView;
        }

        public CssRelativeLayout getRootView() {
            return rootView;
        }
    }

    /**
     * A set of animations that are used by the breaking news item views
     */
    private static class FadeAnimations {
        /**
         * Shared by both animations: fully visible to fully transparent over 300 ms.
         */
        private static final float OPAQUE_ALPHA = 1;
        private static final float TRANSPARENT_ALPHA = 0;
        private static int ANIMATION_DURATION = 300;

        /**
         * Callback of the fade out animation
         */
        public interface AnimationEndCallback {
            /**
             * Called when the animation starts, or when it ends for the last item
             */
            void onAnimationDone();
        }

        /**
         * Fades in while growing vertically from zero height to full height; the scale pivot is
         * the view's top-left corner.
         */
        private static AnimationSet createFadeInAnimation(View view) {
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation fadeIn = new AlphaAnimation(TRANSPARENT_ALPHA, OPAQUE_ALPHA);
            fadeIn.setDuration(ANIMATION_DURATION);

            ScaleAnimation scaleFadeIn = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
            scaleFadeIn.setDuration(ANIMATION_DURATION);

            // Add animations to animation set

            set.addAnimation(fadeIn);
            set.addAnimation(scaleFadeIn);
            set.setRepeatCount(0);

            return set;
        }

        /**
         * Fades out while shrinking toward the top-left corner. The last flag decides whether the
         * callback fires when the animation starts or when it ends.
         */
        private static AnimationSet createFadeOutAnimation(final View view,
                                                           final AnimationEndCallback callback,
                                                           final boolean last) {
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation hide = new AlphaAnimation(OPAQUE_ALPHA, TRANSPARENT_ALPHA);
            hide.setDuration(ANIMATION_DURATION);

            ScaleAnimation scaleFadeOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
            scaleFadeOut.setDuration(ANIMATION_DURATION);


            set.addAnimation(hide);
            set.addAnimation(scaleFadeOut);
            set.setRepeatCount(0);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // For any row but the last, the callback fires as soon as the animation
                    // starts, so the row is removed without waiting for the fade to finish.
                    if (callback != null && !last) {
                        callback.onAnimationDone();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is left INVISIBLE; onBindViewHolder resets it to VISIBLE when the
                    // view is reused.
                    view.setVisibility(View.INVISIBLE);

                    // For the last row, the callback waits until the fade has finished.
                    if (callback != null && last) {
                        callback.onAnimationDone();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            return set;
        }

        /**
         * Plays the fade in animation
         */
        public static void fadeIn(View view) {
            // Starts only when the view and all its ancestors are visible and attached to the
            // window.
            if (view.isShown()) {
                view.startAnimation(createFadeInAnimation(view));
            }
        }

        /**
         * Plays the fade out animation, hiding the view when the animation ends
         *
         * @param view     the view
         * @param callback the callback run when the animation starts, or ends if last is set. This parameter is optional
         * @param last     whether the view is the last item
         */
        public static void fadeOut(View view, AnimationEndCallback callback, boolean last) {
            // Starts only when the view is shown; otherwise neither the animation nor the callback
            // runs.
            if (view.isShown()) {
                view.startAnimation(createFadeOutAnimation(view, callback, last));
            }
        }
    }

    /**
     * Internal signal for malformed content: updateContentLists throws it and catches it itself to
     * empty the display.
     */
    private class ContentException extends Exception {
        public ContentException(String message) {
            super(message);
        }
    }
}
