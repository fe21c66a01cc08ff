/*
 * Shows a content item's media as a styled grid in a RecyclerView and, when hosted by a details
 * screen, adds an HTML header in a WebView above the grid. createContentView works out the Origin
 * from the host activity and picks the block and content item. The first resume calls reload,
 * which hides the content and then fills the grid. For saved photos the items arrive
 * asynchronously in onMediaList or onFailure; for the other origins populateAdapter runs at once.
 * Every fill path runs mediaPager.populate, builds a new GalleryAdapter, sets the grid spans,
 * attaches the adapter and reveals the content. The pageLoading flag delays that reveal until the
 * header page has finished loading.
 */
package com.garrotor.droid.foxwogx.v2.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.MediaListListener;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.cache.ImageLoader;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.managers.EmailSender;
import com.garrotor.droid.foxwogx.managers.ManagedBlock;
import com.garrotor.droid.adwrapper.v2.ArticleCallback;
import com.garrotor.droid.adwrapper.v2.CommentsActivity;
import com.garrotor.droid.adwrapper.v2.DetailsActivity;
import com.garrotor.droid.adwrapper.v2.GalleryThumbsActivity;
import com.garrotor.droid.adwrapper.v2.HtmlTemplates;
import com.garrotor.droid.adwrapper.v2.InterAppLinkHandler;
import com.garrotor.droid.adwrapper.v2.MixedMediaActivity;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.CellSpec;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.LayoutSpecs;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternViewHolderHelper;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternViewsHandler;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSheet;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssStyler;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.AuthorViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.BaseNewsViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.CssViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.GalleryViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.HiddenTextViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ImageViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.NewsBodyViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.NewsTextViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.SizedViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.SummaryViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.ThumbnailBodyViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.TitleDateViewHolder;
import com.garrotor.droid.foxwogx.v2.flexibleui.viewholders.UnderlineViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GalleryThumbsFragment extends BaseFragment implements MediaListListener {

	/**
	 * Handles the header page. Every tapped link ends in shouldOverrideUrlLoading returning true,
	 * so the WebView itself never navigates. onPageFinished releases the content reveal that
	 * setContentVisible holds back while the page loads.
	 */
	private class ArticleWebViewClient extends WebViewClient {

		private void openComments() {
			// The intent uses the current item's title and link plus the cache id read from the
			// fragment arguments. The comment is reported only after the activity has been
			// started.
			Intent in = CommentsActivity.createIntent(contentItem.getTitle(), contentItem.getLink(), cacheIdSource.getCacheId(), getActivity());
			startActivity(in);

			// Report that the content item was commented
			VerveApplication.getInstance().getConfigManager().reportComment(block, contentItem);
		}

		private void openShareDialog() {
			EmailSender.getInstance().showShareDialog(getActivity().getSupportFragmentManager(), block, contentItem);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// pageLoading must be cleared before the call below, because setContentVisible refuses
			// to show content while it is true. The activity check skips the UI change when the
			// fragment has no host.
			pageLoading = false;
			if (getActivity() != null) {
				setContentVisible(true);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Taps that come within 600 ms of the last accepted tap are swallowed. For example,
			// with lastClickTime at 10,000 a tap at 10,400 gives 400, which is 600 or less, so it
			// is ignored and lastClickTime stays 10,000. A tap at 10,601 is accepted. Because
			// lastClickTime starts at 0, the first tap passes.
			Date now = new Date();
			if (now.getTime() - lastClickTime <= 600) {
				VerveLogger.log("Ignored double click on link");
				return true;
			}

			lastClickTime = now.getTime();

			if (url.startsWith("file://")) {
				VerveLogger.log("Disabled loading of: " + url);
			} else {
				// Report that the static link was tapped
				VerveApplication.getInstance().getConfigManager().reportStaticLink(block, contentItem, url, null);

				if (url.startsWith("tel:")) {
					EmailSender.getInstance().dialNumber(url, getActivity());
				} else if (url.startsWith("sms:") || url.startsWith("smsto:")) {
					EmailSender.getInstance().openSms(url, getActivity());
				} else if (url.contains("http://comment_action/")) {
					openComments();
				} else if (url.contains("http://share_action/")) {
					openShareDialog();
				} else {
					// Other URLs go through InterAppLinkHandler, with the item's own link as
					// context. The URL it resolves is opened through EmailSender in the callback.
					new InterAppLinkHandler(contentItem.getLink(), url, getActivity()).findArticle(new ArticleCallback() {

						@Override
						public void onArticle(String url) {
							EmailSender.getInstance().openUrl(url, getActivity());
						}

					});
				}
			}

			return true;
		}

	}

	/**
	 * The adapter holds the item list but takes layout from mediaPager by position. mediaPager
	 * must therefore be populated with the same list before the adapter is used.
	 */
	public class GalleryAdapter<T> extends RecyclerView.Adapter<CssViewHolder> implements BaseNewsViewHolder.OnBadgeMovedListener {

		private List<T> items;

		private int maxChars;

		public GalleryAdapter(List<T> items) {
			this.items = items;
			// This limit is applied only to thumbnail-body cells, through getTruncatedText.
			this.maxChars = getResources().getInteger(R.integer.news_list_tablet_textviewBody_numMaxChars);
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty, so the grid shows no cells.
			return items != null ? items.size() : 0;
		}

		@Override
		public int getItemViewType(int position) {

			// The same cellAlign name maps to different view types depending on whether the cell
			// has an image URL. Without an image, CellSpec.toLayoutType decides; with one, the
			// PatternType name lookup decides.
			PatternAdapter.Cell cell = mediaPager.getCell(position);
			if (TextUtils.isEmpty(cell.imageUrl)) {
				return CellSpec.toLayoutType(mediaPager.getColumnAt(position).cellAlign);
			}
			return PatternViewHolderHelper.PatternType.getTypeFromName(mediaPager.getColumnAt(position).cellAlign);
		}

		@Override
		public CssViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// onBindViewHolder casts the holder based on the same viewType, so the helper's holder
			// classes must match the switch below.
			return PatternViewHolderHelper.createViewHolder(parent, this, viewType);
		}

		@Override
		public void onBindViewHolder(CssViewHolder holder, int position) {

			int viewType = getItemViewType(position);
			// isThumb is true for any media type not starting with "image/". For example,
			// "video/mp4" gives true and "image/jpeg" gives false. The value is passed to most
			// holders.
			boolean isThumb = !((MediaItem) items.get(position)).getMediaType().startsWith("image/");

			T item = items.get(position);

			// Maps numeric view types to holder classes. Types 2 and 4, 3 and 5, and 10 and 13
			// share a holder. Type 17 binds nothing. Any unlisted type falls back to a text-only
			// bind and logs a warning.
			switch (viewType) {
				case 0:
					((SizedViewHolder)holder).bind(item, mediaPager.getCell(position), false, isThumb, false);
					break;
				case 1:
					((SummaryViewHolder)holder).bind(item, mediaPager.getCell(position), false, isThumb, false, true);
					break;
				case 2:
				case 4:
					((GalleryViewHolder)holder).bind(item, mediaPager.getCell(position), false, false, false);
					break;
				case 3:
				case 5: {
					PatternAdapter.Cell cell = mediaPager.getCell(position);
					((ThumbnailBodyViewHolder)holder).bind(item, cell, PatternViewHolderHelper.getTruncatedText(item, cell, maxChars), false, isThumb, false);
					break;
				}
				case 6:
					((ImageViewHolder)holder).bind(item, mediaPager.getCell(position), false, isThumb);
					break;
				case 7:
					((NewsTextViewHolder)holder).bind(item, mediaPager.getCell(position), false);
					break;
				case 8:
					((NewsBodyViewHolder)holder).bind(item, mediaPager.getCell(position), false);
					break;
				case 10:
				case 13:
					((AuthorViewHolder)holder).bind(item, mediaPager.getCell(position), false, isThumb, false);
					break;
				case 12:
					((TitleDateViewHolder)holder).bind(item, mediaPager.getCell(position), false, isThumb, false);
					break;
				case 16:
					((HiddenTextViewHolder)holder).bind(item, mediaPager.getCell(position), false, isThumb, false, true);
					break;
				case 17:
					break;
				case 20:
					((UnderlineViewHolder)holder).bind(item, mediaPager.getCell(position), false);
					break;
				default:
					// Show simple view
					VerveLogger.warnMessage("No ViewHolder Type found, defaulting to Text only");
					((NewsTextViewHolder)holder).bind(item, mediaPager.getCell(position), false);
			}

			// A click listener is attached only to styled holders. It captures the adapter
			// position read at bind time and passes it to openItem.
			if (holder != null && holder.isStyled()) {
				final int adapterPosition = holder.getAdapterPosition();
				holder.setItemClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openItem(adapterPosition);
					}
				});

			}

		}

		@Override
		public void onBadgeMoved(int position) {
			// When a badge moves, only that row is rebound, not the whole list.
			notifyItemChanged(position);
		}

	}

	/**
	 * Set once in createContentView from the host activity. It selects the reload path, and only
	 * IN_DETAILS_ACTIVITY builds the WebView header.
	 */
	private enum Origin {
		IN_NAVIGATION_ACTIVITY_SAVED,
		IN_GALLERY_THUMBS_ACTIVITY,
		IN_DETAILS_ACTIVITY
	}

	/**
	 * Key for the item position argument. The cache id goes under its own key, which cacheIdSource
	 * reads back.
	 */
	private static final String contentItemPositionKey = "GalleryThumbsFragment.ContentItemPosition";

	/**
	 * These arguments are read only when the host is not a NavigationActivity. There the position
	 * indexes the cached block items, defaulting to 0.
	 */
	public static GalleryThumbsFragment newInstance(int position, String cacheId) {
		GalleryThumbsFragment f = new GalleryThumbsFragment();
		Bundle args = new Bundle();
		args.putInt(contentItemPositionKey, position);
		args.putString("ContentApiManager.VerveActivityCacheId", cacheId);
		f.setArguments(args);
		return f;
	}

	private RecyclerView recyclerView;
	private GalleryAdapter adapter;
	private View progressContainer;
	private View contentContainer;
	private int columns;
	private DisplayBlock block;
	private ContentItem contentItem;
	private Origin origin;
	private long lastClickTime = 0;
	/**
	 * Set by openItem and cleared only when the fragment resumes after a pause, so repeated taps
	 * open one viewer.
	 */
	private boolean busy = false;
	/**
	 * Tells the first resume, which triggers reload, apart from a return after pausing.
	 */
	private boolean paused = false;
	private boolean pageLoading = false;
	/**
	 * Starts true, so the first reload's setContentVisible(false) actually switches to the
	 * progress view.
	 */
	private boolean contentVisible = true;
	/**
	 * Compared with the saved-photos change time in onResumeHook to decide whether to reload.
	 */
	private Date lastRefresh;
	/**
	 * Set when the configuration changes and cleared only through setConfigChanged. Nothing inside
	 * this class reads it.
	 */
	private boolean configChanged;
	private ManagedBlock cacheIdSource;
	private PatternAdapter<MediaItem> mediaPager;

	public GalleryThumbsFragment() {}

	/**
	 * Placeholder item for the saved-photos screen. The title comes from resources and the body is
	 * empty; the media items are filled in later by onMediaList.
	 */
	private ContentItem createSavedItem() {
		ContentItem item = new ContentItem();
		item.setTitle(getString(R.string.saved_photos));
		item.setEncoded("");
		return item;
	}

	/**
	 * Builds the save, unsave and share icon bar that is overlaid on the header. Only a
	 * DetailsActivity host binds behaviour to the icons. Flexible UI styles are applied after
	 * binding, since they can hide the share icon.
	 */
	private View createActionsView() {

		// Lay out actions header
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View actionsView = inflater.inflate(R.layout.details_top_actions_view, null);

		CssImageView saveImageButton = (CssImageView)actionsView.findViewById(R.id.saveDetailsImage);
		DetailsActivity.setActionIcon(saveImageButton, DetailsActivity.ItemAction.SAVE);

		CssImageView unSaveImageButton = (CssImageView)actionsView.findViewById(R.id.unSaveDetailsImage);
		DetailsActivity.setActionIcon(unSaveImageButton,DetailsActivity.ItemAction.UNSAVE);

		CssImageView shareImageButton = (CssImageView)actionsView.findViewById(R.id.shareDetailsImage);
		DetailsActivity.setActionIcon(shareImageButton, DetailsActivity.ItemAction.SHARE);

		// The share icon gets a 20 dp top padding, converted to pixels for this device.
		int defaultIconPadding = VerveUtils.dpToPx(20, getActivity());
		shareImageButton.setPadding(shareImageButton.getPaddingLeft(), defaultIconPadding,
				shareImageButton.getPaddingRight(), shareImageButton.getPaddingBottom());

		DetailsActivity parent = getActivity() instanceof DetailsActivity ? (DetailsActivity)getActivity() : null;
		if (parent != null) {
			parent.bindItemControls(actionsView, contentItem, true);
		}

		VerveApplication.getInstance().getFlexibleUi().applyActionStyles(saveImageButton, unSaveImageButton, shareImageButton, block);

		// If share icon was made invisible...
		if (shareImageButton.getVisibility() == View.GONE) {
			// Pad it back, consider the bounds to be invisible
			saveImageButton.setPadding(saveImageButton.getPaddingLeft(), defaultIconPadding,
					saveImageButton.getPaddingRight(), saveImageButton.getPaddingBottom());
			unSaveImageButton.setPadding(unSaveImageButton.getPaddingLeft(), defaultIconPadding,
					unSaveImageButton.getPaddingRight(), unSaveImageButton.getPaddingBottom());
		}

		return actionsView;
	}

	/**
	 * Opens the media viewer at the tapped position. It relies on contentItem's media list being
	 * the list the grid was built from.
	 */
	private void openItem(int position) {

		if (busy) {
			VerveLogger.log("Ignored double click on item");
			return;
		}

		busy = true;

		boolean isVideo = false;

		// isVideo becomes true only when the tapped item is not an image and VerveUtils finds a
		// video media item for the whole content item. An image tap always opens as non-video.
		if (!contentItem.getMediaItems().get(position).getMediaType().startsWith("image/")) {
			MediaItem videoItem = VerveUtils.getVideoMediaItem(getActivity(), contentItem);
			if (videoItem != null) {
				isVideo = true;
			}
		}

		startActivity(MixedMediaActivity.createVideoIntent(block, contentItem, position, isVideo, getActivity()));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		// Only the details origin gets an HTML header. Other origins show just the grid.
		if (origin != Origin.IN_DETAILS_ACTIVITY) {
			return;
		}

		WebView webView = new WebView(getActivity());

		VerveUtils.configureWebView(webView);

		webView.setId(R.id.webView);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Wrap-content height lets the header grow with its page, while the grid is placed below
		// it.
		webView.setLayoutParams(params);
		webView.setBackgroundResource(R.color.appv2_article_background);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setBuiltInZoomControls(false);

		// Enable JavaScript
		webView.getSettings().setJavaScriptEnabled(true);

		// The page's default font size follows the user's font-size preference.
		int fontSize = AppPreferences.getInstance().getFontSize().getSizeValue();
		webView.getSettings().setDefaultFontSize(fontSize);

		webView.setWebViewClient(new ArticleWebViewClient());

		// Fills the header template by plain string replacement of ###NAME### markers. Each marker
		// is replaced on every occurrence.
		String template = VerveUtils.readAssetText("v2_gallery_header.html");

		template = template.replace("###DEVICETYPE###", VerveUtils.isTablet() ? "tablet" : "phone");
		template = template.replace("###DEVICEMODEL###", VerveUtils.getDeviceName());

		StyleSheet flexibleStyles = VerveApplication.getInstance().getFlexibleUi().getStyleSheet();
		if (flexibleStyles != null) {
			// The CSS bridge script is included only when a flexible stylesheet exists; otherwise
			// its marker is removed.
			template = template.replace("###CSS_BRIDGE_SCRIPT###", "<script type=\"text/javascript\" src=\"file:///android_asset/v2_css_bridge_script.js\"></script>");
		} else {
			template = template.replace("###CSS_BRIDGE_SCRIPT###", "");
		}

		String cssContent = HtmlTemplates.buildCss(webView.getContext().getApplicationContext(), "v2_story_details_header.css", block, false);

		template = template.replace("###GALLERY-HEADER-CSS###", cssContent);

		String badgeCSS = "";
		String badgeHTML = "";
		// Premium is checked first, so an item that is both premium and sponsored shows only the
		// premium badge.
		if (contentItem.isPremium()) {
			badgeHTML = VerveUtils.readAssetText("v2_premium_badge.html");

			String premiumText = getString(R.string.premium_content);
			if (badgeHTML != null) {
				// A blank premium_content string falls back to premium_default.
				badgeHTML = badgeHTML.replace("###PREMIUM###", VerveUtils.isBlank(premiumText) ? getString(R.string.premium_default) : premiumText);
				// Masking with 0xFFFFFF drops alpha so "#%06X" prints six hex digits. For example,
				// 0xFF336699 becomes 0x336699 and prints as "#336699".
				int background = ContextCompat.getColor(getContext(), R.color.news_premium_text_background) & 0xFFFFFF;
				int text = ContextCompat.getColor(getContext(), R.color.news_premium_text_textColor) & 0xFFFFFF;

				CssRules rules = VerveApplication.getInstance().getFlexibleUi().getPremiumRules(getContext().getApplicationContext(), block);

				Integer flexBackground = rules.getBackgroundColor();
				if (flexBackground != null) {
					background = flexBackground & 0xFFFFFF;
				}
				Integer flexText = rules.getTextColor();
				if (flexText != null) {
					text = flexText & 0xFFFFFF;
				}

				// Strips "sp" and ".0", so a value such as "12.0sp" becomes "12". A flexible size
				// of 14.0f gives "14", while 13.5f stays "13.5".
				String size = getString(R.dimen.news_premium_textview_textSize).replace("sp", "").replace(".0", "");
				Float flexSize = rules.getTextSize();
				if (flexSize != null) {
					size = String.valueOf(flexSize).replace(".0", "");
				}

				badgeCSS = VerveUtils.readAssetText("v2_premium_badge.css");

				badgeCSS = badgeCSS.replace("###PREMIUM_SIZE###", size);
				badgeCSS = badgeCSS.replace("###PREMIUM_BACKGROUND###", String.format("#%06X", background));
				badgeCSS = badgeCSS.replace("###PREMIUM_COLOR###", String.format("#%06X", text));
				// The CSS, the rules and the badge prefix go to HtmlTemplates.buildBadgeCss. Its
				// result is wrapped in a style element and injected into the template.
				badgeCSS = HtmlTemplates.buildBadgeCss(badgeCSS, rules, "PREMIUM");

				// PREMIUM-BADGE-STYLE
				badgeCSS = "<style type=\"text/css\">" + badgeCSS + "</style>";
				template = template.replace("###PREMIUM-BADGE-STYLE###", badgeCSS);
			} else {
				// If the badge asset is missing, no badge is shown and its style marker is
				// emptied.
				badgeHTML = "";
				template = template.replace("###PREMIUM-BADGE-STYLE###", "");
			}
		} else if (contentItem.isSponsored()) {
			// Same steps as the premium branch, using the sponsored colours, size, asset and
			// markers.
			badgeHTML = VerveUtils.readAssetText("v2_sponsored_badge.html");

			if (badgeHTML != null) {
				badgeHTML = badgeHTML.replace("###SPONSORED###", getString(R.string.sponsored_content));
				int background = ContextCompat.getColor(getContext(), R.color.news_sponsored_text_background) & 0xFFFFFF;
				int text = ContextCompat.getColor(getContext(), R.color.news_sponsored_text_textColor) & 0xFFFFFF;

				CssRules rules = VerveApplication.getInstance().getFlexibleUi().getSponsoredRules(getContext().getApplicationContext(), block);

				Integer flexBackground = rules.getBackgroundColor();
				if (flexBackground != null) {
					background = flexBackground & 0xFFFFFF;
				}
				Integer flexText = rules.getTextColor();
				if (flexText != null) {
					text = flexText & 0xFFFFFF;
				}

				String size = getString(R.dimen.news_sponsored_textview_textSize).replace("sp", "").replace(".0", "");
				Float flexSize = rules.getTextSize();
				if (flexSize != null) {
					size = String.valueOf(flexSize).replace(".0", "");
				}

				badgeCSS = VerveUtils.readAssetText("v2_sponsored_badge.css");

				badgeCSS = badgeCSS.replace("###SPONSORED_SIZE###", size);
				badgeCSS = badgeCSS.replace("###SPONSORED_BACKGROUND###", String.format("#%06X", background));
				badgeCSS = badgeCSS.replace("###SPONSORED_COLOR###", String.format("#%06X", text));
				badgeCSS = HtmlTemplates.buildBadgeCss(badgeCSS, rules, "SPONSORED");

				// SPONSORED-BADGE-STYLE
				badgeCSS = "<style type=\"text/css\">" + badgeCSS + "</style>";
				template = template.replace("###SPONSORED-BADGE-STYLE###", badgeCSS);
			} else {
				badgeHTML = "";
				template = template.replace("###SPONSORED-BADGE-STYLE###", "");
			}
		}
		// badgeHTML stays empty when the item is neither premium nor sponsored.
		template = template.replace("###BADGE###", badgeHTML);

		// Clear CSS if no badge is present
		if (!contentItem.isPremium()) {
			template = template.replace("###PREMIUM-BADGE-STYLE###", "");
		}
		if (!contentItem.isSponsored()) {
			template = template.replace("###SPONSORED-BADGE-STYLE###", "");
		}

		DetailsActivity parent = getActivity() instanceof DetailsActivity ? (DetailsActivity)getActivity() : null;

		// Inject links to comment and share
		if (parent != null) {
			// Comment and share links are built only for a DetailsActivity host, from its
			// share-link and can-comment checks. A null result becomes an empty string.
			String share = HtmlTemplates.buildCommentShare(parent, DetailsActivity.hasShareLink(contentItem), parent.canComment(contentItem), false, false);
			if (share == null) {
				share = "";
			}
			template = template.replace("###COMMENT-SHARE-ACTION###", share);
		}

		cssContent = HtmlTemplates.buildCommentShareCss(webView.getContext().getApplicationContext(), block);
		template = template.replace("###COMMENT-SHARE-ACTION-CSS###", cssContent);

		String headerContent = VerveUtils.readAssetText("v2_story_header.html");
		// The story header snippet is optional; without the asset its marker is emptied.
		if (headerContent != null) {
			template = template.replace("###HEADER###", headerContent);
		} else {
			template = template.replace("###HEADER###", "");
		}

		String footerContent = "";
		template = template.replace("###FOOTER###", footerContent);

		// A null title, body, date or link becomes an empty string. The encoded body is inserted
		// as raw HTML.
		String title = (contentItem.getTitle() != null) ? contentItem.getTitle() : "";
		template = template.replace("###TITLE###", title);

		String body = (contentItem.getEncoded() != null) ? contentItem.getEncoded() : "";
		template = template.replace("###BODY###", body);

		template = template.replace(
				"###PUBDATE###",
				(contentItem.getPubDate() != null) ? VerveUtils.formatDate(contentItem.getPubDate()) : "");

		template = template.replace(
				"###STORYLINK###",
				(contentItem.getLink() != null) ? contentItem.getLink() : "");

		// Set before loading, so the setContentVisible(true) call from populateAdapter during the
		// load is held back until onPageFinished clears it.
		pageLoading = true;
		webView.loadDataWithBaseURL(getString(R.string.template_base_url), template, "text/html", "utf-8", null);

		FrameLayout htmlContainer = new FrameLayout(getActivity());
		// The generated id lets the grid's parent be placed BELOW this container.
		htmlContainer.setId(VerveUtils.generateId());
		htmlContainer.addView(webView);

		View headerActionsView = createActionsView();

		//Must have header actions
		{
			FrameLayout.LayoutParams headerActionsParam = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The action icons sit top-right, on top of the WebView inside the same FrameLayout.
			headerActionsParam.gravity = Gravity.TOP | Gravity.RIGHT;
			htmlContainer.addView(headerActionsView, headerActionsParam);

			RelativeLayout.LayoutParams headerContainerParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The header is pinned to the top of contentContainer, whose children use
			// RelativeLayout params.
			headerContainerParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			((ViewGroup) contentContainer).addView(htmlContainer, headerContainerParam);

			// Rebind to header
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The grid's parent gets new layout params that place it directly under the header.
			param.addRule(RelativeLayout.BELOW, htmlContainer.getId());
			View recyclerParent = contentContainer.findViewById(R.id.recyclerViewParent);
			recyclerParent.setLayoutParams(param);
		}
	}

	/**
	 * Must run after mediaPager.populate, because both the span count and each row's cellCount
	 * come from it.
	 */
	private void setupGridLayout() {

		final int spanCount = mediaPager.getColumnCount();
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Integer division decides how wide each cell is. For example, with 4 spans a row
				// with cellCount 2 gives each cell 2 spans, cellCount 4 gives 1, and cellCount 3
				// also gives 1.
				return spanCount / mediaPager.getColumnAt(position).cellCount;
			}
		});
		recyclerView.setLayoutManager(gridLayoutManager);
	}

	/**
	 * Fill path for the gallery and details origins; it is skipped when there is no host activity.
	 */
	private void populateAdapter() {
		if (getActivity() == null) {
			return;
		}

		// The pattern layout is computed for the current screen width before the adapter and the
		// grid read it.
		mediaPager.populate(contentItem.getMediaItems(), block, false, VerveUtils.getActivityScreenWidth(getActivity()), getActivity());

		adapter = new GalleryAdapter(contentItem.getMediaItems());
		setupGridLayout();
		recyclerView.setAdapter(adapter);

		// Unlike onMediaList and onFailure, this path also applies the flexible recycler styles.
		VerveApplication.getInstance().getFlexibleUi().applyRecyclerStyles(recyclerView, block);

		setContentVisible(true);

		// Also records the refresh time.
		refreshAdapter();
	}

	/**
	 * Cross-fades between the progress view and the content. It does nothing when already in the
	 * requested state.
	 */
	private void setContentVisible(boolean visible) {
		if (contentVisible == visible) {
			return;
		}

		// Showing is refused while the header page loads. onPageFinished calls this again once
		// loading ends.
		if (visible && pageLoading) {
			return;
		}

		contentVisible = visible;

		if (visible) {
			progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
			progressContainer.setVisibility(View.GONE);
			contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
			contentContainer.setVisibility(View.VISIBLE);
		} else {
			progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
			progressContainer.setVisibility(View.VISIBLE);
			contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
			contentContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		// Marks that the next resume is a return rather than the first showing.
		paused = true;
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();

		// The first resume loads the content.
		if (!paused) {
			reload();
		} else {
			// A later resume clears both flags so items can be opened again.
			paused = false;
			busy = false;
			if (origin == Origin.IN_NAVIGATION_ACTIVITY_SAVED) {
				// Only the saved-photos origin checks for changes. For example, lastRefresh at
				// 1,000 with saved photos changed at 1,500 triggers a reload.
				boolean refresh = lastRefresh.getTime() < AppPreferences.getInstance().getSavedPhotosLast();
				if (refresh) {
					VerveLogger.log("refresh content for block: " + block.getName() + " [last refresh: " + lastRefresh + "] [last change: " + new Date(AppPreferences.getInstance().getSavedPhotosLast()) + "]");
					reload();
				}
			}
		}
	}

	/**
	 * The grid itself is returned as the ad placeholder view.
	 */
	public View getAdPlaceholder() {
		return recyclerView;
	}

	/**
	 * Hides the content first. The saved-photos origin then asks the config manager for the list,
	 * with this fragment as listener, so the results arrive in onMediaList or onFailure. The other
	 * origins populate at once from the cached item.
	 */
	public void reload() {
		setContentVisible(false);
		switch (origin) {
			case IN_NAVIGATION_ACTIVITY_SAVED:
				VerveApplication.getInstance().getConfigManager().getSavedPhotos(this, true);
				break;
			case IN_GALLERY_THUMBS_ACTIVITY:
				populateAdapter();
				break;
			case IN_DETAILS_ACTIVITY:
				populateAdapter();
				break;
		}
	}

	/**
	 * Refreshes the adapter.
	 */
	public void refreshAdapter() {
		// The refresh time is stamped even when no adapter exists yet.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		lastRefresh = new Date();
	}

	public boolean isConfigChanged() {
		return configChanged;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configChanged = true;
	}

	public void setConfigChanged(boolean configChanged) {
		this.configChanged = configChanged;
	}

	@Override
	public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

		// Reads the cache id argument on each call. It is used both for loading block content and
		// for the comments intent.
		cacheIdSource = new ManagedBlock() {
			@Override
			public String getCacheId() {
				return getArguments().getString("ContentApiManager.VerveActivityCacheId");
			}
		};

		lastRefresh = new Date();

		// Supplies the grid layout. When a flexible stylesheet exists, it builds a
		// "media-gallery-collection" layout for content type "story" from the block's attributes.
		// If there is no stylesheet, or the build gives null, it uses the default layout.
		PatternViewsHandler phoneViewsHandler = new PatternViewsHandler() {

			@Override
			public LayoutSpecs getLayout(DisplayBlock block) {

				StyleSheet flexibleStyles = VerveApplication.getInstance().getFlexibleUi().getStyleSheet();
				if (flexibleStyles != null) {
					CssRules.Builder builder = new CssRules.Builder(flexibleStyles, CssStyler.blockAttributes(GalleryThumbsFragment.this.block));

					builder.withContentType("story");

					builder.withLayoutName("media-gallery-collection");
					LayoutSpecs layoutSpecs = builder.withContext(GalleryThumbsFragment.this.getContext().getApplicationContext()).build();

					if (layoutSpecs == null) {
						layoutSpecs = getDefaultLayout();
					}

					return layoutSpecs;

				} else {
					return getDefaultLayout();
				}
			}

			@Override
			public LayoutSpecs getDefaultLayout() {
				// Landscape gives 4 cells at 16/9 and portrait gives 3 at 4/3. Tablets show titles
				// below the photos. For example, a portrait phone gets "3 4/3 photo-only repeat".
				// Locale.US keeps the digits ASCII for parsing.
				int cellsPerRow = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3;
				String ratio = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "16/9" : "4/3";
				return LayoutSpecs.parse(String.format(Locale.US, "%d %s %s repeat", cellsPerRow, ratio, VerveUtils.isTablet() ? "title-below-photo" : "photo-only"));
			}
		};
		mediaPager = new PatternAdapter<MediaItem>();
		mediaPager.setViewsHandler(phoneViewsHandler);


		// A NavigationActivity host means the saved-photos screen, built from its current block
		// and a placeholder item. Any other host loads the cached block and picks the item at the
		// position argument. A host that is neither NavigationActivity nor GalleryThumbsActivity
		// counts as the details origin.
		if (getActivity() instanceof NavigationActivity) {
			block = ((NavigationActivity)getActivity()).getCurrentBlock();
			contentItem = createSavedItem();
			origin = Origin.IN_NAVIGATION_ACTIVITY_SAVED;
		} else {
			ContentApiManager.BlockContent blockContent = cacheIdSource.load();
			block = blockContent.getBlock();
			contentItem = (ContentItem) blockContent.getItems().get(getArguments().getInt(contentItemPositionKey, 0));
			origin = getActivity() instanceof GalleryThumbsActivity ? Origin.IN_GALLERY_THUMBS_ACTIVITY : Origin.IN_DETAILS_ACTIVITY;
		}

		ViewGroup rootView = (ViewGroup)layoutInflater.inflate(R.layout.gallery_thumbs_fragment, null);

		progressContainer = rootView.findViewById(R.id.progressContainer);
		contentContainer = rootView.findViewById(R.id.contentContainer);
		recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
		// A one-span grid and the still-null adapter are set here. The fill paths replace both
		// once data is ready.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(adapter);

		TextView empty = (TextView)rootView.findViewById(R.id.listEmpty);

		// On the details screen the grid is forced to a white background and the empty-list text
		// is hidden.
		if (origin == Origin.IN_DETAILS_ACTIVITY) {
			// Force background
			recyclerView.setBackgroundResource(R.color.solid_white);
			recyclerView.setBackgroundResource(R.color.solid_white);
			empty.setVisibility(View.GONE);
		}

		// Must run after contentContainer is found, because the header is added into it.
		setupWebView();

		ImageLoader.getInstance(getActivity()).attachToRecyclerView(recyclerView);

		// Tags the root view with the fragment's tag.
		rootView.setTag(getTag());

		return rootView;
	}

	@Override
	public void onMediaList(List<MediaItem> items) {
		if (getActivity() == null) {
			return;
		}

		contentItem.setMediaItems(items);

		// The same fill sequence as populateAdapter, without the recycler styles.
		mediaPager.populate(items, block, false, VerveUtils.getActivityScreenWidth(getActivity()), getActivity());

		adapter = new GalleryAdapter(items);
		setupGridLayout();
		recyclerView.setAdapter(adapter);

		setContentVisible(true);

		refreshAdapter();
	}

	/**
	 * Titles from the media list source are ignored.
	 */
	@Override
	public void onTitle(String title) {}

	@Override
	public void onFailure(ContentError contentError) {

		if (getActivity() == null) {
			return;
		}

		String message = VerveUtils.getLocalizedResourceString(contentError, getActivity());
		VerveUtils.showAlertDialog(getActivity().getString(R.string.error_title), message, getActivity());

		contentItem.setMediaItems(new ArrayList<MediaItem>(0));

		mediaPager.populate(contentItem.getMediaItems(), block, false, VerveUtils.getActivityScreenWidth(getActivity()), getActivity());

		adapter = new GalleryAdapter(contentItem.getMediaItems());

		setupGridLayout();

		recyclerView.setAdapter(adapter);

		setContentVisible(true);

		refreshAdapter();
	}

	/**
	 * Exceptions passed to this listener are ignored.
	 */
	@Override
	public void onError(Exception e) {}

}
