/*
 * Builds the HTML pages for an article details screen. It reads asset templates and fills their
 * ###NAME### placeholders with article data, device facts and CSS resolved from the flexible-UI
 * stylesheet, falling back to built-in defaults. load chooses the templates by phone or tablet,
 * header web view and more-articles layout. It fills CSS through buildCss, buildCommentShareCss
 * and buildBadgeCss, then injects the more-articles slots, badges, the comment/share block, the
 * inline fragment and the scripts. It then loads the header page, if any, and the main page into
 * their web views. Each replacement works on the result of the one before, so a value inserted
 * early can hold a token filled later.
 */
package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.AdUtils;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.MiddleAdWebView;
import com.garrotor.droid.adwrapper.v2.flexibleui.ColorParser;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSheet;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssStyler;
import com.garrotor.droid.foxwogx.v2.middlead.HtmlCutPointFinder;

import java.util.List;
import java.util.Locale;

/**
 * Holds one article's display settings, fixed at construction; load reads the article at position
 * from items, so position must index into items.
 */
public class HtmlTemplates {

    private boolean isTablet;
    private boolean middleAdEnabled;
    private DetailsActivity activity;
    private DisplayBlock displayBlock;
    /**
     * Articles of the current list; besides giving the shown article, it supplies the
     * more-articles slots on tablets when useMoreItems is false.
     */
    private List<ContentItem> items;
    /**
     * Read only when useMoreItems is true, as the source for the two tablet more-articles slots.
     */
    private List<ContentItem> moreItems;
    /**
     * Index of the shown article, reused as the base for choosing more-articles slots and for
     * binding the middle-ad handler.
     */
    private int position;
    private boolean useMoreItems = false;
    /**
     * Substituted verbatim for ###BODY_BACKGROUND_COLOR###, so it must be non-null, because
     * String.replace rejects a null replacement.
     */
    private String bodyBackgroundColor;
    /**
     * Used only to size more-articles thumbnails; the width and height parameters of load are
     * separate values and go to the web view bridge instead.
     */
    private int width;
    private int height;
    /**
     * Taken from the application singleton at construction, so all logging from load goes through
     * that shared logger.
     */
    private AppLogger logger;

    /**
     * Only stores its arguments; no template is read until load runs.
     */
    public HtmlTemplates(DetailsActivity activity, DisplayBlock displayBlock, List<ContentItem> items, List<ContentItem> moreItems, int position, int width, int height, String bodyBackgroundColor, boolean isTablet, boolean middleAdEnabled, boolean useMoreItems) {
        this.activity = activity;
        this.displayBlock = displayBlock;
        this.items = items;
        this.moreItems = moreItems;
        this.isTablet = isTablet;
        this.middleAdEnabled = middleAdEnabled;
        this.position = position;
        this.width = width;
        this.height = height;
        this.bodyBackgroundColor = bodyBackgroundColor;
        this.useMoreItems = useMoreItems;
        this.logger = VerveApplication.getInstance().getLogger();
    }

