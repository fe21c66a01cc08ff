/*
 * Resolves CSS-like style rules for the app's screens and pushes them onto views, list layouts,
 * web pages and window chrome. A StyleSheet built from the bundled default_style.css, merged with
 * style.css when the stored layout mode is the CSS one, is held in sheet. Each styling method
 * builds a CssRules.Builder over that sheet, extends its selector path with screen, view, label,
 * button, class or element parts, builds rules, and either hands them to CssView2.applyStyle or
 * reads single properties from them. Many methods do nothing unless a sheet exists and
 * remoteStyling is on, and item-level lookups match against the attributes of the PatternAdapter
 * loader last chosen with selectLoader, so initialize must run before them to store the main
 * loader. A diagnostics handler can fetch or poll remote CSS, rebuild the sheet and restart the
 * navigation activity.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.BreakingNewsAdapter;
import com.garrotor.droid.ads.common.CornerBadgeView;
import com.garrotor.droid.ads.common.StaticTextView;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssEditText;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssFrameLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssLinearLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssProgressBar;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssRelativeLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssScalableTextView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssStyler;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssView2;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.diagnostics.CssAutoRefreshHandler;
import com.garrotor.droid.foxwogx.v2.weather.WeatherIconView;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings({"TryWithIdenticalCatches", "unused"})
public class CssStyleManager {

    // Bundled asset read by createDefaultSheet; its rules form the base that both style.css and
    // any remote CSS are merged onto.
    private static final String DEFAULT_STYLE_CSS_FILE = "default_style.css";

    // Bundled override read only when initialize finds the CSS layout mode; its text also seeds
    // cssSource, so a remote download with identical text is reported as no update.
    private static final String STYLE_CSS_FILE = "style.css";

    // Key under which initialize stores the main loader; selectLoader clones new loaders from this
    // entry and removeLoader falls back to it.
    private static final String MAIN_HANDLER_KEY = "main_handler";

    // Loaders per list key. The main entry is the one initialize builds with a views handler; the
    // others are created from it with cloneEmpty by selectLoader.
    private HashMap<String, PatternAdapter<ContentItem>> loaders = new HashMap<>();

    // True only when the stored layout mode name matches the CSS mode name, ignoring case, as
    // computed by initialize; many styling methods check it together with sheet before doing
    // anything.
    private boolean remoteStyling;

    // The loader set by the last selectLoader or removeLoader call, or the main loader right after
    // initialize. Many lookups read its attributes, so their rules are matched against whichever
    // list was last selected.
    private PatternAdapter<ContentItem> loader;

    // The sheet every lookup uses: the default sheet alone, or the default merged with style.css
    // or with remote CSS. reset sets it to null, which makes initialize rebuild it and makes the
    // guarded methods return early until then.
    private StyleSheet sheet;

    // The unmerged default rules, kept so that each merge, including remote CSS in
    // remoteCssListener, starts from the defaults rather than from an earlier merged sheet.
    private StyleSheet defaultSheet;

    // Created on the first launchDiagnostics and reused afterwards; closeDiagnostics and
    // isDiagnosticsActive tolerate it being null.
    private CssAutoRefreshHandler diagnostics;

    // Text of the last CSS merged over the defaults, compared in onSuccess to skip work when a
    // fetch returns the same source. Null until style.css or a remote source has been read.
    private String cssSource;

    // defaultSheet has no initializer and nothing has set it yet, so it is always null here and
    // initialize runs on every construction whatever defaultLoader holds; the true written to
    // remoteStyling is then overwritten from the layout mode inside initialize.
    public CssStyleManager(Context context, boolean defaultLoader) {
        if (defaultLoader || defaultSheet == null) {
            remoteStyling = true;
            initialize(context);
        }
    }

    private StyleSheet createDefaultSheet(Context context) {
        return new StyleSheet(context, VerveUtils.readAssetText(DEFAULT_STYLE_CSS_FILE));
    }

    private StyleSheet createRemoteSheet(Context context) {
        // The raw text is stored in cssSource before parsing, so it is recorded even when the
        // StyleSheet constructor throws and initialize falls back to the defaults.
        cssSource = VerveUtils.readAssetText(STYLE_CSS_FILE);
        return new StyleSheet(context, cssSource);
    }

    // Styles a settings row: the row container gets "settings-screen cell" rules, its left and
    // right texts get the title and detail labels under cell, and the divider gets the separator
    // view under settings-screen. Each part is skipped when its id is missing from convertView.
    public void styleSettingsCell(View convertView) {

        // Returns only when the sheet is missing and remote styling is off at the same time; with
        // remote styling on, rules are built even while sheet is null.
        if (sheet == null && !remoteStyling) {
            return;
        }

        // No block attributes are passed, so settings rules match on selectors alone, independent
        // of the current loader.
        CssRules.Builder builder = new CssRules.Builder(sheet, null);
        builder.screen("settings-screen");
        builder.view("cell");
        CssView2 cell = convertView.findViewById(R.id.settingsItem);
        if (cell != null) {
            cell.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
        }
        builder.label("title");
        CssView2 title = convertView.findViewById(R.id.textLeft);
        if (title != null) {
            title.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
        }
        // Dropping the title label before adding detail makes detail resolve under cell beside
        // title instead of inside it.
        builder.pop();
        builder.label("detail");
        CssView2 detail = convertView.findViewById(R.id.textRight);
        if (detail != null) {
            detail.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
        }
        // Two pops remove the detail label and the cell view, so separator is resolved directly
        // under settings-screen.
        builder.pop();
        builder.pop();
        builder.view("separator");
        CssView2 separator = convertView.findViewById(R.id.settingsItemDivider);
        if (separator != null) {
            separator.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
        }
    }

    // convertView is cast to CssView2 before the null check, so it must itself be a CssView2; the
    // check only guards a null argument. The root gets screen-level rules, then the
    // modal-navigation-bar rules are built and applied to both the title container and the title
    // text.
    public void styleModalNavigationBar(View convertView) {

        if (sheet == null && !remoteStyling) {
            return;
        }

        CssRules.Builder builder = new CssRules.Builder(sheet, null);
        builder.screen("settings-screen");
        CssView2 cell = (CssView2) convertView;
        if (cell != null) {
            cell.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
        }
        builder.view("modal-navigation-bar");
        CssView2 navigationBar = convertView.findViewById(R.id.title);
        if (navigationBar != null) {
            navigationBar.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
        }
        // Same path as the container above, so the title text receives the same
        // modal-navigation-bar rules, built a second time.
        CssView2 title = convertView.findViewById(R.id.text_title);
        if (title != null) {
            title.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
        }
    }

    // The section container and its text share the "settings-screen section-header" rules; after a
    // pop the divider gets the separator rules directly under settings-screen.
    public void styleSettingsSectionHeader(View convertView) {
        if (sheet == null && !remoteStyling) {
            return;
        }

        CssRules.Builder builder = new CssRules.Builder(sheet, null);
        builder.screen("settings-screen");
        builder.view("section-header");

        CssView2 title = convertView.findViewById(R.id.settingsItemSection);

        if (title != null) {
            title.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
        }

        CssView2 text = convertView.findViewById(R.id.textLeft);
        if (text != null) {
            text.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
        }
        builder.pop();

        builder.view("separator");
        CssView2 separator = convertView.findViewById(R.id.settingsItemDivider);
        if (separator != null) {
            separator.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
        }
    }

    // No guard on sheet or remoteStyling: the builder is created over whatever sheet holds, and a
    // null rules object yields null instead of a colour.
    public Integer getBackgroundColor(Context context) {
        CssRules.Builder builder = new CssRules.Builder(sheet, null);
        builder.screen("settings-screen");
        CssRules rules = builder.build(context);
        return rules != null ? rules.getBackgroundColor() : null;
    }

    // Background of a settings row, read from settings-screen > cell; null when no rules resolve
    // or no background is set.
    public Integer getSettingsCellColor(Context context) {
        CssRules.Builder builder = new CssRules.Builder(sheet, null);
        builder.screen("settings-screen");
        builder.view("cell");
        CssRules rules = builder.build(context);
        return rules != null ? rules.getBackgroundColor() : null;
    }

    // Here modal-navigation-bar is the screen part, whereas styleModalNavigationBar adds it as a
    // view under settings-screen.
    public Integer getModalNavigationBarColor(Context context) {
        CssRules.Builder builder = new CssRules.Builder(sheet, null);
        builder.screen("modal-navigation-bar");
        CssRules rules = builder.build(context);
        return rules != null ? rules.getBackgroundColor() : null;
    }

    // Background of a settings section header, from settings-screen > section-header, with the
    // same null handling as the other colour getters.
    public Integer getSectionHeaderColor(Context context) {
        CssRules.Builder builder = new CssRules.Builder(sheet, null);
        builder.screen("settings-screen");
        builder.view("section-header");
        CssRules rules = builder.build(context);
        return rules != null ? rules.getBackgroundColor() : null;
    }

    // Rules for the story share action, matched against the current loader's attributes; null when
    // the sheet is missing or remote styling is off. Built with the two-argument build, as the
    // other story lookups are.
    public CssRules getShareActionRules(Context context) {

        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.view("story");
            builder.view("share");
            return builder.build(context, false);
        }

        return null;
    }

    // Recomputes remoteStyling first, so a changed layout mode takes effect here, but rebuilds the
    // sheets only while sheet is null; reparsing therefore needs reset before this call, as
    // refresh does. On every call a fresh main loader replaces the stored entry and becomes the
    // current loader, dropping any choice made through selectLoader.
    public void initialize(Context context) {
        //Create default loader
        String subNav = AppPreferences.getInstance().
                getLayoutMode().getName();

        // Case-insensitive comparison of the stored mode's name with the CSS mode's name decides
        // whether style.css is merged and whether the guarded styling methods run.
        remoteStyling = AppPreferences.LayoutMode.CSS.getName().equalsIgnoreCase(subNav);

        if (sheet == null) {
            defaultSheet = createDefaultSheet(context);
            sheet = defaultSheet;

            // If the override fails to parse, the exception is logged and sheet stays the pure
            // default, so styling keeps working on the bundled rules.
            if (remoteStyling) {
                try {
                    // merge is called on the default so style.css rules are layered over it; the
                    // result replaces sheet while defaultSheet itself stays unmerged for later
                    // merges.
                    sheet = defaultSheet.merge(createRemoteSheet(context));
                } catch (Exception e) {
                    Log.e("Verve", "CSS StyleSheet parse error!!!");
                    sheet = defaultSheet;
                }
            }
        }
        PatternViewsHandler handler = new PatternViewsHandler() {

            // Picks the mode matched by layout rules when remote styling is off: the stored layout
            // mode name, unless the block name contains "photo" or "video" in any case, which
            // selects "gallery". Example: a block named "PhotoGallery" gives "gallery"; one named
            // "News" gives the stored mode name.
            private String getCustomMode(DisplayBlock displayBlock) {
                String blockMode = AppPreferences.getInstance().getLayoutMode().getName();
                String blockName = displayBlock.getName().toLowerCase();
                if (blockName.contains("photo") || blockName.contains("video")) {
                    blockMode = "gallery";
                }
                return blockMode;
            }

            @Override
            public LayoutSpecs getLayout(DisplayBlock displayBlock) {
                if (displayBlock.getType().contains("video")) {
                    if (VerveUtils.isEditorialVideoGallery()) {
                        return getDefaultLayout();
                    }
                } else if (displayBlock.getType().contains("savedPhotos")) {
                    boolean isLandscapeMode = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    // Example: a phone in portrait gives "3 4/3 photo-only repeat"; a tablet in
                    // landscape gives "4 16/9 title-below-photo repeat". Locale.US keeps the
                    // column count in ASCII digits whatever the device locale.
                    int columns = isLandscapeMode ? 4 : 3;
                    String ratio = isLandscapeMode ? "16/9" : "4/3";
                    String layout = VerveUtils.isTablet() ? "title-below-photo" : "photo-only";
                    return LayoutSpecs.parse(String.format(Locale.US, "%d %s %s repeat", columns, ratio, layout));
                }
                // Without a sheet, the LayoutSpecs default is returned instead of
                // getDefaultLayout.
                if (sheet == null) {
                    return LayoutSpecs.getDefault();
                }
                // In CSS mode the block's plain attributes are matched; otherwise the attributes
                // carry the mode from getCustomMode, so the sheet can choose a layout per mode and
                // for galleries.
                HashMap<String, String> attr = remoteStyling ? CssStyler.blockAttributes(displayBlock) :
                        CssStyler.blockAttributesWithLayout(displayBlock, getCustomMode(displayBlock));
                LayoutSpecs s = new CssRules.Builder(sheet, attr).element(StyleSelector.
                        ElementType.SCREEN, "section").
                        build(context.getApplicationContext()).getLayoutSpecs();
                return s == null ? getDefaultLayout() : s;
            }

            @Override
            public LayoutSpecs getDefaultLayout() {
                String layout;
                if (VerveUtils.isTablet()) {
                    boolean isLandscapeMode = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    String columns = isLandscapeMode ? "2" : "1";
                    layout = String.format("%s 240px thumbnail-on-right-with-body repeat", columns);
                } else {
                    layout = "1 16:8 title-over-photo, 1 120px thumbnail-on-right repeat";
                }
                return LayoutSpecs.parse(layout);
            }

        };
        // A new main loader replaces the previous entry and becomes the current loader each time
        // initialize runs, so loaders created earlier by selectLoader are not clones of this one.
        loader = new PatternAdapter<>();
        loader.setViewsHandler(handler);
        loaders.put(MAIN_HANDLER_KEY, loader);
    }

    // Returns true, meaning hidden, when there is no sheet, remote styling is off, no rules
    // resolve, no display is set, or the display is none; only a set display that is not none
    // gives false. isRelatedStoriesShown negates this.
    public boolean isRelatedStoriesEmpty(Context context) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.view("related-stories-collection");
            CssRules rules = builder.build(context, false);
            return rules == null || rules.getDisplay() == null || rules.getDisplay().isNone();
        }

        return true;
    }

    // Same selector path as isInlinePagingEmpty: story, then media-gallery-inline-paging.
    public boolean isMediaGalleryEmpty(Context context) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.view("story");
            builder.view("media-gallery-inline-paging");
            CssRules rules = builder.build(context, false);
            return rules == null || rules.getDisplay() == null || rules.getDisplay().isNone();
        }

        return true;
    }

    // Checks the media-gallery-inline view under story, with the same true-when-hidden outcomes as
    // the other empty checks.
    public boolean isInlineGalleryEmpty(Context context) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.view("story");
            builder.view("media-gallery-inline");
            CssRules rules = builder.build(context, false);
            return rules == null || rules.getDisplay() == null || rules.getDisplay().isNone();
        }

        return true;
    }

    // Removes a list's loader; once the map holds a single entry, the current loader is set to
    // whatever is stored under the main key.
    public void removeLoader(String viewAdapterKey) {
        loaders.remove(viewAdapterKey);
        if (loaders.size() == 1) {
            loader = loaders.get(MAIN_HANDLER_KEY);
        }
    }

    // Returns the loader for a list key, creating it on first use with cloneEmpty on the main
    // loader and storing it; either way it becomes the current loader that later attribute lookups
    // read. Requires initialize to have stored the main loader.
    public PatternAdapter<ContentItem> selectLoader(String viewAdapterKey) {
        if (loaders.containsKey(viewAdapterKey)) {
            loader = loaders.get(viewAdapterKey);
        } else {
            PatternAdapter<ContentItem> mainLoader = loaders.get(MAIN_HANDLER_KEY);
            loader = mainLoader.cloneEmpty();
            loaders.put(viewAdapterKey, loader);
        }
        return loader;
    }

    public StyleSheet getStyleSheet() {
        return sheet;
    }

    // Reads the display from the built rules; true when it is absent or none, and true when the
    // sheet is missing or remote styling is off.
    public boolean isInlinePagingEmpty(Context context) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.view("story");
            builder.view("media-gallery-inline-paging");
            CssRules rules = builder.build(context, false);
            Display2 display = rules.getDisplay();
            return display == null || display.isNone();
        }

        return true;
    }

    // Clears only the sheet; defaultSheet, the loaders and remoteStyling stay, and the next
    // initialize rebuilds both sheets.
    public void reset() {
        sheet = null;
    }

    // Corner badges are siblings of the cell stub inside its parent, found by the tag that
    // updateCornerBadge sets; null when the stub has no parent or no tagged view exists.
    private View findCornerBadge(View cellStub) {
        ViewGroup parentGroup = (ViewGroup) cellStub.getParent();
        if (parentGroup != null) {
            return parentGroup.findViewWithTag("CornerBadgeView");
        }
        return null;
    }

    // Styles a side menu subheader with attributes built from the block name and subtype. Nothing
    // is styled unless the subtitle view exists; the icon and text then get image "icon" and label
    // "title" rules under "menu subheader", each popped so the next resolves beside it.
    public void styleSection(View listView, String blockName, String blockSubType) {

        if (sheet != null && remoteStyling) {
            CssView2 subtitle = listView.findViewById(R.id.side_menu_subtitle);
            if (subtitle != null) {
                HashMap<String, String> attr = CssStyler.buildCategoryAttributes(blockName, blockSubType, null);
                CssRules.Builder builder = new CssRules.Builder(sheet, attr);
                builder.screen("menu");
                builder.view("subheader");
                subtitle.applyStyle(builder.build(listView.getContext().getApplicationContext()));

                CssView2 icon = listView.findViewById(R.id.side_menu_sub_title_icon);
                if (icon != null) {
                    icon.applyStyle(builder.image("icon").build(listView.getContext().getApplicationContext()));
                    builder.pop();
                }

                CssView2 text = listView.findViewById(R.id.side_menu_sub_title_text);
                if (text != null) {
                    text.applyStyle(builder.label("title").build(listView.getContext().getApplicationContext()));
                    builder.pop();
                }
            }
        }

    }

    // Calls refresh on each view in turn; a null entry throws. applyViews is the matching pass
    // that calls commitStyle.
    public void recycleViews(CssView2... views) {
        for (CssView2 view : views) {
            view.refresh();
        }
    }

    // Styles the activity chrome in passes separated by builder resets: the top header
    // ("navigation-header primary") with its buttons, masthead, separator and weather widget; the
    // subheader ("navigation-subheader secondary") with subtitle, paging text and link buttons;
    // the search header; and finally the main content under screen "section". Header containers
    // are applied without pop so their children's lookups include them.
    public void styleActivityChrome(Activity activity, DisplayBlock block) {
        if (sheet != null && remoteStyling) {
            HashMap<String, String> attr = CssStyler.blockAttributes(block);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);

            Context context = activity.getApplicationContext();
            builder.classes("navigation-header primary");
            applyToView(context, builder, activity.findViewById(R.id.topbar), false);
            applyToView(context, builder, activity.findViewById(R.id.toptitle), false);

            builder.classedElement(StyleSelector.ElementType.BUTTON, "menu-icon primary");
            CssView2 cssView = activity.findViewById(R.id.hamburger_button_menu);
            applyToView(context, builder, cssView, true);

            builder.classedElement(StyleSelector.ElementType.BUTTON, "live-streaming-icon primary");
            CssView2 liveStreamButton = activity.findViewById(R.id.liveStreamButton);
            applyToView(context, builder, liveStreamButton, true);

            builder.image("masthead");
            CssView2 mastheadLogo = activity.findViewById(R.id.masthead_logo);
            applyToView(context, builder, mastheadLogo, true);

            builder.classedElement(StyleSelector.ElementType.BUTTON, "back primary");
            CssView2 backButton = activity.findViewById(R.id.button_back);
            applyToView(context, builder, backButton, true);

            builder.view("separator");
            cssView = activity.findViewById(R.id.h_line_1);
            applyToView(context, builder, cssView, true);

            // The weather image and temperature are styled only when the weather widget exists in
            // this layout.
            WeatherIconView weatherView = activity.findViewById(R.id.weatherIcon);
            if (weatherView != null) {
                builder.image("weather-icon");
                applyToView(context, builder, weatherView.getWeatherImage(), true);
                builder.label("weather-temperature");
                applyToView(context, builder, weatherView.getWeatherTemperature(), true);
            }

            //Here we switch to the subHeader
            builder.reset();

            // The subheader and search views are looked up from the window's root view instead of
            // through activity.findViewById as the header views above.
            View rootView = activity.getWindow().getDecorView().getRootView();
            builder.classes("navigation-subheader secondary");
            // These subheader rules are kept to colour the paging gradient below, after the
            // builder has moved on to the subtitle and paging labels.
            CssRules rules = builder.build(activity.getApplicationContext());
            cssView = rootView.findViewById(R.id.subtitle);
            if (cssView != null) {
                cssView.applyStyle(rules);
            }
            builder.label("subtitle");
            CssView2 textView = rootView.findViewById(R.id.textLeft);
            applyToView(context, builder, textView, true);
            CssTextView textViewRight = rootView.findViewById(R.id.textRight);
            if (textViewRight != null) {
                builder.label("paging");
                textViewRight.applyStyle(builder.build(activity.getApplicationContext()));
                builder.pop();

                //We use subsubtitle background in subtitle paging background, if defined
                if (rules != null) {
                    Integer background = rules.getBackgroundColor();
                    if (background != null) {
                        // The first stop is the subheader background with its alpha cleared, then
                        // two opaque stops: e.g. background 0xFF204080 gives 0x00204080,
                        // 0xFF204080, 0xFF204080, so the paging text's background fades in from
                        // its left edge over the subtitle. Corner radius zero keeps square edges.
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x00ffffff & background, background, background});
                        gradient.setCornerRadius(0f);
                        textViewRight.setBackground(gradient);
                    }
                }

            }
            builder.view("navigation-subheader secondary");
            cssView = rootView.findViewById(R.id.link_buttons_container);
            applyToView(context, builder, cssView, false);
            builder.view("navigation-backward");
            cssView = rootView.findViewById(R.id.button_link_back);
            applyToView(context, builder, cssView, true);
            builder.view("navigation-forward");
            cssView = rootView.findViewById(R.id.button_link_forward);
            applyToView(context, builder, cssView, true);
            // The separator is looked up again through the root view, this time with header
            // classes that include separator, and popped afterwards.
            builder.classes("navigation-header primary separator");
            cssView = rootView.findViewById(R.id.h_line_1);
            applyToView(context, builder, cssView, true);

            builder.reset();
            builder.classes("navigation-header primary");

            //search header
            cssView = rootView.findViewById(R.id.toptitle_search);
            applyToView(context, builder, cssView, false);
            builder.button("search-close");
            cssView = rootView.findViewById(R.id.button_close);
            applyToView(context, builder, cssView, true);
            builder.button("search-go");
            cssView = rootView.findViewById(R.id.button_go);
            applyToView(context, builder, cssView, true);
            builder.label("search-go");
            cssView = rootView.findViewById(R.id.button_go_text);
            applyToView(context, builder, cssView, true);

            builder.reset();

            // After the last reset the content area gets the section screen rules; no pop is
            // needed because nothing is styled afterwards.
            builder.screen("section");
            applyToView(context, builder, activity.findViewById(R.id.content_main), false);
        }
    }

    public PatternAdapter<ContentItem> getCurrentLoader() {
        return loader;
    }

    // Styles the related-stories card: both article slots share one rule set from "story
    // related-stories-collection", the heading uses "story related-stories-title", and both
    // article titles get the collection-cell label under the collection classes. Every looked-up
    // view is cast and used without a null check, so the layout must contain all these ids.
    public void applyCardLayout(View convertView) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.classes("story related-stories-collection");
            Context context = convertView.getContext().getApplicationContext();
            CssRules rules = builder.build(context);
            ((CssView2) convertView.findViewById(R.id.more_article1)).applyStyle(rules);
            ((CssView2) convertView.findViewById(R.id.more_article2)).applyStyle(rules);

            // reset returns the builder, so the chain starts a fresh path for the heading instead
            // of nesting it under the collection classes.
            builder.reset().classes("story related-stories-title");
            ((CssView2) convertView.findViewById(R.id.more_articles_title)).applyStyle(builder.build(context));
            builder.pop();

            builder.classes("story related-stories-collection").label("collection-cell");
            CssStyler.applyStaticTextStyle((StaticTextView) convertView.findViewById(R.id.more_article1_title), builder.build(context));
            CssStyler.applyStaticTextStyle((StaticTextView) convertView.findViewById(R.id.more_article2_title), builder.build(context));
        }
    }

    // The footer container gets "menu footer" rules; the settings button then gets classes
    // "settings button" added on top of that same path.
    public void styleMenuFooter(View convertView) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, null);
            builder.screen("menu");
            builder.view("footer");
            CssView2 container = convertView.findViewById(R.id.menu_footer);
            if (container != null) {
                container.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
            }
            builder.classes("settings button");
            CssView2 menuButton = convertView.findViewById(R.id.button_settings);
            if (menuButton != null) {
                menuButton.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
            }
        }
    }

    // Rules of the media-gallery-inline-paging part under story, or null when there is no sheet or
    // remote styling is off; story is added as a screen here, while the indicator colour getters
    // add it as a view.
    public CssRules getIndicatorLabelStyle(Context context) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.screen("story");
            builder.view("media-gallery-inline-paging");
            return builder.build(context, false);
        }

        return null;
    }

    // Background of the unselected paging indicator, from story > media-gallery-inline-paging >
    // unselected-indicator; null when styling is off or the rule sets no background.
    public Integer getIndicatorUnselectedColor(Context context) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.view("story");
            builder.view("media-gallery-inline-paging");
            builder.view("unselected-indicator");
            CssRules rules = builder.build(context, false);
            return rules.getBackgroundColor();
        }

        return null;
    }


    // Stops the handler only if one was ever created; the instance is kept and reused by the next
    // launch.
    public void closeDiagnostics() {
        if (diagnostics != null) {
            diagnostics.stop();
        }
    }

    // Only the sheet is checked, so the search field is styled from the default sheet even when
    // remote styling is off.
    public void attachSearchField(Context context, CssEditText editText) {
        if (sheet == null) {
            return;
        }
        CssRules.Builder builder = new CssRules.Builder(sheet, null);
        builder.view("view").label("search-field");
        editText.applyStyle(builder.build(context));
    }

    // Colours the status bar from the "android-system-status-bar" view rules on API 21 and later,
    // where Window.setStatusBarColor exists. Nothing changes when styling is off or the rule sets
    // no background.
    public void initPage(Activity activity, DisplayBlock block) {
        if (sheet != null && remoteStyling && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HashMap<String, String> attr = CssStyler.blockAttributes(block);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);

            builder.view("android-system-status-bar");

            Context context = activity.getApplicationContext();

            CssRules rules = builder.build(context);
            if (rules != null) {
                Integer backgroundColor = rules.getBackgroundColor();
                if (backgroundColor != null) {
                    Window window = activity.getWindow();

                    // The colour only shows when the window draws system bar backgrounds and
                    // translucent status is cleared, so both flags are changed before setting it.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    //noinspection ConstantConditions
                    window.setStatusBarColor(backgroundColor);
                }
            }
        }
    }

    public Integer getIndicatorSelectedColor(Context context) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.view("story");
            builder.view("media-gallery-inline-paging");
            builder.view("selected-indicator");
            CssRules rules = builder.build(context, false);
            return rules.getBackgroundColor();
        }

        return null;
    }

    // Styles the side menu header: the menu root gets "menu" rules, then "header secondary"
    // classes stay on the path for the top title, back button, title text and search button, each
    // of which is popped after use so siblings do not nest in one another.
    public void styleSideMenu(Context context, View listView) {

        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, null);
            builder.screen("menu");
            CssView2 cssView = listView.findViewById(R.id.side_menu_id);
            if (cssView != null) {
                cssView.applyStyle(builder.build(context));
            }
            builder.classes("header secondary");
            cssView = listView.findViewById(R.id.side_menu_top_title);
            if (cssView != null) {
                cssView.applyStyle(builder.build(context));
            }
            cssView = listView.findViewById(R.id.back_button_menu);
            if (cssView != null) {
                cssView.applyStyle(builder.classedElement(StyleSelector.ElementType.BUTTON, "back secondary").build(context));
                builder.pop();
            }
            cssView = listView.findViewById(R.id.side_menu_top_title_text);
            if (cssView != null) {
                cssView.applyStyle(builder.label("title").build(context));
                builder.pop();
            }
            cssView = listView.findViewById(R.id.button_search);
            if (cssView != null) {
                cssView.applyStyle(builder.classedElement(StyleSelector.ElementType.BUTTON, "search-button").build(context));
                builder.pop();
            }
        }
    }

    // True only while a handler exists and reports that it is polling.
    public boolean isDiagnosticsActive() {
        return diagnostics != null && diagnostics.isPolling();
    }

    // Rules for the sponsored badge in the story title container, matched against the block's
    // attributes. When styling is off an empty CssRules is returned instead of null.
    public CssRules getSponsoredBadgeRules(Context context, DisplayBlock block) {
        if (sheet != null && remoteStyling) {
            HashMap<String, String> attr = CssStyler.blockAttributes(block);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);
            builder.screen("story");
            builder.view("web-content");
            builder.view("title-container");
            builder.classes("badge sponsored");
            return builder.build(context, false);
        }

        return new CssRules();
    }

    // Background of the whole paging strip: the same parts as getIndicatorLabelStyle, but with
    // story added as a view.
    public Integer getIndicatorBackgroundColor(Context context) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.view("story");
            builder.view("media-gallery-inline-paging");
            CssRules rules = builder.build(context, false);
            return rules.getBackgroundColor();
        }

        return null;
    }

    // Rules for a menu cell matched against attributes built from the category name, type and
    // display name; null when styling is off.
    public CssRules getMenuCellStyle(Context context, String name, String type, String displayName) {
        if (sheet != null && remoteStyling) {
            HashMap<String, String> attr = CssStyler.buildCategoryAttributes(name, type, displayName);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);
            builder.screen("menu");
            builder.view("cell");
            return builder.build(context);
        }

        return null;
    }

    // Colours the side menu dividers from the menu separator's background and sets their height to
    // 2 pixels; with no colour set, the list keeps its current divider and height.
    public void styleList(ListView sideMenu) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, null);
            builder.screen("menu");
            builder.view("separator");
            Integer color = builder.build(sideMenu.getContext().getApplicationContext()).getBackgroundColor();
            if (color != null) {
                sideMenu.setDivider(new ColorDrawable(color));
                sideMenu.setDividerHeight(2);
            }
        }
    }

    // Styles one side menu row; the icon, title and arrow parts are each pushed and popped, so all
    // three resolve directly under "menu cell" with the row's category attributes.
    public void styleSideMenuItem(View convertView, String blockName, String blockType, String blockScreen) {
        if (sheet != null && remoteStyling) {
            HashMap<String, String> attr = CssStyler.buildCategoryAttributes(blockName, blockType, blockScreen);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);

            builder.screen("menu");
            builder.view("cell");
            CssView2 cssView = convertView.findViewById(R.id.side_menu_item);

            if (cssView != null) {
                cssView.applyStyle(builder.build(convertView.getContext().getApplicationContext()));
            }

            cssView = convertView.findViewById(R.id.side_menu_item_icon);
            if (cssView != null) {
                cssView.applyStyle(builder.image("icon").build(convertView.getContext().getApplicationContext()));
                builder.pop();
            }

            cssView = convertView.findViewById(R.id.side_menu_item_title);
            if (cssView != null) {
                cssView.applyStyle(builder.label("title").build(convertView.getContext().getApplicationContext()));
                builder.pop();
            }

            cssView = convertView.findViewById(R.id.nav_arrow);
            if (cssView != null) {
                cssView.applyStyle(builder.image("arrow").build(convertView.getContext().getApplicationContext()));
                builder.pop();
            }

        }
    }

    // Calls commitStyle on each view in turn; a null entry throws.
    public void applyViews(CssView2... views) {
        for (CssView2 view : views) {
            view.commitStyle();
        }
    }

    // No guard: builds the section screen rules from the current sheet and loader attributes, so
    // initialize must have run for loader to exist.
    public CssRules getSectionStyle(Context context) {
        CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
        builder.screen("section");
        return builder.build(context);
    }

    // Styles a breaking-news row. The root's element stays on the path for all later parts; the
    // title and block name are each appended and popped, so both resolve under the root, while the
    // classic divider is appended last without pop. The layout style is read before the styling
    // check.
    public void applyStyling(Context context, BreakingNewsAdapter.BreakingNewsViewHolder holder) {
        VerveUtils.LayoutStyle layoutStyle = VerveUtils.getLayoutStyle();
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.append(holder.getRootView().getElement());
            holder.getRootView().applyStyle(builder.build(context));
            // title and body are styled only in the classic layout
            if (layoutStyle.equals(VerveUtils.LayoutStyle.CLASSIC)) {
                builder.append(holder.getTitleView().getElement());
                holder.getTitleView().applyStyle(builder.build(context));
                builder.pop();
            }
            builder.append(((CssView2) holder.getBlockNameView()).getElement());
            ((CssView2) holder.getBlockNameView()).applyStyle(builder.build(context));
            builder.pop();
            if (layoutStyle.equals(VerveUtils.LayoutStyle.CLASSIC)) {
                builder.append(holder.getDividerLayout().getElement());
                holder.getDividerLayout().applyStyle(builder.build(context));
            }
        }
    }

    // Applies the builder's current rules to a view and, when pop is true, removes the last path
    // part. A null view skips both, so a part pushed before the call stays on the path for later
    // lookups when the view is missing.
    public void applyToView(Context context, CssRules.Builder builder, CssView2 view, boolean pop) {
        if (view != null) {
            view.applyStyle(builder.build(context));
            if (pop) {
                builder.pop();
            }
        }
    }

    // Sets item spacing and padding for a section list and, in CSS mode, its background and
    // summary text style. Only the sheet is checked, so the insets are applied in every layout
    // mode; the summary text colour is then adjusted against the list's solid background.
    public void styleRecyclerView(RecyclerView recyclerView, CssTextView summaryTextView, DisplayBlock block) {
        if (sheet != null) {
            HashMap<String, String> attr = CssStyler.blockAttributes(block);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);
            builder.screen("section");
            Context context = recyclerView.getContext().getApplicationContext();
            CssRules rules = builder.build(context);
            Spacing spacing = rules.getSpacing();
            Padding padding = rules.getPadding();
            boolean forceIgnoreCSS = VerveUtils.isEditorialVideoGallery();
            // Defaults replace the CSS spacing and padding when the section rules carry no layout
            // specs or the editorial video gallery is on: tablets get 8dp spacing and 8dp padding,
            // phones 1dp spacing and no padding.
            if (rules.getLayoutSpecs() == null || forceIgnoreCSS) {
                //Apply defaults
                if (VerveUtils.isTablet()) {
                    spacing = new Spacing(8, 8);
                    padding = new Padding(8, 8, 8, 8);
                } else {
                    spacing = new Spacing(1, 1);
                    padding = new Padding(0, 0, 0, 0);
                }
            }
            applyRecyclerInsets(spacing, padding, recyclerView);
            Integer textColor = null;
            if (remoteStyling) {
                Integer color = rules.getBackgroundColor();
                if (color != null) {
                    recyclerView.setBackgroundColor(color);
                }
                summaryTextView.applyStyle(rules);
                textColor = rules.getTextColor();
            }
            // Without a CSS text colour, the summary text takes the inverse of the list's solid
            // background; with a CSS colour equal to that background, it is inverted too so the
            // text stays readable. Nothing changes when the background is not a ColorDrawable.
            if (textColor == null) {
                if (recyclerView.getBackground() instanceof ColorDrawable) {
                    int backgroundColor = ((ColorDrawable) recyclerView.getBackground()).getColor();
                    summaryTextView.setTextColor(ColorParser.invert(backgroundColor));
                }
            } else {
                if (recyclerView.getBackground() instanceof ColorDrawable) {
                    int backgroundColor = ((ColorDrawable) recyclerView.getBackground()).getColor();
                    if (backgroundColor == textColor) {
                        summaryTextView.setTextColor(ColorParser.invert(backgroundColor));
                    }
                }
            }
        }
    }

    // Styles the protected-edition intro with attributes built from errorName; the root and the
    // image view receive the same rules. Only the sheet is checked.
    public void applyStylesWithState(View root, String errorName) {
        if (sheet == null) {
            return;
        }

        HashMap<String, String> attr = CssStyler.loggedInAttributes(errorName);
        CssRules.Builder builder = new CssRules.Builder(sheet, attr);
        builder.view("protected-edition-intro");
        CssView2 cssView2 = root.findViewById(R.id.rootView);
        if (cssView2 != null) {
            cssView2.applyStyle(builder.build(root.getContext().getApplicationContext()));
        }
        cssView2 = root.findViewById(R.id.imageView);
        if (cssView2 != null) {
            cssView2.applyStyle(builder.build(root.getContext().getApplicationContext()));
        }
    }

    // Splits each spacing value in half: one half goes to SpacingDecoration and the same half is
    // subtracted from the list padding. Example: if dpToPx turns 8dp into 16px, spacing 8/8 gives
    // halves of 8px, and padding 8dp gives 16 - 8 = 8px per edge.
    private void applyRecyclerInsets(Spacing spacing, Padding padding, RecyclerView recyclerView) {
        Context context = recyclerView.getContext();

        int hSpacing = 0;
        int vSpacing = 0;

        // Without spacing both halves stay zero, so the padding is the CSS padding alone; without
        // padding the list padding is negative by the half spacing.
        if (spacing != null) {
            hSpacing = Math.round(VerveUtils.dpToPx(spacing.getHorizontal(), context) / 2.0f);
            vSpacing = Math.round(VerveUtils.dpToPx(spacing.getVertical(), context) / 2.0f);
        }

        // Each call adds another decoration, and RecyclerView keeps every added decoration, so
        // calling this twice on the same list stacks them.
        recyclerView.addItemDecoration(new SpacingDecoration(hSpacing, vSpacing));

        int paddingLeft = -hSpacing;
        int paddingTop = -vSpacing;
        int paddingRight = paddingLeft;
        int paddingBottom = paddingTop;

        if (padding != null) {
            paddingLeft += VerveUtils.dpToPx(padding.left, context);
            paddingTop += VerveUtils.dpToPx(padding.top, context);
            paddingRight += VerveUtils.dpToPx(padding.right, context);
            paddingBottom += VerveUtils.dpToPx(padding.bottom, context);
        }

        recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    // Insets for the story media gallery list: 9dp spacing and 9dp padding when there is no sheet,
    // no rules or no layout specs; otherwise the CSS spacing, padding and optional background.
    // Only the sheet is checked, not remoteStyling.
    public void applyRecyclerStyles(RecyclerView recyclerView, DisplayBlock block) {
        CssRules rules = null;
        if (sheet != null) {
            HashMap<String, String> attr = CssStyler.blockAttributes(block);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);
            builder.screen("story");
            builder.view("media-gallery-collection");
            Context context = recyclerView.getContext().getApplicationContext();
            rules = builder.build(context);
        }

        if (rules == null || rules.getLayoutSpecs() == null) {
            //Defaults
            applyRecyclerInsets(new Spacing(9, 9), new Padding(9, 9, 9, 9), recyclerView);
        } else {
            applyRecyclerInsets(rules.getSpacing(), rules.getPadding(), recyclerView);
            Integer color = rules.getBackgroundColor();
            if (color != null) {
                recyclerView.setBackgroundColor(color);
            }
        }
    }

    // Shared cell styling for the background-cell variants. The caller's builder gets screen
    // section, view collection-cell and the root element, and keeps them on return, so the caller
    // can build root-level rules afterwards. Date and title labels and, when a thumbnail exists,
    // the thumbnail image are pushed and popped; the overlay stubs are then styled by name under
    // the cell.
    public void styleCollectionCell(CssRules.Builder builder, CssRelativeLayout viewRoot,
                                    StaticTextView tvTitle, CssTextView tvDate,
                                    CssImageView ivThumbnail, ViewStub videoOverlay,
                                    ViewStub galleryOverlay, boolean applyRootStyle) {

        if (sheet == null || !remoteStyling) {
            return;
        }

        builder
                .screen("section")
                .view("collection-cell")
                .append(viewRoot.getElement());

        // The root's rules are built only when requested; the path parts stay on the builder
        // either way.
        if (applyRootStyle) {
            viewRoot.applyStyle(
                    builder.build(viewRoot.getContext().getApplicationContext()));
        }

        builder.label("date");
        applyToView(viewRoot.getContext().getApplicationContext(),
                builder, tvDate, true);

        builder.label("title");
        CssStyler.applyStaticTextStyle(tvTitle, builder.build(viewRoot.getContext().getApplicationContext()));
        builder.pop();

        if (ivThumbnail != null) {
            builder.image("thumbnail");
            applyToView(viewRoot.getContext().getApplicationContext(),
                    builder, ivThumbnail, true);

            // The stubs are styled after the thumbnail image is popped, so their names resolve
            // under the cell element rather than under the thumbnail.
            CssStyler.applyStubStyle(viewRoot.getContext().getApplicationContext(), builder, videoOverlay, "video-overlay");
            CssStyler.applyStubStyle(viewRoot.getContext().getApplicationContext(), builder, galleryOverlay, "gallery-overlay");
        }
    }

    // Title and date variant: same path as styleCollectionCell, with the root always styled and no
    // image or overlays.
    public void applyViewStyles(CssRelativeLayout viewRoot, StaticTextView tvTitle, CssTextView tvDate) {

        if (sheet == null || !remoteStyling) {
            return;
        }

        CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());

        builder
                .screen("section")
                .view("collection-cell")
                .append(viewRoot.getElement());

        viewRoot.applyStyle(
                builder.build(viewRoot.getContext().getApplicationContext()));

        builder.label("date");
        applyToView(viewRoot.getContext().getApplicationContext(),
                builder, tvDate, true);

        builder.label("title");
        CssStyler.applyStaticTextStyle(tvTitle, builder.build(viewRoot.getContext().getApplicationContext()));
        builder.pop();
    }

    // Styles only the body text, using the body label under the cell's root element.
    public void styleBodyCell(CssRelativeLayout viewRoot, StaticTextView tvBody) {

        if (sheet == null || !remoteStyling) {
            return;
        }

        CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());

        builder
                .screen("section")
                .view("collection-cell")
                .append(viewRoot.getElement())
                .label("body");

        CssStyler.applyStaticTextStyle(tvBody, builder.build(viewRoot.getContext().getApplicationContext()));
        builder.pop();
    }

    // Image variant: the root, then the thumbnail and overlay stubs when a thumbnail exists; no
    // text labels.
    public void applyViewStyles(CssRelativeLayout viewRoot,
                                   CssImageView ivThumbnail, ViewStub videoOverlay,
                                   ViewStub galleryOverlay) {

        if (sheet == null || !remoteStyling) {
            return;
        }

        CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());

        builder
                .screen("section")
                .view("collection-cell")
                .append(viewRoot.getElement());

        viewRoot.applyStyle(
                builder.build(viewRoot.getContext().getApplicationContext()));


        if (ivThumbnail != null) {
            builder.image("thumbnail");
            applyToView(viewRoot.getContext().getApplicationContext(),
                    builder, ivThumbnail, true);
            CssStyler.applyStubStyle(viewRoot.getContext().getApplicationContext(), builder, videoOverlay, "video-overlay");
            CssStyler.applyStubStyle(viewRoot.getContext().getApplicationContext(), builder, galleryOverlay, "gallery-overlay");
        }
    }

    // After the shared cell styling, the builder is reset and the "collection-cell
    // text-background" view rules colour clBackground: a solid colour when set, otherwise the
    // feature_img_gradient drawable when the rules ask for a gradient background, else nothing.
    public void styleTextBackgroundCell(CssRelativeLayout viewRoot, StaticTextView tvTitle,
                                        CssTextView tvDate, CssImageView ivThumbnail,
                                        ViewStub videoOverlay,
                                        ViewStub galleryOverlay,
                                        CssLinearLayout clBackground) {

        if (sheet == null || !remoteStyling) {
            return;
        }

        CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());

        styleCollectionCell(builder, viewRoot, tvTitle, tvDate, ivThumbnail,
                videoOverlay, galleryOverlay, true);

        builder.reset();
        builder
                .classedElement(StyleSelector.ElementType.VIEW,
                        "collection-cell text-background");

        CssRules rules = builder.build(viewRoot.getContext().getApplicationContext());

        if (rules != null && clBackground != null) {
            Integer color = rules.getBackgroundColor();
            if (color != null) {
                clBackground.setBackgroundColor(color);
            } else if (rules.hasGradientBackground()) {
                // The drawable is loaded with tvDate's context, so tvDate must be non-null
                // whenever a gradient is needed.
                Drawable gradient = ContextCompat.getDrawable(tvDate.getContext(), R.drawable.feature_img_gradient);
                if (gradient != null) {
                    clBackground.setBackground(gradient);
                }
            }
        }
        builder.pop();
    }

    // Backgrounded-frame variant: styleCollectionCell leaves section, collection-cell and the root
    // element on the builder, so the rules built here are the cell root's, and only their
    // background colour is copied to flBackground.
    public void applyViewStyles(CssRelativeLayout viewRoot, StaticTextView tvTitle,
                               CssTextView tvDate, CssImageView ivThumbnail,
                               ViewStub videoOverlay, ViewStub galleryOverlay,
                               CssFrameLayout flBackground) {

        if (sheet == null || !remoteStyling) {
            return;
        }

        CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());

        styleCollectionCell(builder, viewRoot, tvTitle, tvDate, ivThumbnail,
                videoOverlay, galleryOverlay, true);

        CssRules rules = builder.build(viewRoot.getContext().getApplicationContext());

        if (rules != null && flBackground != null) {
            Integer color = rules.getBackgroundColor();
            if (color != null) {
                flBackground.setBackgroundColor(color);
            }
        }
    }

    // Styles a byline cell. The date label rules go to the byline first and also colour the shadow
    // view, a solid colour or else the gradient drawable; after the pop, the byline label rules
    // are applied over them, then the underline view rules.
    public void styleBylineCell(CssViewTypeRelativeLayout viewRoot, CssTextView byline,
                                CssTextView shadow, @SuppressWarnings("TypeMayBeWeakened")
                                        CssView underline) {
        if (sheet == null || !remoteStyling) {
            return;
        }

        CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());

        builder
                .screen("section")
                .view("collection-cell")
                .append(viewRoot.getElement())
                .label("date");

        // applyStyle is called on byline before any null check, so byline must be non-null; shadow
        // and underline may be null.
        CssRules rules = builder.build(viewRoot.getContext().getApplicationContext());
        byline.applyStyle(rules);
        if (rules != null && shadow != null) {
            Integer color = rules.getBackgroundColor();
            if (color != null) {
                shadow.setBackgroundColor(color);
            } else if (rules.hasGradientBackground()) {
                Drawable gradient = ContextCompat.getDrawable(shadow.getContext(), R.drawable.feature_img_gradient);
                if (gradient != null) {
                    shadow.setBackground(gradient);
                }
            }
        }
        builder.pop();

        builder.label("byline");
        applyToView(viewRoot.getContext().getApplicationContext(),
                builder, byline, true);

        builder.view("underline");
        applyToView(viewRoot.getContext().getApplicationContext(),
                builder, underline, true);
    }

    // No guard on sheet or remoteStyling: the underline label rules under the cell element, with
    // no pop since the builder is discarded.
    public void styleUnderline(CssViewTypeRelativeLayout viewRoot,
                               @SuppressWarnings("TypeMayBeWeakened") CssView underline) {
        CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());

        builder
                .screen("section")
                .view("collection-cell")
                .append(viewRoot.getElement())
                .label("underline");

        underline.applyStyle(builder.build(viewRoot.getContext().getApplicationContext()));
    }

    // Frame variant with byline: the cell root rules colour frameLayout rather than the root view;
    // date, title, byline and thumbnail parts are each pushed and popped under the cell element,
    // then the overlays by name.
    public void applyViewStyles(CssViewTypeRelativeLayout viewRoot, FrameLayout frameLayout, StaticTextView title, CssTextView date, CssTextView byline, CssImageView ivThumbnail, ViewStub videoOverlay, ViewStub galleryOverlay) {

        if (sheet == null || !remoteStyling) {
            return;
        }

        CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());

        builder
                .screen("section")
                .view("collection-cell")
                .append(viewRoot.getElement());

        CssRules rules = builder.build(viewRoot.getContext().getApplicationContext());

        if (rules != null) {
            Integer color = rules.getBackgroundColor();
            if (color != null) {
                // frameLayout is dereferenced whenever a colour is set, so it must be non-null in
                // that case.
                frameLayout.setBackgroundColor(color);
            }
        }

        builder.label("date");
        applyToView(viewRoot.getContext().getApplicationContext(),
                builder, date, true);

        builder.label("title");
        CssStyler.applyStaticTextStyle(title, builder.build(viewRoot.getContext().getApplicationContext()));
        builder.pop();

        builder.label("byline");
        applyToView(viewRoot.getContext().getApplicationContext(),
                builder, byline, true);

        if (ivThumbnail != null) {
            builder.image("thumbnail");
            applyToView(viewRoot.getContext().getApplicationContext(),
                    builder, ivThumbnail, true);

            CssStyler.applyStubStyle(viewRoot.getContext().getApplicationContext(), builder, videoOverlay, "video-overlay");
            CssStyler.applyStubStyle(viewRoot.getContext().getApplicationContext(), builder, galleryOverlay, "gallery-overlay");
        }
    }

    //Styles

    public void applyPageTheme(Activity activityChrome, DisplayBlock block) {

        // Applies the block-attributed rules to the details root view without pop; the view is
        // cast to CssView2, so when present it must be one.
        if (sheet != null && remoteStyling) {

            HashMap<String, String> attr = CssStyler.blockAttributes(block);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);

            Context context = activityChrome.getApplicationContext();

            builder.screen("");

            View cssView = activityChrome.findViewById(R.id.detailsRootView);

            applyToView(context, builder, (CssView2) cssView, false);
        }
    }

    public void applyItemTheme(View activityChrome, DisplayBlock block) {

        // Story screen rules with the block's attributes go onto contentContainer, which must be a
        // CssView2 when present.
        if (sheet != null && remoteStyling) {

            HashMap<String, String> attr = CssStyler.blockAttributes(block);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);

            Context context = activityChrome.getContext().getApplicationContext();

            builder.screen("story");

            View cssView = activityChrome.findViewById(R.id.contentContainer);

            applyToView(context, builder, (CssView2) cssView, false);
        }
    }

    // Sets only the web view's background from the story screen rules; checks the sheet and the
    // web view but not remoteStyling.
    public void applyWebViewStyle(WebView webView, DisplayBlock block) {
        if (sheet != null && webView != null) {
            HashMap<String, String> attr = CssStyler.blockAttributes(block);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);
            builder.screen("story");
            CssRules rules = builder.build(webView.getContext().getApplicationContext());
            if (rules != null) {
                Integer backgroundColor = rules.getBackgroundColor();
                if (backgroundColor != null) {
                    webView.setBackgroundColor(backgroundColor);
                }
            }
        }
    }

    // Injects story web-content padding and link styling into loaded pages through javascript:
    // URLs; the pages must define setBodyPadding and setATagStyle for these calls to do anything.
    // Nothing is sent when styling is off, and the padding call is skipped when the rules set no
    // padding.
    public void applyLoadedPageStyle(Context context, DisplayBlock block, WebView... webViews) {

        if (sheet != null && remoteStyling) {
            // multiple and last tell the page whether it is one of several web views and the final
            // one. Example: three views give multiple=true for all and last=true only at index 2;
            // a single view gives false and false.
            boolean multiple = webViews.length > 1;
            HashMap<String, String> attr = CssStyler.blockAttributes(block);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);
            builder.view("story");
            builder.view("web-content");

            CssRules rules = builder.build(context);
            Padding padding = rules.getPadding();
            if (padding != null) {
                int paddingTop = VerveUtils.dpToPx(padding.top, context);
                int paddingRight = VerveUtils.dpToPx(padding.right, context);
                int paddingBottom = VerveUtils.dpToPx(padding.bottom, context);
                int paddingLeft = VerveUtils.dpToPx(padding.left, context);

                // position also counts null entries, so last still marks the final array slot even
                // when some views are null.
                int position = 0;
                for (WebView webView : webViews) {
                    boolean last = multiple && position == webViews.length - 1;
                    if (webView != null) {
                        // Locale.US keeps the pixel numbers in ASCII digits inside the script.
                        webView.loadUrl(String.format(Locale.US, "javascript:setBodyPadding('%dpx', '%dpx', '%dpx', '%dpx', %b, %b);", paddingTop, paddingRight, paddingBottom, paddingLeft, multiple, last));
                    }
                    position++;
                }
            }

            // Drops web-content and adds the A element, so link rules resolve under story.
            rules = builder.pop().element(StyleSelector.ElementType.A, "").build(context);
            TextDecoration textDecoration = rules.getTextDecoration();
            // Arguments are the quoted text decoration, quoted text colour hex and quoted
            // background hex, each an empty quoted string when unset, plus a fourth quoted display
            // value only when a display is set and is not none.
            StringBuilder script = new StringBuilder();
            script.append("'");
            if (textDecoration != null) {
                script.append(textDecoration.getValue());
            }
            script.append("'");
            script.append(",");
            script.append("'");
            Integer foregroundColor = rules.getTextColor();
            if (foregroundColor != null) {
                script.append(ColorParser.toHex(foregroundColor));
            }
            script.append("'");
            script.append(",");
            script.append("'");
            Integer backgroundColor = rules.getBackgroundColor();
            if (backgroundColor != null) {
                script.append(ColorParser.toHex(backgroundColor));
            }
            script.append("'");

            Display2 display = rules.getDisplay();
            if (display != null && !display.isNone()) {
                script.append(",");
                script.append("'");
                script.append(display.getValue());
                script.append("'");
            }
            for (WebView webView : webViews) {
                if (webView != null) {
                    webView.loadUrl(String.format("javascript:setATagStyle(%s);", script.toString()));
                }
            }
        }
    }

    // Styles an inline gallery item: the item under screen story with its own element, the image
    // under story > media-gallery-inline, and the progress bar under story > media-gallery-inline
    // > activity-indicator.
    public void styleMediaGalleryItem(CssFrameLayout itemView) {

        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());

            builder
                    .screen("story")
                    .append(itemView.getElement());
            itemView.applyStyle(builder.build(itemView.getContext().getApplicationContext(), false));

            CssImageView img = itemView.findViewById(R.id.imgIcon);
            if (img != null) {
                img.applyStyle(builder
                        .pop()
                        .view("media-gallery-inline")
                        .build(itemView.getContext().getApplicationContext(), false));
            }

            CssProgressBar progressBar = itemView.findViewById(R.id.progressBar);
            if (progressBar != null) {
                // This pop removes media-gallery-inline when the image branch ran, or the item's
                // element when it did not; either way the progress bar resolves the same path.
                progressBar.applyStyle(builder
                        .pop()
                        .view("media-gallery-inline")
                        .view("activity-indicator")
                        .build(itemView.getContext().getApplicationContext(), false));
            }
        }
    }

    // The title and subtitle icons share the rules from title-container plus the title icon's
    // element; the badge's element is appended on top of that path without pop, so its rules
    // resolve beneath the title icon's element. All three image views must be non-null.
    public void applyActionIcons(CssImageView ivTitle, CssImageView ivSubtitle,
                                CssImageView ivBadge, DisplayBlock block) {

        if (sheet == null || !remoteStyling) {
            return;
        }

        HashMap<String, String> attr = CssStyler.blockAttributes(block);
        CssRules.Builder builder = new CssRules.Builder(sheet, attr);

        builder
                .screen("story")
                .view("title-container");

        CssRules rules = builder.append(ivTitle.getElement()).build(ivTitle.getContext().getApplicationContext(), false);

        ivTitle.applyStyle(rules);
        ivSubtitle.applyStyle(rules);

        CssRules rulesBadge = builder.append(ivBadge.getElement()).build(ivBadge.getContext().getApplicationContext(), false);
        ivBadge.applyStyle(rulesBadge);
    }

    // Shows a corner badge with the item's block name for grouped items and hides it otherwise.
    // groupNumber is 1-based: 1 gives index 0 and shows the badge, 0 or less hides an existing
    // one. The text is the parent block's display name, falling back to its name, upper-cased;
    // nothing happens when the block is unknown or both names are empty.
    public void updateCornerBadge(ViewGroup cellStub, ContentItem contentItem) {
        if (contentItem != null && cellStub != null) {
            int groupIndex = contentItem.getGroupNumber() - 1;
            if (groupIndex > -1) {
                DisplayBlock parentBlock = VerveApplication.getInstance().getConfigManager().findBlockById(contentItem.getBlockId());
                if (parentBlock != null) {
                    String groupName = TextUtils.isEmpty(parentBlock.getDisplayName()) ? parentBlock.getName() : parentBlock.getDisplayName();
                    if (!TextUtils.isEmpty(groupName)) {
                        boolean override = true;
                        // An existing tagged badge is reused and made visible; otherwise a new one
                        // is created and later added to the stub's parent, filling it.
                        CornerBadgeView badge = (CornerBadgeView) findCornerBadge(cellStub);
                        if (badge == null) {
                            override = false;
                            badge = new CornerBadgeView(cellStub.getContext());
                        }
                        badge.setText(groupName.toUpperCase());
                        if (sheet != null) {
                            // Styled whenever a sheet exists, even with remote styling off.
                            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
                            builder.screen("section");
                            builder.view("collection-cell");
                            builder.view("inclined-badge");
                            badge.applyStyle(builder.build(cellStub.getContext().getApplicationContext()));
                            builder.pop();
                        }
                        // The tag lets findCornerBadge find this badge on the next call instead of
                        // adding another one.
                        badge.setTag("CornerBadgeView");
                        // A new badge is added to the stub's parent, so the stub must have a
                        // parent on that path.
                        if (override) {
                            badge.setVisibility(View.VISIBLE);
                        } else {
                            //noinspection ConstantConditions
                            ((ViewGroup) cellStub.getParent()).addView(badge, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    }
                }
            } else {
                View badge = findCornerBadge(cellStub);
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                }
            }
        }
    }

    // Background of the story web-content part for a block, or null when styling is off, no rules
    // resolve or no background is set.
    public Integer getBackgroundColorOverride(Context context, DisplayBlock block) {
        if (sheet != null && remoteStyling) {
            HashMap<String, String> attr = CssStyler.blockAttributes(block);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);
            builder.screen("story");
            builder.view("web-content");
            CssRules rules = builder.build(context);
            if (rules != null) {
                return rules.getBackgroundColor();
            }
        }

        return null;
    }

    // Styles the story action bar. Save and unsave images share the "actions save" image rules,
    // the first applied without pop and the second with pop, and the save texts likewise; comment
    // and share parts are pushed and popped singly. Each push happens before applyToView, so a
    // missing unsave view leaves the save part on the path for the following lookups.
    public void applyControlsTheme(View root) {
        if (sheet != null && remoteStyling) {
            Context context = root.getContext().getApplicationContext();
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.view("story").view("story-actions-container");

            View actionsLayout = root.findViewById(R.id.story_actions_container);
            // The container is cast to CssLinearLayout and left on the path, so every action part
            // resolves under story-actions-container.
            applyToView(context, builder, (CssLinearLayout) actionsLayout, false);

            CssImageView imageView = root.findViewById(R.id.saveImage);
            builder.classedElement(StyleSelector.ElementType.IMAGEVIEW, "actions save");
            applyToView(context, builder, imageView, false);

            imageView = root.findViewById(R.id.unsaveImage);
            applyToView(context, builder, imageView, true);

            CssTextView textView = root.findViewById(R.id.saveText);
            builder.classedElement(StyleSelector.ElementType.LABEL, "actions save");
            applyToView(context, builder, textView, false);

            textView = root.findViewById(R.id.unsaveText);
            applyToView(context, builder, textView, true);

            imageView = root.findViewById(R.id.commentImage);
            builder.classedElement(StyleSelector.ElementType.IMAGEVIEW, "actions comment");
            applyToView(context, builder, imageView, true);

            textView = root.findViewById(R.id.commentText);
            builder.classedElement(StyleSelector.ElementType.LABEL, "actions comment");
            applyToView(context, builder, textView, true);

            imageView = root.findViewById(R.id.shareImage);
            builder.classedElement(StyleSelector.ElementType.IMAGEVIEW, "actions share");
            applyToView(context, builder, imageView, true);

            textView = root.findViewById(R.id.shareText);
            builder.classedElement(StyleSelector.ElementType.LABEL, "actions share");
            applyToView(context, builder, textView, true);
        }
    }

    // A flag of -1 makes launchDiagnostics fetch the CSS once instead of polling.
    public void startDiagnostics(String cssUrl) {
        launchDiagnostics(cssUrl, -1);
    }

    public void startDiagnosticsWithFlag(String cssUrl, int flag) {
        launchDiagnostics(cssUrl, flag);
    }

    public CssRules getCommentActionRules(Context context) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.view("story");
            builder.view("comment");
            return builder.build(context, false);
        }

        return null;
    }

    public CssRules getPremiumBadgeRules(Context context, DisplayBlock block) {
        if (sheet != null && remoteStyling) {
            HashMap<String, String> attr = CssStyler.blockAttributes(block);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);
            builder.screen("story");
            builder.view("web-content");
            builder.view("title-container");
            builder.classes("badge premium");
            return builder.build(context, false);
        }

        return new CssRules();
    }

    // Relaunches with the URL and flags stored in preferences; stored flags of -1 give a single
    // fetch.
    public void restartDiagnostics() {

        String cssUrl = AppPreferences.getInstance().getCssAutoRefreshUrl();

        int flags = AppPreferences.getInstance().getCssAutoRefreshFlags();

        launchDiagnostics(cssUrl, flags);
    }

    // Creates the handler on first use and reuses it; any flag other than -1 goes to startPolling,
    // while -1 fetches once. Results arrive in remoteCssListener.
    private void launchDiagnostics(String cssUrl, int flags) {
        if (diagnostics == null) {
            diagnostics = new CssAutoRefreshHandler();
        }
        if (flags != -1) {
            diagnostics.startPolling(cssUrl, flags, remoteCssListener);
        } else {
            diagnostics.fetchOnce(cssUrl, remoteCssListener);
        }
    }

    // Styles the login screen views under "login-screen"; only the sheet is checked, so this runs
    // in every layout mode, and views missing from root are skipped.
    public void applyStyles(View root) {
        if (sheet == null) {
            return;
        }

        CssRules.Builder builder = new CssRules.Builder(sheet, null);
        builder.screen("login-screen");

        CssView2 cssView2 = root.findViewById(R.id.rootView);
        if (cssView2 != null) {
            cssView2.applyStyle(builder.build(root.getContext().getApplicationContext()));
        }

        builder.view("enter-password-label");
        cssView2 = root.findViewById(R.id.passwordLabel);
        if (cssView2 != null) {
            cssView2.applyStyle(builder.build(root.getContext().getApplicationContext()));
        }

        builder.button("login-button");
        cssView2 = root.findViewById(R.id.buttonLogin);
        if (cssView2 != null) {
            cssView2.applyStyle(builder.build(root.getContext().getApplicationContext()));
        }

        builder.button("cancel-button");
        cssView2 = root.findViewById(R.id.buttonCancel);
        if (cssView2 != null) {
            cssView2.applyStyle(builder.build(root.getContext().getApplicationContext()));
        }

        builder.view("error-label");
        cssView2 = root.findViewById(R.id.textViewError);
        if (cssView2 != null) {
            cssView2.applyStyle(builder.build(root.getContext().getApplicationContext()));
        }

        builder.view("password-field");
        cssView2 = root.findViewById(R.id.editTextPassword);
        if (cssView2 != null) {
            cssView2.applyStyle(builder.build(root.getContext().getApplicationContext()));
        }
    }

    // progress must be a CssView2, since the cast throws otherwise; the rules come from
    // collection-cell > activity-indicator with the current loader's attributes.
    public void styleProgressBar(ProgressBar progress) {
        if (sheet != null && remoteStyling) {
            CssRules.Builder builder = new CssRules.Builder(sheet, loader.getAttributes());
            builder.view("collection-cell");
            builder.view("activity-indicator");
            ((CssView2) progress).applyStyle(builder.build(progress.getContext()));
        }
    }

    // Receives diagnostics results. A new source is merged over defaultSheet, replacing any
    // earlier remote CSS, with a fall back to the defaults on a parse error; the restart flag is
    // then stored and NavigationActivity restarted. An unchanged source only shows a toast.
    CssAutoRefreshHandler.Callback remoteCssListener = new CssAutoRefreshHandler.Callback() {

        @Override
        public void onSuccess(String source) {
            Context context = VerveApplication.getInstance().getApplicationContext();
            // cssSource is null unless style.css was read in CSS mode, so in other modes the first
            // received source always counts as new.
            if (!source.equals(cssSource)) {
                cssSource = source;
                try {
                    sheet = defaultSheet.merge(new StyleSheet(context, source));
                } catch (Exception e) {
                    Log.e("Verve", "CSS StyleSheet parse error!!!");
                    sheet = defaultSheet;
                }
                Toast.makeText(context, "Remote CSS received.", Toast.LENGTH_SHORT).show();
                AppPreferences.getInstance().setCssAutoRefreshRestart(true);
                Intent intent = new Intent(context, NavigationActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
                // context, not an activity; CLEAR_TOP brings back an existing NavigationActivity
                // and clears the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Remote CSS received. No Update!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(VerveApplication.getInstance().getApplicationContext(), "Remote CSS Canceled!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError() {
            Toast.makeText(VerveApplication.getInstance().getApplicationContext(), "Remote CSS error!", Toast.LENGTH_SHORT).show();
        }

    };

    // Styles a hot-link header button with attributes built for a null block; a non-empty extra
    // class is appended to "navigation-header hot-link-button", e.g. "live" gives
    // "navigation-header hot-link-button live".
    public void applyStyle(CssImageButton cssImageButton, String extraClassName) {
        if (sheet != null && remoteStyling) {
            HashMap<String, String> attr = CssStyler.blockAttributes((DisplayBlock) null);
            CssRules.Builder builder = new CssRules.Builder(sheet, attr);
            Context context = cssImageButton.getContext().getApplicationContext();
            if (!TextUtils.isEmpty(extraClassName)) {
                builder.classedElement(StyleSelector.ElementType.BUTTON, "navigation-header hot-link-button " + extraClassName);
            } else {
                builder.classedElement(StyleSelector.ElementType.BUTTON, "navigation-header hot-link-button");
            }
            applyToView(context, builder, cssImageButton, true);
        }
    }

    // The names the other screens call the members above by.

    public void apply(Activity activity, DisplayBlock block) {
        // This and the next five methods each call styleActivityChrome with their arguments
        // unchanged.
        styleActivityChrome(activity, block);
    }

    public void applyToActivity(Activity activity, DisplayBlock block) {
        styleActivityChrome(activity, block);
    }

    public void styleActivity(Activity activity, DisplayBlock block) {
        styleActivityChrome(activity, block);
    }

    public void bindBlock(Activity activity, DisplayBlock block) {
        styleActivityChrome(activity, block);
    }

    public void onBlockShown(Activity activity, DisplayBlock block) {
        styleActivityChrome(activity, block);
    }

    public void onBlockResumed(Activity activity, DisplayBlock block) {
        styleActivityChrome(activity, block);
    }

    public void applyActionStyles(CssImageView ivTitle, CssImageView ivSubtitle, CssImageView ivBadge, DisplayBlock block) {
        applyActionIcons(ivTitle, ivSubtitle, ivBadge, block);
    }

    public void applyItemStyle(ViewGroup cellStub, ContentItem contentItem) {
        updateCornerBadge(cellStub, contentItem);
    }

    public void applyViewStyle(CssRelativeLayout viewRoot, StaticTextView tvBody) {
        styleBodyCell(viewRoot, tvBody);
    }

    public void applyViewStyle(CssViewTypeRelativeLayout viewRoot, CssView underline) {
        styleUnderline(viewRoot, underline);
    }

    public void attach(Context context) {
        // attach, prepare and prepareMediaFragment each run initialize, which rebuilds and
        // reselects the main loader every time, so a call undoes any earlier selectLoader choice.
        initialize(context);
    }

    public void prepare(Context context) {
        initialize(context);
    }

    public void prepareMediaFragment(Context context) {
        initialize(context);
    }

    // Rereads the style sheets, for instance after the layout mode changed.
    public void refresh() {
        // reset first, so initialize reparses both sheets and recomputes remoteStyling; initialize
        // gets the application instance as its context.
        reset();
        initialize(VerveApplication.getInstance());
    }

    public void styleItem(View convertView) {
        styleSettingsCell(convertView);
    }

    public void styleItemView(View convertView) {
        styleSettingsCell(convertView);
    }

    public void styleSection(View convertView) {
        styleSettingsSectionHeader(convertView);
    }

    public void applyFlexibleUi(View convertView) {
        styleModalNavigationBar(convertView);
    }

    public void styleRootView(View convertView) {
        styleModalNavigationBar(convertView);
    }

    public void applyStyle(View convertView) {
        styleModalNavigationBar(convertView);
    }

    public void styleRoot(View convertView) {
        styleMenuFooter(convertView);
    }

    /** The loader whose attributes (the block's theme) the list cells resolve their rules with. */
    public PatternAdapter<ContentItem> getSettings() {
        // Returns whichever loader initialize, selectLoader or removeLoader last set.
        return getCurrentLoader();
    }

    /** Text colour of the settings rows' titles. */
    public Integer getTextColor(Context context) {
        // No guard: the settings-screen cell title rules over whatever sheet holds; null when no
        // rules resolve or no text colour is set.
        CssRules.Builder builder = new CssRules.Builder(sheet, null);
        builder.screen("settings-screen");
        builder.view("cell");
        builder.label("title");
        CssRules rules = builder.build(context);
        return rules != null ? rules.getTextColor() : null;
    }

    public Integer getHeaderColor(Context context) {
        return getModalNavigationBarColor(context);
    }

    public Integer getSettingsBackgroundColor(Context context) {
        return getBackgroundColor(context);
    }

    public CssRules getPremiumRules(Context context, DisplayBlock block) {
        return getPremiumBadgeRules(context, block);
    }

    public CssRules getSponsoredRules(Context context, DisplayBlock block) {
        return getSponsoredBadgeRules(context, block);
    }

    public boolean isRelatedStoriesShown(Context context) {
        // Shown means a display is set and is not none; with no sheet or remote styling off, this
        // and the next two methods return false.
        return !isRelatedStoriesEmpty(context);
    }

    public boolean isInlineGalleryShown(Context context) {
        return !isInlineGalleryEmpty(context);
    }

    public boolean isInlinePagingShown(Context context) {
        return !isInlinePagingEmpty(context);
    }
}