    /**
     * Builds both page strings and ends by loading them into the web views. A null
     * hvMiddleAdWebView means there is no header page, so title, date, creator and badge go into
     * the main page. adWebView must be non-null, since its context feeds the CSS builders and it
     * always receives the main page.
     */
    public void load(MiddleAdWebView adWebView, final MiddleAdWebView hvMiddleAdWebView, final int width, final int height, @Nullable String deviceId, DetailsActivity.PageLoadWaiter pageLoadWaiter) {
        ContentItem item = items.get(position);
        // Stays true on phones; its negation tells buildCss whether to fill the more-articles
        // tokens.
        boolean detailsOnly = true;

        String htmlTemplateFile = "v2_story_details.html";
        String cssFile = "v2_story_details.css";
        String headerTemplateFile = null;
        String cssHeaderFile = null;

        // A tablet uses the details-only layout when there are no items or the middle ad is on;
        // otherwise it adds the more-articles column.
        if (isTablet) {
            // tablet
            if (items.isEmpty() || middleAdEnabled) {
                // tablet details only template
                detailsOnly = true;
                htmlTemplateFile = "v2_tablet_story_details.html";
                cssFile = "v2_tablet_story_details.css";
            } else {
                // tablet details and more articles template
                detailsOnly = false;
                htmlTemplateFile = "v2_tablet_story_details_and_more.html";
                // Here ###SCREENSIZE### is part of a file name, so it must be resolved before
                // buildCss reads the asset.
                cssFile = "v2_tablet_story_details_and_more###SCREENSIZE###.css";
            }

            // The header template is chosen only when a header web view exists, so
            // headerTemplateFile and cssHeaderFile are either both set or both null.
            if (hvMiddleAdWebView != null) {
                // use header for ad webview
                if (detailsOnly) {
                    headerTemplateFile = "v2_tablet_story_details_header.html";
                    cssHeaderFile = "v2_tablet_story_details_header.css";
                } else {
                    headerTemplateFile = "v2_tablet_story_details_and_more_header.html";
                    cssHeaderFile = "v2_tablet_story_details_and_more###SCREENSIZE###_header.css";
                }
            }
        } else {
            // phone
            if (hvMiddleAdWebView != null) {
                // use header for ad webview
                headerTemplateFile = "v2_story_details_header.html";
                cssHeaderFile = "v2_story_details_header.css";
            }
        }

        logger.info("DetailsContentHandler-initNewsDetails", "css filename: " + cssFile + ", cssHeaderFileName: " + cssHeaderFile);

        // Only the main template is required here; the header template is read only when a file
        // name was chosen above.
        String htmlTemplate = VerveUtils.readAsset(htmlTemplateFile);
        String headerHtml = headerTemplateFile != null ? VerveUtils.readAsset(headerTemplateFile) : null;
        // At this point cssTemplate holds a file name, not CSS text; buildCss reads the asset
        // after the switch below has resolved the name.
        String cssTemplate = cssFile;

        // The same screen-size suffix goes into the HTML text and into both CSS file names. For
        // XLARGE, "v2_tablet_story_details_and_more###SCREENSIZE###.css" becomes
        // "v2_tablet_story_details_and_more_xlarge.css"; in the default case the token is simply
        // removed, giving "v2_tablet_story_details_and_more.css".
        switch (VerveUtils.getScreenSize(activity)) {
            case XLARGE:
                htmlTemplate = htmlTemplate.replace("###SCREENSIZE###", "_xlarge");
                cssTemplate = cssTemplate.replace("###SCREENSIZE###", "_xlarge");
                // cssHeaderFile is non-null whenever headerHtml is, because a header template is
                // read only when both names were set together.
                if (headerHtml != null) {
                    headerHtml = headerHtml.replace("###SCREENSIZE###", "_xlarge");
                    cssHeaderFile = cssHeaderFile.replace("###SCREENSIZE###", "_xlarge");
                }
                logger.info("DetailsContentHandler-initNewsDetails", "screen size: xlarge");
                break;
            case LARGE:
                htmlTemplate = htmlTemplate.replace("###SCREENSIZE###", "_large");
                cssTemplate = cssTemplate.replace("###SCREENSIZE###", "_large");
                if (headerHtml != null) {
                    headerHtml = headerHtml.replace("###SCREENSIZE###", "_large");
                    cssHeaderFile = cssHeaderFile.replace("###SCREENSIZE###", "_large");
                }
                logger.info("DetailsContentHandler-initNewsDetails", "screen size: large");
                break;
            default:
                htmlTemplate = htmlTemplate.replace("###SCREENSIZE###", "");
                cssTemplate = cssTemplate.replace("###SCREENSIZE###", "");
                if (headerHtml != null) {
                    headerHtml = headerHtml.replace("###SCREENSIZE###", "");
                    cssHeaderFile = cssHeaderFile.replace("###SCREENSIZE###", "");
                }
                logger.info("DetailsContentHandler-initNewsDetails", "screen size: default");
                break;
        }
        String headerCss = null;
        htmlTemplate = htmlTemplate.replace("###DEVICETYPE###", isTablet ? "tablet" : "phone");
        htmlTemplate = htmlTemplate.replace("###DEVICEMODEL###", VerveUtils.getDeviceModel());
        // Writes the saved flag as the text "true" or "false".
        htmlTemplate = htmlTemplate.replace("###SAVE###", String.valueOf(item.isSaved()));

        if (headerHtml != null) {
            headerHtml = headerHtml.replace("###DEVICETYPE###", isTablet ? "tablet" : "phone");
            headerHtml = headerHtml.replace("###DEVICEMODEL###", VerveUtils.getDeviceModel());
            if (cssHeaderFile != null) {
                // The header CSS is always built without the more-articles tokens, whatever layout
                // the main page uses.
                headerCss = buildCss(adWebView.getContext().getApplicationContext(), cssHeaderFile, displayBlock, false);
                headerHtml = headerHtml.replace("###STORY-DETAILS-CSS###", headerCss);
            }
        }

        // The more-articles tokens are filled only for the tablet "details and more" layout, where
        // detailsOnly is false.
        String storyDetailsCss = buildCss(adWebView.getContext().getApplicationContext(), cssTemplate, displayBlock, !detailsOnly);
        htmlTemplate = htmlTemplate.replace("###STORY-DETAILS-CSS###", storyDetailsCss);

        String commentShareActionCss = buildCommentShareCss(adWebView.getContext().getApplicationContext(), displayBlock);
        htmlTemplate = htmlTemplate.replace("###COMMENT-SHARE-ACTION-CSS###", commentShareActionCss);

        // Runs for every tablet with items, even with the details-only template; String.replace
        // does nothing where a MORE token is absent.
        if (isTablet && !items.isEmpty()) {
            // inject more articles
            logger.debug("DetailsContentHandler-initNewsDetails", "inject more articles");
            htmlTemplate = htmlTemplate.replace("###MOREARTICLES###", activity.getString(R.string.more_articles));

            int morePos;
            int morePos2;
            ContentItem moreArticle = null;
            ContentItem moreArticle2 = null;

            if (useMoreItems) {
                // The slots follow position within moreItems, falling back to index 0 when out of
                // range. With 3 entries and position 2, the slots are 2 and 0. With 1 entry and
                // position 0, both would be 0, so the second slot is dropped below.
                morePos = position < moreItems.size() ? position : 0;
                morePos2 = position + 1 < moreItems.size() ? position + 1 : 0;

                if (morePos2 == morePos) {
                    morePos2 = -1;
                }

                moreArticle = moreItems.get(morePos);

                if (morePos2 >= 0) {
                    moreArticle2 = moreItems.get(morePos2);
                }
            } else {
                // The first slot is the previous article, wrapping to the last index. With 5
                // items, position 0 gives 4 and position 3 gives 2. With 2 items and position 0,
                // slot 1 is index 1 and no second slot is shown.
                morePos = position > 0 ? position : items.size();
                morePos = morePos - 1;
                if (items.size() > 2) {
                    // A second slot is shown only with more than 2 items. The next item is
                    // chosen, wrapping to 0 past the last index. With 5 items, position 3 gives 4
                    // and position 4 gives 0.
                    morePos2 = (position + 1) < items.size() ? position + 1 : 0;
                } else {
                    morePos2 = -1;
                }

                moreArticle = items.get(morePos);

                if (morePos2 >= 0) {
                    moreArticle2 = items.get(morePos2);
                }
            }

            // Fills slot 1. The thumbnail cell is shown as table-cell only when an image URL was
            // found, otherwise it is hidden with an empty URL. Title and URL are HTML-escaped
            // because they land inside markup, and ###MORE1_POS### receives the index chosen
            // above.
            if (moreArticle != null) {
                MediaItem moreMediaItem = VerveUtils.getMainMedia(moreArticle);
                String moreArticlePhotoUrl = null;

                if (moreMediaItem != null) {
                    // Thumbnails are sized by the width and height fields from the constructor,
                    // not by the parameters of load.
                    moreArticlePhotoUrl = VerveUtils.getImageUrl(moreMediaItem, this.width, this.height, true);
                }

                if (moreArticlePhotoUrl != null && moreArticlePhotoUrl.length() > 0) {
                    htmlTemplate = htmlTemplate.replace("###MORE1_PHOTOSHOW###", "table-cell");
                    htmlTemplate = htmlTemplate.replace("###MORE1_PHOTOURL###", TextUtils.htmlEncode(moreArticlePhotoUrl));
                } else {
                    htmlTemplate = htmlTemplate.replace("###MORE1_PHOTOSHOW###", "none");
                    htmlTemplate = htmlTemplate.replace("###MORE1_PHOTOURL###", "");
                }

                htmlTemplate = htmlTemplate.replace("###MORE1_SHOW###", "inline-table");
                htmlTemplate = htmlTemplate.replace("###MORE1_POS###", String.valueOf(morePos));
                htmlTemplate = htmlTemplate.replace("###MORE1_TITLE###", moreArticle.getTitle() != null ? TextUtils.htmlEncode(moreArticle.getTitle()) : "");
            } else {
                htmlTemplate = htmlTemplate.replace("###MORE1_SHOW###", "none");
            }

            // Slot 2 repeats the slot 1 steps with the MORE2 tokens; its block is hidden when no
            // second index was chosen.
            if (moreArticle2 != null) {
                MediaItem moreMediaItem2 = VerveUtils.getMainMedia(moreArticle2);
                String moreArticlePhotoUrl = null;

                if (moreMediaItem2 != null) {
                    moreArticlePhotoUrl = VerveUtils.getImageUrl(moreMediaItem2, this.width, this.height, true);
                }

                if (moreArticlePhotoUrl != null && moreArticlePhotoUrl.length() > 0) {
                    htmlTemplate = htmlTemplate.replace("###MORE2_PHOTOSHOW###", "table-cell");
                    htmlTemplate = htmlTemplate.replace("###MORE2_PHOTOURL###", TextUtils.htmlEncode(moreArticlePhotoUrl));
                } else {
                    htmlTemplate = htmlTemplate.replace("###MORE2_PHOTOSHOW###", "none");
                    htmlTemplate = htmlTemplate.replace("###MORE2_PHOTOURL###", "");
                }

                htmlTemplate = htmlTemplate.replace("###MORE2_SHOW###", "inline-table");
                htmlTemplate = htmlTemplate.replace("###MORE2_POS###", String.valueOf(morePos2));
                htmlTemplate = htmlTemplate.replace("###MORE2_TITLE###", moreArticle2.getTitle() != null ? TextUtils.htmlEncode(moreArticle2.getTitle()) : "");
            } else {
                htmlTemplate = htmlTemplate.replace("###MORE2_SHOW###", "none");
            }
        }

        // badge stays empty for articles that are neither premium nor sponsored; the two CSS
        // strings are kept so the header page can receive the same style later.
        String badge = "";
        String premiumCss = null;
        String sponsoredCss = null;

        // Premium is checked first, so an article flagged both ways shows only the premium badge.
        if (item.isPremium()) {
            String templateBadge = VerveUtils.readAsset("v2_premium_badge.html");
            String premiumString = activity.getString(R.string.premium_content);

            if (templateBadge != null) {
                logger.debug("DetailsContentHandler-initNewsDetails", "inject premium badge");

                // Falls back to the default premium label when the resource text is empty.
                if (VerveUtils.isNullOrEmpty(premiumString)) {
                    logger.debug("DetailsContentHandler-initNewsDetails", "premium badge text is null, using default");
                    premiumString = activity.getString(R.string.premium_default);
                }

                badge = templateBadge.replace("###PREMIUM###", premiumString);
                String premiumCssTemplate = VerveUtils.readAsset("v2_premium_badge.css");
                String premiumSizeString;

                // The mask drops the alpha byte so the value fits a six-digit CSS hex color:
                // 0xFF336699 becomes 0x336699, printed by %06X as "#336699", and 0xFF0000FF prints
                // as "#0000FF" with its leading zeros.
                int color = ContextCompat.getColor(activity, R.color.news_premium_text_background) & 0x00ffffff;
                int colorText = ContextCompat.getColor(activity, R.color.news_premium_text_textColor) & 0x00ffffff;
                // Stylesheet colors and size win over the resource defaults wherever the badge
                // rules give a non-null value.
                CssRules cssRules = VerveApplication.getInstance().getFlexibleUi().getPremiumBadgeRules(activity.getApplicationContext(), displayBlock);
                Integer cssColor = cssRules.getBackgroundColor();
                color = cssColor != null ? cssColor & 0x00ffffff : color;
                cssColor = cssRules.getTextColor();
                colorText = cssColor != null ? cssColor & 0x00ffffff : colorText;

                // Turns a dimension string such as "14.0sp" into the bare number "14" for the CSS
                // template.
                premiumSizeString = activity.getString(R.dimen.news_premium_textview_textSize).replace("sp", "").replace(".0", "");
                Float cssSize = cssRules.getFontSize();
                // A stylesheet size such as 16.0f prints as "16.0" and is trimmed to "16".
                premiumSizeString = cssSize != null ? String.valueOf(cssSize).replace(".0", "") : premiumSizeString;

                premiumCssTemplate = premiumCssTemplate.replace("###PREMIUM_SIZE###", premiumSizeString);
                premiumCssTemplate = premiumCssTemplate.replace("###PREMIUM_BACKGROUND###", String.format("#%06X", (color)));
                premiumCssTemplate = premiumCssTemplate.replace("###PREMIUM_COLOR###", String.format("#%06X", (colorText)));

                // The color and size tokens are filled first; buildBadgeCss then fills the font
                // face, family, weight and style tokens.
                premiumCss = buildBadgeCss(premiumCssTemplate, cssRules, "PREMIUM");
                htmlTemplate = htmlTemplate.replace("###PREMIUM-BADGE-STYLE###", "<style type=\"text/css\">" + premiumCss + "</style>");
            } else {
                htmlTemplate = htmlTemplate.replace("###PREMIUM-BADGE-STYLE###", "");
            }
        } else if (item.isSponsored()) {
            // Mirrors the premium branch with the SPONSORED tokens and the sponsored color, size
            // and rule sources.
            String templateBadge = VerveUtils.readAsset("v2_sponsored_badge.html");

            if (templateBadge != null) {
                logger.debug("DetailsContentHandler-initNewsDetails", "inject sponsored badge");

                badge = templateBadge.replace("###SPONSORED###", activity.getString(R.string.sponsored_content));
                String premiumCssTemplate = VerveUtils.readAsset("v2_sponsored_badge.css");
                String premiumSizeString;

                int color = ContextCompat.getColor(activity, R.color.news_sponsored_text_background) & 0x00ffffff;
                int colorText = ContextCompat.getColor(activity, R.color.news_sponsored_text_textColor) & 0x00ffffff;
                CssRules cssRules = VerveApplication.getInstance().getFlexibleUi().getSponsoredBadgeRules(activity.getApplicationContext(), displayBlock);
                Integer cssColor = cssRules.getBackgroundColor();
                color = cssColor != null ? cssColor & 0x00ffffff : color;
                cssColor = cssRules.getTextColor();
                colorText = cssColor != null ? cssColor & 0x00ffffff : colorText;

                premiumSizeString = activity.getString(R.dimen.news_sponsored_textview_textSize).replace("sp", "").replace(".0", "");
                Float cssSize = cssRules.getFontSize();
                premiumSizeString = cssSize != null ? String.valueOf(cssSize).replace(".0", "") : premiumSizeString;

                premiumCssTemplate = premiumCssTemplate.replace("###SPONSORED_SIZE###", premiumSizeString);
                premiumCssTemplate = premiumCssTemplate.replace("###SPONSORED_BACKGROUND###", String.format("#%06X", (color)));
                premiumCssTemplate = premiumCssTemplate.replace("###SPONSORED_COLOR###", String.format("#%06X", (colorText)));

                sponsoredCss = buildBadgeCss(premiumCssTemplate, cssRules, "SPONSORED");
                htmlTemplate = htmlTemplate.replace("###SPONSORED-BADGE-STYLE###", "<style type=\"text/css\">" + sponsoredCss + "</style>");
            } else {
                htmlTemplate = htmlTemplate.replace("###SPONSORED-BADGE-STYLE###", "");
            }
        }

        // Clears the style token of any badge type this article does not carry, in both pages, so
        // no raw placeholder is left in the markup.
        if (!item.isPremium()) {
            htmlTemplate = htmlTemplate.replace("###PREMIUM-BADGE-STYLE###", "");

            if (hvMiddleAdWebView != null && headerHtml != null) {
                headerHtml = headerHtml.replace("###PREMIUM-BADGE-STYLE###", "");
            }
        }
        if (!item.isSponsored()) {
            htmlTemplate = htmlTemplate.replace("###SPONSORED-BADGE-STYLE###", "");

            if (hvMiddleAdWebView != null && headerHtml != null) {
                headerHtml = headerHtml.replace("###SPONSORED-BADGE-STYLE###", "");
            }
        }

        // With a header web view the badge and its style move into the header page, and the main
        // page's badge slot is emptied.
        if (hvMiddleAdWebView != null) {
            if (headerHtml != null) {
                headerHtml = headerHtml.replace("###BADGE###", badge);
                // At most one of the two CSS strings is set, because the badge branches above
                // exclude each other.
                if (sponsoredCss != null) {
                    headerHtml = headerHtml.replace("###SPONSORED-BADGE-STYLE###", "<style type=\"text/css\">" + sponsoredCss + "</style>");
                } else if (premiumCss != null) {
                    headerHtml = headerHtml.replace("###PREMIUM-BADGE-STYLE###", "<style type=\"text/css\">" + premiumCss + "</style>");
                }
                htmlTemplate = htmlTemplate.replace("###BADGE###", "");
            }
        } else {
            htmlTemplate = htmlTemplate.replace("###BADGE###", badge);
        }

        // isTablet is passed as inlineComment and middleAdEnabled as inlineShare, so the
        // comment/share block is left out only on a tablet with the middle ad on; the null result
        // then becomes an empty string.
        String commentSharePartHtml = buildCommentShare(activity, DetailsActivity.hasShareLink(item), activity.canComment(item), isTablet, middleAdEnabled);
        htmlTemplate = htmlTemplate.replace("###COMMENT-SHARE-ACTION###", commentSharePartHtml != null ? commentSharePartHtml : "");

        // The shared header and footer snippets are optional; a missing asset leaves the slot
        // empty.
        String articleHeader = VerveUtils.readAsset("v2_story_header.html");
        htmlTemplate = htmlTemplate.replace("###HEADER###", articleHeader != null ? articleHeader : "");

        String articleFooter = VerveUtils.readAsset("v2_story_footer.html");

        if (!TextUtils.isEmpty(articleFooter)) {
            // The footer gets the device id, or an empty string when none was given.
            articleFooter = articleFooter.replace("###DEVICEID###", deviceId != null ? deviceId : "");
        }

        htmlTemplate = htmlTemplate.replace("###FOOTER###", articleFooter != null ? articleFooter : "");

        // When a header page exists, title, date and creator appear only there and are blanked in
        // the main page.
        htmlTemplate = htmlTemplate.replace("###TITLE###", item.getTitle() != null && hvMiddleAdWebView == null ? TextUtils.htmlEncode(item.getTitle()) : "");

        String pubDate = "";
        if (item.getPubDate() != null && hvMiddleAdWebView == null) {
            pubDate = VerveUtils.formatDate(item.getPubDate());
        }
        htmlTemplate = htmlTemplate.replace("###PUBDATE###", pubDate);
        // Tablets prefix the creator with "| " as a separator; the name is escaped before it goes
        // into the creator string resource.
        htmlTemplate = htmlTemplate.replace("###CREATOR###", item.getCreator() != null && hvMiddleAdWebView == null ? (isTablet ? "| " : "") + activity.getString(R.string.creator, TextUtils.htmlEncode(item.getCreator())) : "");

        // The header page always shows title, date and creator, since it exists only when a header
        // web view does.
        if (headerHtml != null) {
            headerHtml = headerHtml.replace("###TITLE###", item.getTitle() != null ? TextUtils.htmlEncode(item.getTitle()) : "");

            pubDate = "";
            if (item.getPubDate() != null) {
                pubDate = VerveUtils.formatDate(item.getPubDate());
            }
            headerHtml = headerHtml.replace("###PUBDATE###", pubDate);
            headerHtml = headerHtml.replace("###CREATOR###", item.getCreator() != null ? (isTablet ? "| " : "") + activity.getString(R.string.creator, TextUtils.htmlEncode(item.getCreator())) : "");
        }

        // The body is inserted as raw HTML, unlike the escaped title and link.
        String articleBody = item.getBody();
        String inlineFragment = null;

        // The inline fragment is read only when the display block enables it; its device id
        // placeholder is filled like the footer's.
        if (displayBlock.isInlineFragmentEnabled()) {
            inlineFragment = VerveUtils.readAsset("v2_story_inline_fragment.html");

            if (!TextUtils.isEmpty(inlineFragment)) {
                inlineFragment = inlineFragment.replace("###DEVICEID###", deviceId != null ? deviceId : "");
            }
        }

        // Injection needs both a fragment and a body; the percentage read from the fragment picks
        // how far into the body it goes.
        if (!TextUtils.isEmpty(inlineFragment) && !TextUtils.isEmpty(articleBody)) {
            int inlinePercent = VerveUtils.getInjectPercentage(inlineFragment);
            boolean mraidAd = VerveUtils.isNativeMiddleAd(inlineFragment);

            logger.info("DetailsContentHandler-initNewsDetails", "Inline fragment inject percentage: " + inlinePercent + ", isNativeMiddleAd: " + mraidAd);

            // For a native middle ad, a tablet with the middle ad on drops the fragment entirely.
            // In every other case the activity's middle-ad flag is set, and later steps read that
            // flag from the activity. The middleAdEnabled field keeps its constructor value.
            if (mraidAd) {
                if (isTablet && middleAdEnabled) {
                    inlineFragment = null;
                } else {
                    activity.setMiddleAdEnabled(true);
                    // center the inline fragment, only on phones without middle ad
                    if (!isTablet && !middleAdEnabled) {
                        // Replaces the first div's style value with centering margins. Both .* are
                        // greedy and . stops at line ends, so the match runs from the first "<div"
                        // to the last style= and then to the last quote on that line. For <div
                        // id="a" style="width:300px">, group 1 is <div id="a" style= and the
                        // quoted value is replaced.
                        inlineFragment = inlineFragment.replaceFirst("(<div.*style\\s*=\\s*)['\"].*['\"]", "$1" + "\"margin-left: auto; margin-right: auto;\"");
                    }
                }
            }

            // When findCutIndex returns -1, no marker is inserted and the fragment does not appear
            // in the body.
            int injectPos = new HtmlCutPointFinder(articleBody).findCutIndex(inlinePercent);

            // The marker goes in at the character offset found in the body and is swapped for the
            // fragment only after the body is in the template.
            if (injectPos != -1) {
                StringBuilder articleBodyBuilder = new StringBuilder(articleBody);
                articleBodyBuilder.insert(injectPos, "###INLINE_FRAGMENT###");
                articleBody = articleBodyBuilder.toString();
            }
        }

        // The body must go in before ###INLINE_FRAGMENT### is replaced, because the marker lives
        // inside the body text; a null fragment removes the marker.
        htmlTemplate = htmlTemplate.replace("###BODY###", articleBody != null ? articleBody : "");
        htmlTemplate = htmlTemplate.replace("###INLINE_FRAGMENT###", inlineFragment != null ? inlineFragment : "");
        // The minimum height is the button-size dimension plus 8: "48.0dip" gives 48, so the token
        // becomes "56". That dimension must be a whole number of dip for parseInt to succeed.
        // Tablets with the middle ad use 0.
        htmlTemplate = htmlTemplate.replace("###BODY_MINHEIGHT###", (isTablet && middleAdEnabled) ? "0" : String.valueOf(Integer.parseInt(activity.getString(R.dimen.details_item_controls_button_size_4x).replace("dip", "").replace(".0", "")) + 8));

        // The story link is escaped because it is written into markup.
        htmlTemplate = htmlTemplate.replace("###STORYLINK###", item.getLink() != null ? TextUtils.htmlEncode(item.getLink()) : "");

        // Runs after all text tokens are filled, so a vervetag.js reference inside an inserted
        // snippet also gets the inline ad query.
        htmlTemplate = appendVerveTag(htmlTemplate);

        // The CSS bridge script is included in both pages only when a stylesheet exists.
        if (VerveApplication.getInstance().getFlexibleUi().getStyleSheet() != null) {
            htmlTemplate = htmlTemplate.replace("###CSS_BRIDGE_SCRIPT###", "<script type=\"text/javascript\" src=\"file:///android_asset/v2_css_bridge_script.js\"></script>");

            if (headerHtml != null) {
                headerHtml = headerHtml.replace("###CSS_BRIDGE_SCRIPT###", "<script type=\"text/javascript\" src=\"file:///android_asset/v2_css_bridge_script.js\"></script>");
            }
        } else {
            htmlTemplate = htmlTemplate.replace("###CSS_BRIDGE_SCRIPT###", "");

            if (headerHtml != null) {
                headerHtml = headerHtml.replace("###CSS_BRIDGE_SCRIPT###", "");
            }
        }

        // The ad position script, the body onLoad hook and the bridge are set up only when a
        // fragment survived the steps above; a fragment dropped for a tablet middle ad skips all
        // three.
        if (!TextUtils.isEmpty(inlineFragment)) {
            logger.debug("DetailsContentHandler-initNewsDetails", "Inject inline fragment, is MraidAd: " + activity.isMiddleAdEnabled());
            htmlTemplate = htmlTemplate.replace("###DETECT_AD_POS_SCRIPT###", "<script type=\"text/javascript\" src=\"file:///android_asset/v2_detect_ad_pos_script.js\"></script>");
            // Only a literal "<body>" tag is rewritten; the hook receives the activity's middle-ad
            // flag, which step 403 may have just set to true.
            htmlTemplate = htmlTemplate.replace("<body>", String.format("<body onLoad=\"bodyOnLoad(%s)\">", activity.isMiddleAdEnabled()));

            // The bridge gets the width and height passed to load, not the thumbnail size fields.
            adWebView.initBridge(width, height);

            // The handler is bound to this article's position only when the activity has a middle
            // ad and the web view has a handler.
            if (activity.getMiddleAd() != null && adWebView.getMiddleAdHandler() != null) {
                adWebView.getMiddleAdHandler().bind(activity, position);
            }
        } else {
            htmlTemplate = htmlTemplate.replace("###DETECT_AD_POS_SCRIPT###", "");
        }

        htmlTemplate = htmlTemplate.replace("###DETAILS_STATE_SCRIPT###", "<script type=\"text/javascript\" src=\"file:///android_asset/v2_details_state_script.js\"></script>");
        htmlTemplate = htmlTemplate.replace("###BODY_BACKGROUND_COLOR###", bodyBackgroundColor);

        // The waiter is started before either page starts loading.
        pageLoadWaiter.start();

        if (hvMiddleAdWebView != null) {
            // The middle-ad handler learns the header web view only outside the tablet middle-ad
            // layout.
            if (adWebView.getMiddleAdHandler() != null && !(isTablet && middleAdEnabled)) {
                adWebView.getMiddleAdHandler().setHeaderWebView(hvMiddleAdWebView);
            }

            // The header page loads before the main page, with the same base URL from resources,
            // so relative references in both resolve alike.
            hvMiddleAdWebView.loadDataWithBaseURL(activity.getString(R.string.template_base_url), headerHtml, "text/html", "utf-8", null);
        }

        adWebView.loadDataWithBaseURL(activity.getString(R.string.template_base_url), htmlTemplate, "text/html", "utf-8", null);
    }

    /**
     * Fills the more-articles display token. The element is resolved under the builder's current
     * chain, or against empty rules when there is no builder. Only a non-default display value is
     * written; otherwise the token becomes empty. Only "related-stories-collection" maps to a
     * token; any other name only pushes and pops.
     */
    private static String applyMoreArticlesStyle(Context context, CssRules.Builder rulesBuilder, String moreArticlesHtml, String elementName) {
        CssRules rules;

        if (rulesBuilder != null) {
            rules = rulesBuilder.addElement(elementName).resolve(context, false);
        } else {
            rules = new CssRules();
        }

        String display = null;

        if ("related-stories-collection".equals(elementName)) {
            display = "MORE-ARTICLES";
        }

        // For "MORE-ARTICLES" this gives "###MORE-ARTICLES-DISPLAY###".
        String displayStyleProp = display != null ? tokenKey(display, "DISPLAY") : null;

        if (!TextUtils.isEmpty(display)) {
            String displayString = rules.getDisplay() != null && !rules.getDisplay().isDefault() ? displayDecl(rules.getDisplay().getValue()) : null;
            moreArticlesHtml = moreArticlesHtml.replace(displayStyleProp, displayString != null ? displayString : "");
        }

        // Pops the element pushed above, so the caller's chain is the same as before the call.
        if (rulesBuilder != null) {
            rulesBuilder.pop();
        }

        return moreArticlesHtml;
    }

    /**
     * Builds placeholder names in the form ###SECTION-PROPERTY###; tokenKey("TITLE", "FONT-SIZE")
     * returns "###TITLE-FONT-SIZE###".
     */
    private static String tokenKey(String component, String property) {
        return String.format("###%s-%s###", component, property);
    }

    /**
     * Appends the inline ad query as a URL fragment after each "vervetag.js" in the page, turning
     * it into "vervetag.js#" followed by the query; a page without that name is returned
     * unchanged.
     */
    private String appendVerveTag(String htmlTemplate) {
        String ret = htmlTemplate;

        if (htmlTemplate.contains("vervetag.js")) {
            ret = ret.replace("vervetag.js", "vervetag.js#" + AdUtils.buildInlineAdQuery(displayBlock));
        }

        return ret;
    }

    /**
     * Picks the light or dark icon variant from the lightness of the article background color; any
     * action outside the four listed returns null, and callers turn that into an empty string.
     */
    public static String actionIconUrl(Context context, DetailsActivity.ItemAction action) {
        int bgColor = ContextCompat.getColor(context, R.color.appv2_article_background);
        boolean lightBg = VerveUtils.isLightColor(bgColor);

        switch (action) {
            case SAVE:
                return drawableUrl(lightBg ? "btn_save_light" : "btn_save_dark");
            case UNSAVE:
                return drawableUrl(lightBg ? "btn_unsave_light" : "btn_unsave_dark");
            case SHARE:
                return drawableUrl(lightBg ? "btn_share_light" : "btn_share_dark");
            case COMMENT:
                return drawableUrl(lightBg ? "btn_comment_light" : "btn_comment_dark");
            default:
                return null;
        }
    }

    private static String drawableUrl(String drawableName) {
        return String.format("file:///android_res/drawable/%s.png", drawableName);
    }

    /**
     * Default text color per element, used when the stylesheet gives none; body, story actions and
     * unlisted names get "#515151".
     */
    private static String textColorFor(String elementName) {
        String ret = "#515151";

        if ("title".equals(elementName)) {
            ret = "#515151";
        } else if ("byline".equals(elementName)) {
            ret = "#808080";
        } else if ("date".equals(elementName)) {
            ret = "#252525";
        } else if ("body".equals(elementName)) {
        } else if ("story actions".equals(elementName)) {
        } else if ("related-stories-title".equals(elementName)) {
            ret = "black";
        } else if ("collection-cell".equals(elementName)) {
            ret = "black";
        }

        return ret;
    }

    /**
     * Only "story actions" gets a default family (sans-serif); null elsewhere makes the caller
     * write an empty font-family declaration.
     */
    private static String fontFamilyFor(String elementName) {
        String ret = null;

        if ("title".equals(elementName)) {
        } else if ("byline".equals(elementName)) {
        } else if ("date".equals(elementName)) {
        } else if ("body".equals(elementName)) {
        } else if ("story actions".equals(elementName)) {
            ret = "sans-serif";
        } else if ("related-stories-title".equals(elementName)) {
        } else if ("collection-cell".equals(elementName)) {
        }

        return ret;
    }

    /**
     * Default size per element, in percent for article text. Related-stories titles and cells get
     * fixed pixel sizes by screen class: 18px on XLARGE, 15px on LARGE, otherwise 12px.
     */
    private static String fontSizeFor(String elementName) {
        String ret = "100%";

        if ("title".equals(elementName)) {
            ret = "140%";
        } else if ("byline".equals(elementName)) {
            ret = "80%";
        } else if ("date".equals(elementName)) {
            ret = "100%";
        } else if ("body".equals(elementName)) {
        } else if ("story actions".equals(elementName)) {
            ret = "100%";
        } else if ("related-stories-title".equals(elementName) || "collection-cell".equals(elementName)) {
            switch (VerveUtils.getScreenSize(VerveApplication.getInstance().getApplicationContext())) {
                case XLARGE:
                    ret = "18px";
                    break;
                case LARGE:
                    ret = "15px";
                    break;
                default:
                    ret = "12px";
                    break;
            }
        }

        return ret;
    }

    /**
     * Only the date defaults to italic; everything else is "normal".
     */
    private static String fontStyleFor(String elementName) {
        String ret = "normal";

        if ("title".equals(elementName)) {
        } else if ("byline".equals(elementName)) {
        } else if ("date".equals(elementName)) {
            ret = "italic";
        } else if ("body".equals(elementName)) {
        } else if ("story actions".equals(elementName)) {
        } else if ("related-stories-title".equals(elementName)) {
        } else if ("collection-cell".equals(elementName)) {
        }

        return ret;
    }

    /**
     * A null result means no weight declaration is written. Byline is "normal" unless bold bylines
     * are configured, story actions are "normal", and related-stories titles are "bold".
     */
    private static String fontWeightFor(String elementName) {
        String ret = null;

        if ("title".equals(elementName)) {
        } else if ("byline".equals(elementName)) {
            if (!VerveUtils.isBylineBold()) {
                ret = "normal";
            }
        } else if ("date".equals(elementName)) {
        } else if ("body".equals(elementName)) {
        } else if ("story actions".equals(elementName)) {
            ret = "normal";
        } else if ("related-stories-title".equals(elementName)) {
            ret = "bold";
        } else if ("collection-cell".equals(elementName)) {
        }

        return ret;
    }

    /**
     * displayDecl("flex") returns "display: flex;"; null or empty input is returned unchanged, so
     * callers map null to an empty string. The two Decl helpers below work the same way for
     * font-style and font-weight.
     */
    private static String displayDecl(String value) {
        return !TextUtils.isEmpty(value) ? String.format("display: %s;", value) : value;
    }

    private static String fontStyleDecl(String value) {
        return !TextUtils.isEmpty(value) ? String.format("font-style: %s;", value) : value;
    }

    private static String fontWeightDecl(String value) {
        return !TextUtils.isEmpty(value) ? String.format("font-weight: %s;", value) : value;
    }

    /**
     * Returns null when the comment/share CSS asset is missing. With a stylesheet, the comment
     * color comes from the "story actions" label rules inside the story view, and each action's
     * font tokens are filled by applyElementStyle. Without a stylesheet, both actions use the
     * default values.
     */
    public static String buildCommentShareCss(Context context, DisplayBlock displayBlock) {
        String cssTemplate = VerveUtils.readAsset("v2_details_comment_share_action.css");

        if (cssTemplate != null) {
            StyleSheet styleSheet = VerveApplication.getInstance().getFlexibleUi().getStyleSheet();
            String commentColor = "#515151";
            String shareColor = "#515151";

            if (styleSheet != null) {
                CssRules.Builder builder = new CssRules.Builder(styleSheet, CssStyler.blockAttributes(displayBlock));
                builder.addView("story");
                builder.addTypedElement(StyleSelector.ElementType.LABEL, "story actions");
                CssRules rules = builder.build(context);
                Integer cssColor;

                cssColor = rules.getTextColor();
                commentColor = cssColor != null ? ColorParser.toHex(cssColor) : commentColor;
                // The pop calls pair with the additions above and inside applyElementStyle, so the
                // order of adds and pops sets the chain that each action is resolved against.
                builder.pop();
                cssTemplate = applyElementStyle(context, builder, cssTemplate, "actions share");
                // Reads the same rules object built for the comment color, so both colors come
                // from the "story actions" label rules.
                cssColor = rules.getTextColor();
                shareColor = cssColor != null ? ColorParser.toHex(cssColor) : shareColor;
                builder.pop();
                cssTemplate = applyElementStyle(context, builder, cssTemplate, "actions comment");
            } else {
                cssTemplate = applyElementStyle(context, null, cssTemplate, "actions comment");
                cssTemplate = applyElementStyle(context, null, cssTemplate, "actions share");
            }

            cssTemplate = cssTemplate.replace("###COMMENT-ACTION-TEXT-COLOR###", commentColor);
            cssTemplate = cssTemplate.replace("###SHARE-ACTION-TEXT-COLOR###", shareColor);
        }

        return cssTemplate;
    }

    /**
     * Reads the CSS asset named by cssFile, which must already have its screen-size token
     * resolved, and returns null if that asset is missing. With a stylesheet, elements resolve
     * under the chain story, web-content, and then title-container. Without one, font face and
     * family tokens are cleared first and the other tokens get default values.
     */
    public static String buildCss(Context context, String cssFile, DisplayBlock displayBlock, boolean moreArticles) {
        String cssTemplate = VerveUtils.readAsset(cssFile);

        if (cssTemplate != null) {
            StyleSheet styleSheet = VerveApplication.getInstance().getFlexibleUi().getStyleSheet();
            CssRules.Builder builder = null;
            CssRules rules = null;

            if (styleSheet != null) {
                builder = new CssRules.Builder(styleSheet, CssStyler.blockAttributes(displayBlock));
                builder.addView("story").addContainer("web-content");
            } else {
                // Clears every font face and family token up front, since the no-stylesheet path
                // has no font files to declare.
                cssTemplate = cssTemplate.replace("###TITLE-FONT-FACE###", "");
                cssTemplate = cssTemplate.replace("###BYLINE-FONT-FACE###", "");
                cssTemplate = cssTemplate.replace("###DATE-FONT-FACE###", "");
                cssTemplate = cssTemplate.replace("###BODY-FONT-FACE###", "");
                cssTemplate = cssTemplate.replace("###TITLE-FONT-FAMILY###", "");
                cssTemplate = cssTemplate.replace("###BODY-FONT-FAMILY###", "");
                cssTemplate = cssTemplate.replace("###BYLINE-FONT-FAMILY###", "");
                cssTemplate = cssTemplate.replace("###DATE-FONT-FAMILY###", "");

                if (moreArticles) {
                    cssTemplate = cssTemplate.replace("###MORE-ARTICLES-TITLE-FONT-FACE###", "");
                    cssTemplate = cssTemplate.replace("###MORE-ARTICLES-ITEM-FONT-FACE###", "");
                }
            }

            // The body resolves directly under web-content; title-container is added only
            // afterwards, so title, byline and date inherit it while the body does not.
            cssTemplate = applyElementStyle(context, builder, cssTemplate, "body");

            if (builder != null) {
                builder.addContainer("title-container");
            }

            cssTemplate = applyElementStyle(context, builder, cssTemplate, "title");
            cssTemplate = applyElementStyle(context, builder, cssTemplate, "byline");
            cssTemplate = applyElementStyle(context, builder, cssTemplate, "date");

            // The more-articles part restarts the chain at story with the
            // related-stories-collection container to read its background color, defaulting to
            // "#f6f6f6".
            if (moreArticles) {
                if (builder != null) {
                    builder.clear();
                    builder.addView("story").addContainer("related-stories-collection");
                    rules = builder.resolve(context, false);

                    Integer bgColor = rules.getBackgroundColor();
                    // Drops the alpha byte, so 0x80FFFFFF prints as "#FFFFFF".
                    bgColor = bgColor != null ? bgColor & 0x00ffffff : null;
                    String bgColorHex = bgColor != null ? String.format("#%06X", bgColor) : "#f6f6f6";
                    String moreArticlesBgColor = bgColorHex;
                    cssTemplate = cssTemplate.replace("###MORE-ARTICLES-BACKGROUND-COLOR###", moreArticlesBgColor);
                }

                // collection-cell is first resolved inside the related-stories-collection
                // container, before the chain is reset to the story view alone.
                cssTemplate = applyTextStyle(context, builder, cssTemplate, "collection-cell", true);

                if (builder != null) {
                    builder.clear();
                    builder.addView("story");
                }

                cssTemplate = applyTextStyle(context, builder, cssTemplate, "related-stories-title", true);
                cssTemplate = applyTextStyle(context, builder, cssTemplate, "collection-cell", true);
                // The display token for the more-articles block is resolved under the story view
                // only.
                cssTemplate = applyMoreArticlesStyle(context, builder, cssTemplate, "related-stories-collection");
            }
        }

        return cssTemplate;
    }

    private static String fontFaceRule(String name, String fileName) {
        return String.format("@font-face {font-family: %s; src: url('file:///android_asset/fonts/%s')}", name, fileName);
    }

    /**
     * Same as applyTextStyle with moreArticles false, which matters only for "title" and
     * "related-stories-title".
     */
    private static String applyElementStyle(Context context, CssRules.Builder rulesBuilder, String cssTemplate, String elementName) {
        return applyTextStyle(context, rulesBuilder, cssTemplate, elementName, false);
    }

    /**
     * Maps an element to a font alias and a token prefix, resolves its rules, fills the seven
     * tokens for that prefix and pops the element again. Share and comment resolve and take
     * defaults as "story actions" but keep their own SHARE and COMMENT tokens. A name with no
     * prefix, including "title" in more-articles mode, changes no text.
     */
    private static String applyTextStyle(Context context, CssRules.Builder rulesBuilder, String cssTemplate, String elementName, boolean moreArticles) {
        CssRules rules;
        String customizedElementName = elementName;

        // comment and share actions share the "story actions" styling
        if ("actions share".equals(elementName) || "actions comment".equals(elementName)) {
            customizedElementName = "story actions";
        }

        if (rulesBuilder != null) {
            rules = rulesBuilder.addElement(customizedElementName).resolve(context, false);
        } else {
            rules = new CssRules();
        }

        String font = null;
        String sectionIdentifier = null;

        // "title" is a section only outside more-articles mode, and "related-stories-title" only
        // inside it.
        if ("title".equals(elementName) && !moreArticles) {
            font = "TitleFont";
            sectionIdentifier = "TITLE";
        } else if ("byline".equals(elementName)) {
            font = "ByLineFont";
            sectionIdentifier = "BYLINE";
        } else if ("date".equals(elementName)) {
            font = "DateFont";
            sectionIdentifier = "DATE";
        } else if ("body".equals(elementName)) {
            font = "BodyFont";
            sectionIdentifier = "BODY";
        } else if ("actions share".equals(elementName)) {
            font = "ShareFont";
            sectionIdentifier = "SHARE";
        } else if ("actions comment".equals(elementName)) {
            font = "CommentFont";
            sectionIdentifier = "COMMENT";
        } else if ("related-stories-title".equals(elementName) && moreArticles) {
            font = "MoreArticlesTitleFont";
            sectionIdentifier = "MORE-ARTICLES-TITLE";
        } else if ("collection-cell".equals(elementName)) {
            font = "MoreArticlesItemFont";
            sectionIdentifier = "MORE-ARTICLES-ITEM";
        }

        String fontFaceProp = null;
        String fontFamilyProp = null;
        String fontSizeProp = null;
        String colorProp = null;
        String weightProp = null;
        String styleProp = null;
        String displayProp = null;

        // Every token name is derived from the prefix, so BYLINE gives ###BYLINE-FONT-FACE###,
        // ###BYLINE-FONT-COLOR### and so on.
        if (sectionIdentifier != null) {
            fontFaceProp = tokenKey(sectionIdentifier, "FONT-FACE");
            fontFamilyProp = tokenKey(sectionIdentifier, "FONT-FAMILY");
            fontSizeProp = tokenKey(sectionIdentifier, "FONT-SIZE");
            colorProp = tokenKey(sectionIdentifier, "FONT-COLOR");
            weightProp = tokenKey(sectionIdentifier, "FONT-WEIGHT");
            styleProp = tokenKey(sectionIdentifier, "FONT-STYLE");
            displayProp = tokenKey(sectionIdentifier, "DISPLAY");
        }

        if (!TextUtils.isEmpty(sectionIdentifier)) {
            String fontFile = rules.getFontFile();
            String fontFamily = rules.getFontFamily();

            // Font precedence here: a font file declares an @font-face under the alias and uses
            // it; failing that, a named family; failing that, the per-element default.
            if (!TextUtils.isEmpty(fontFile)) {
                cssTemplate = cssTemplate.replace(fontFaceProp, fontFaceRule(font, fontFile));
                cssTemplate = cssTemplate.replace(fontFamilyProp, String.format("font-family: %s;", font));
            } else if (!TextUtils.isEmpty(fontFamily)) {
                cssTemplate = cssTemplate.replace(fontFaceProp, "");
                cssTemplate = cssTemplate.replace(fontFamilyProp, String.format("font-family: %s;", fontFamily));
            } else {
                cssTemplate = cssTemplate.replace(fontFaceProp, "");

                String fontFamilyString = fontFamilyFor(customizedElementName);
                String fontFamilyDecl = fontFamilyString != null ? String.format("font-family: %s;", fontFamilyString) : "";
                cssTemplate = cssTemplate.replace(fontFamilyProp, fontFamilyDecl);
            }

            String fontSizeString = fontSizeFor(customizedElementName);
            Float cssSize = rules.getFontSize();
            // A stylesheet size replaces the default and is truncated to whole pixels, so 17.6f
            // becomes "17px"; Locale.US keeps ASCII digits.
            fontSizeString = cssSize != null ? String.format(Locale.US, "%dpx", cssSize.intValue()) : fontSizeString;
            cssTemplate = cssTemplate.replace(fontSizeProp, fontSizeString);

            String color = textColorFor(customizedElementName);
            Integer cssColor = rules.getTextColor();
            // The stylesheet color, turned to hex by ColorParser, replaces the per-element default
            // when present.
            color = cssColor != null ? ColorParser.toHex(cssColor) : color;
            cssTemplate = cssTemplate.replace(colorProp, color);

            String weight = rules.getFontWeight();
            // The stylesheet weight wins when non-empty; otherwise the default is used, and a null
            // default leaves the token empty.
            String weightDecl = fontWeightDecl(TextUtils.isEmpty(weight) ? fontWeightFor(customizedElementName) : weight);
            weightDecl = weightDecl != null ? weightDecl : "";
            cssTemplate = cssTemplate.replace(weightProp, weightDecl);

            // Any display value from the rules is written here, default or not, unlike
            // applyMoreArticlesStyle.
            String display = rules.getDisplay() != null ? displayDecl(rules.getDisplay().getValue()) : null;
            display = display != null ? display : "";
            cssTemplate = cssTemplate.replace(displayProp, display);

            String fontStyle = rules.getFontWebStyle();
            String fontStyleDecl = fontStyleDecl(TextUtils.isEmpty(fontStyle) ? fontStyleFor(customizedElementName) : fontStyle);
            fontStyleDecl = fontStyleDecl != null ? fontStyleDecl : "";
            cssTemplate = cssTemplate.replace(styleProp, fontStyleDecl);
        }

        // Undoes the addElement above, so successive calls share the caller's container chain.
        if (rulesBuilder != null) {
            rulesBuilder.pop();
        }

        return cssTemplate;
    }

    /**
     * Fills the font tokens of a badge CSS template for the given identifier; "PREMIUM" gives
     * tokens like ###PREMIUM-BADGE-FONT-FACE### and the alias PREMIUMBadgeFont. rules must be
     * non-null.
     */
    public static String buildBadgeCss(String cssTemplate, CssRules rules, String elementIdentifier) {
        String fontFile = rules.getFontFile();
        String fontFamily = rules.getFontFamily();

        // Unlike applyTextStyle, a named family takes precedence over a font file here.
        if (!TextUtils.isEmpty(fontFamily)) {
            cssTemplate = cssTemplate.replace(String.format("###%s-BADGE-FONT-FACE###", elementIdentifier), "");
            cssTemplate = cssTemplate.replace(String.format("###%s-BADGE-FONT-FAMILY###", elementIdentifier), String.format("font-family: %s;", fontFamily));
        } else if (!TextUtils.isEmpty(fontFile)) {
            cssTemplate = cssTemplate.replace(String.format("###%s-BADGE-FONT-FACE###", elementIdentifier), fontFaceRule(String.format("%sBadgeFont", elementIdentifier), fontFile));
            cssTemplate = cssTemplate.replace(String.format("###%s-BADGE-FONT-FAMILY###", elementIdentifier), String.format("font-family: %sBadgeFont;", elementIdentifier));
        } else {
            cssTemplate = cssTemplate.replace(String.format("###%s-BADGE-FONT-FACE###", elementIdentifier), "");
            cssTemplate = cssTemplate.replace(String.format("###%s-BADGE-FONT-FAMILY###", elementIdentifier), "");
        }

        // Weight and style tokens are emptied when the rules give no value.
        String fontWeightDecl = fontWeightDecl(rules.getFontWeight());
        cssTemplate = cssTemplate.replace(String.format("###%s-BADGE-FONT-WEIGHT###", elementIdentifier), fontWeightDecl != null ? fontWeightDecl : "");

        String fontStyleDecl = fontStyleDecl(rules.getFontWebStyle());
        cssTemplate = cssTemplate.replace(String.format("###%s-BADGE-FONT-STYLE###", elementIdentifier), fontStyleDecl != null ? fontStyleDecl : "");

        return cssTemplate;
    }

    /**
     * Returns null when both inline flags are true; otherwise it fills the action block's icons,
     * labels and visibility. A non-default stylesheet display overrides the access flag for that
     * action. The access flags then decide whether the separator line shows.
     */
    public static String buildCommentShare(Context context, boolean writeAccessShare, boolean writeAccessComment, boolean inlineComment, boolean inlineShare) {
        String commentShareActionHtml = null;

        if (!inlineComment || !inlineShare) {
            commentShareActionHtml = VerveUtils.readAsset("v2_details_comment_share_action.html");
            String commentIconUrl = actionIconUrl(context, DetailsActivity.ItemAction.COMMENT);
            String shareIconUrl = actionIconUrl(context, DetailsActivity.ItemAction.SHARE);

            commentShareActionHtml = commentShareActionHtml.replace("###IMAGE-URL-COMMENT-ACTION###", commentIconUrl != null ? commentIconUrl : "");
            commentShareActionHtml = commentShareActionHtml.replace("###IMAGE-URL-SHARE-ACTION###", shareIconUrl != null ? shareIconUrl : "");
            commentShareActionHtml = commentShareActionHtml.replace("###TEXT-COMMENT-ACTION###", context.getString(R.string.article_comment));
            commentShareActionHtml = commentShareActionHtml.replace("###TEXT-SHARE-ACTION###", context.getString(R.string.article_share));

            CssRules commentRules = VerveApplication.getInstance().getFlexibleUi().getCommentActionRules(context);
            CssRules shareRules = VerveApplication.getInstance().getFlexibleUi().getShareActionRules(context);

            // A non-default display from the stylesheet wins and marks the action as not writable,
            // so only access flags left true keep the separator line.
            if (commentRules != null && commentRules.getDisplay() != null && !commentRules.getDisplay().isDefault()) {
                commentShareActionHtml = commentShareActionHtml.replace("###COMMENT-DISPLAY###", displayDecl(commentRules.getDisplay().getValue()));
                writeAccessComment = false;
            } else {
                commentShareActionHtml = commentShareActionHtml.replace("###COMMENT-DISPLAY###", writeAccessComment ? displayDecl("block") : displayDecl("none"));
            }

            if (shareRules != null && shareRules.getDisplay() != null && !shareRules.getDisplay().isDefault()) {
                commentShareActionHtml = commentShareActionHtml.replace("###SHARE-DISPLAY###", displayDecl(shareRules.getDisplay().getValue()));
                writeAccessShare = false;
            } else {
                commentShareActionHtml = commentShareActionHtml.replace("###SHARE-DISPLAY###", writeAccessShare ? displayDecl("block") : displayDecl("none"));
            }

            // Example: share access true, comment false, no rules gives share "display: block;",
            // comment "display: none;" and a visible line; a non-default share display makes the
            // line "none".
            if (!writeAccessShare && !writeAccessComment) {
                commentShareActionHtml = commentShareActionHtml.replace("###VISIBILITY-LINE-ACTION###", "none");
            } else {
                commentShareActionHtml = commentShareActionHtml.replace("###VISIBILITY-LINE-ACTION###", "block");
            }
        }

        return commentShareActionHtml;
    }
}
