/*
 * Routes an incoming deep link or notification intent to the right screen once the content
 * hierarchy has loaded. onCreate parses the link URI. Preview, QA-preview and diagnostics hosts
 * only store settings in AppPreferences, while story, section and other hosts set articleId or
 * sectionName. It then shows a splash layout when this is the task root, or a progress layout
 * otherwise, and asks the config manager to load the hierarchy with this activity as the
 * BlockListener. onDisplayBlock then either resolves the section by path or name, or looks the
 * article up through ArticleLookupListener. Every exit ends in finishWithNavigation, and screens
 * started with REQUEST_CODE_NAVIGATE finish this activity when they return.
 */
package com.garrotor.droid.adwrapper.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.capi.BlockListener;
import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentLookupRequest;
import com.garrotor.capi.ContentPage;
import com.garrotor.capi.ContentRequest;
import com.garrotor.capi.ContentResult;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.weather.WeatherIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the hierarchy load result through BlockListener: onItem on failure and onDisplayBlock
 * on success.
 */
public class NotificationRoutingActivity extends Activity implements BlockListener {
	/**
	 * Read by openUrlOrBlock when the looked-up article is not a URL, to choose the block that
	 * finishWithNavigation pushes.
	 */
	public static final String NAVIGATION_BLOCK_NAME_EXTRA = "NotificationRoutingActivity.NavigationBlockName";

	/**
	 * Only used when the deep link did not itself supply an article id.
	 */
	private static final String ARTICLE_ID_EXTRA = "NotificationRoutingActivity.ArticleId";
	/**
	 * Shared by every screen this activity starts; any result carrying it ends this activity
	 * through finishWithNavigation(true).
	 */
	private static final int REQUEST_CODE_NAVIGATE = 1352;

	private ImageView splashView;
	private View progressView;
	private View emptyView;
	String articleId;
	String navigationBlockName;
	boolean hasArticle;
	private String sectionName;
	/**
	 * Captured in onCreate; it picks the splash or the progress layout and the transition
	 * animations used later.
	 */
	boolean isRootTask = false;
	/**
	 * Starts as true so that the first setEmptyShown(false) in onCreate is not skipped by its
	 * equality guard.
	 */
	private boolean emptyShown = true;
	/**
	 * Makes onDisplayBlock open a section instead of looking up an article.
	 */
	private boolean hasSection = false;

	/**
	 * Method processes the results from other activities.
	 * @param requestCode standard parameter. Codes passed to individual activities when starting them for result,
	 * @param resultCode standard parameter,
	 * @param data standard parameter. Data passed back from the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored: returning from any navigated screen finishes this
		// router and uses the slide-right animation if navigation is opened.
		switch (requestCode) {
			case REQUEST_CODE_NAVIGATE:
				finishWithNavigation(true);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves through the same path, so a NavigationActivity is started when none is the
		// current lifecycle.
		finishWithNavigation(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// splashView is only set in the root-task layout, so outside it this passes null.
		VerveUtils.setSplashImage(splashView, newConfig.orientation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Only URIs whose scheme matches deep_link_schema are parsed; any other data leaves
		// articleId to be taken from the intent extra.
		if (intent.getData() != null) {
			Uri uri = intent.getData();
			String schemeName = uri.getScheme();
			if (getString(R.string.deep_link_schema).equals(schemeName)) {
				String host = uri.getHost();
				// preview deep link
				if (getString(R.string.deep_link_schema_preview_host).equals(host)
						|| getString(R.string.deep_link_schema_preview_host_second).equals(host)) {
					// Preview links only store preview flags and the query pairs; they set no
					// article or section, so the later lookup uses the intent extra.
					AppPreferences.getInstance().setAdPreviewActivated(true);
					AppPreferences.getInstance().setAdPreviewParameters(VerveUtils.parseQueryParams(uri.getQuery()));
					AppPreferences.getInstance().setAdPreviewEnabled(true);
					AppPreferences.getInstance().setAdPreviewShowParametersOnDeepLink(true);
				} else {
					boolean isQaPreviewDeeplink = getString(R.string.deep_link_schema_qa_preview_host).equals(host)
						|| getString(R.string.deep_link_schema_qa_prview_host).equals(host);

					// qa preview deep link
					boolean isAdminMode = AppPreferences.getInstance().isAdminMode();
					// QA-preview and diagnostics hosts are acted on only in admin mode; without it
					// such a host falls through to the later host checks and ends in the default
					// article branch.
					if (isAdminMode && isQaPreviewDeeplink) {
						ArrayList<Pair<String, String>> aduriParameters = VerveUtils.parseQueryParams(uri.getQuery());
						// find and persist params
						boolean isQaPreviewDeeplinkValid = VerveUtils.hasQaPreviewParams(aduriParameters, this);

						if (isQaPreviewDeeplinkValid) {
							AppPreferences.getInstance().setQaPreviewActivated(true);
							AppPreferences.getInstance().saveAdPreviewParameter(aduriParameters, this);
							AppPreferences.getInstance().saveQaPreviewParameters(aduriParameters, this);
							AppPreferences.getInstance().setQaPreviewShowDeepLink(true);
						} else {
							Toast.makeText(this, getString(R.string.qa_preview_parameters_error), Toast.LENGTH_LONG).show();
						}
					} // diagnostics deep link
					else if (isAdminMode && getString(R.string.deep_link_diagnostics).equals(host)) {
						// Only the first matching option is applied, in the order log, forcePush,
						// endpoint, decrypt. For example, ?log=1&forcePush=1 enables only the
						// event logger. With none of them, the whole query is applied as CSS
						// diagnostics parameters.
						String url = uri.getQueryParameter("adsdk_configuration_endpoint");
						String decrypt = uri.getQueryParameter("adsdk_configuration_decrypt");
						final String log = uri.getQueryParameter("log");
						final String forcePush = uri.getQueryParameter("forcePush");
						
						if (!TextUtils.isEmpty(log) && "1".equals(log)) {
							AppPreferences.getInstance().setAdminDiagnosticsEventLogger(true);
							AppPreferences.getInstance().setAdminShowLoggerOnDeepLink(true);
						} else if (!TextUtils.isEmpty(forcePush) && "1".equals(forcePush)) {
							AppPreferences.getInstance().setAdminDiagnosticsForceDeliver(true);
						} else if (!TextUtils.isEmpty(url)) {
							// The endpoint is stored and passed to the bridge only while a
							// VerveAdSDK instance exists; otherwise it is just logged.
							if (VerveAdSDK.instance() != null) {
								AppPreferences.getInstance().setAdminDiagnosticsEndpoint(url);
								AdSdkBridge.setDiagnosticsEndpoint(url);
							} else {
								VerveLogger.log("VerveAdSDK instance is null !!!");
							}
						} else if (!TextUtils.isEmpty(decrypt) && "1".equals(decrypt)) {
							AppPreferences.getInstance().setAdminDecryptedConfig(true);
						} else {
							AppPreferences.getInstance().setCssDiagnosticsShowDeepLink(true);
							AppPreferences.getInstance().setCssDiagnosticsActivated(true);
							VerveUtils.applyUrlParams(uri.getQuery());
						}
					} // paywall deep link
					else if (getString(R.string.deep_link_paywall).equals(host)) {
						// skip
					} // story item deep link
					else if (getString(R.string.deep_link_story).equals(uri.getHost())) {
						hasArticle = true;
						articleId = uri.toString()
								.replace(String.format("%s://story/", uri.getScheme()), "");
					} // category deep link
					else if (getString(R.string.deep_link_section).equals(uri.getHost())) {
						hasSection = true;
						sectionName = uri.toString().replace(String.format("%s://section/", uri.getScheme()), "");
						sectionName = normalizeSectionPath(sectionName);
					} else {
						hasArticle = true;
						articleId = uri.toString()
								.replace(String.format("%s://", uri.getScheme()), "");
					}
				}
			}
		}

		// True when this activity is the first in its task, as when opened from outside the app;
		// this decides splash versus in-app routing.
		isRootTask = isTaskRoot();
		VerveLogger.log(
				"onCreate - NotificationRoutingActivity = fake " + (isRootTask ? "SplashActivity" : "DetailsActivity"));
		if (isRootTask) {
			// Orientation is locked to portrait unless a tablet splash exists.
			if (!VerveUtils.hasTabletSplash()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			setContentView(R.layout.splash_activity);
			splashView = (ImageView) findViewById(R.id.splashView);
			VerveUtils.setSplashImage(splashView, getResources().getConfiguration().orientation);
		} else {
			// Outside the root task a themed layout with progress and empty containers and a back
			// button is used, and the weather icon is hidden.
			setTheme(VerveUtils.getAppThemeResId());
			setContentView(R.layout.notification_routing_activity);
			progressView = findViewById(R.id.progressContainer);
			emptyView = findViewById(R.id.emptyContainer);

			TextView textLeftTitle = (TextView) findViewById(R.id.textLeft);
			textLeftTitle.setText("");

			ImageView logo = (ImageView) findViewById(R.id.masthead_logo);
			VerveUtils.setMastheadImage(logo);

			CssImageButton backButton = (CssImageButton) findViewById(R.id.button_back);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithNavigation(false);
				}
			});

			WeatherIconView weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);
			weatherIcon.setVisibility(View.GONE);

			setEmptyShown(false);
		}

		// The extra may be null too; lookupArticle then leaves through finishWithNavigation.
		if (!hasArticle) {
			articleId = getIntent().getStringExtra(ARTICLE_ID_EXTRA);
		}
		// The session is reused only when registered and the content has not expired; otherwise
		// cached content is cleared before loadHierarchy runs.
		if (VerveApplication.getInstance().getConfigManager().isRegistered() && !VerveApplication.getInstance().getConfigManager().isContentExpired()) {
			VerveApplication.getInstance().getConfigManager().initSession();
		} else {
			VerveApplication.getInstance().getConfigManager().clearContent();
		}
		// The dialog stays up until onItem or onDisplayBlock calls dismissLoading.
		VerveUtils.showProgressDialog(getString(R.string.info_view_loading), "", this);
		VerveApplication.getInstance().getConfigManager().loadHierarchy(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		VerveApplication.getInstance().setResumedActivityHash(hashCode());
	}

	/**
	 * Method calls in case when loading display blocks failed
	 * @param error request exception
	 */
	@Override
	public void onItem(ContentError error) {
		// Results that arrive after finish are dropped. On failure the empty view replaces
		// progress and the activity stays until back is pressed.
		if (isFinishing()) {
			return;
		}

		dismissLoading();
		//show message for user about error
		VerveUtils.showAlertDialog(getString(R.string.error_title), VerveUtils.getLocalizedResourceString(error, this), this);
		setEmptyShown(true);
	}

	/**
	 * Builds the intent read in onCreate; a null article id ends in plain navigation to the given
	 * block.
	 */
	public static Intent createIntent(String articleId, String navigationBlockName, Context context) {
		Intent intent = new Intent(context, NotificationRoutingActivity.class);
		intent.putExtra(ARTICLE_ID_EXTRA, articleId);
		intent.putExtra(NAVIGATION_BLOCK_NAME_EXTRA, navigationBlockName);
		return intent;
	}

	/**
	 * Method finishes loading by closing loading window
	 */
	private void dismissLoading() {
		VerveUtils.dismissProgressDialog();
	}

	private void setEmptyShown(boolean isEmpty) {
		// A repeated state does nothing, and in the root-task layout both views are null, so the
		// flag is never changed there.
		if (emptyShown == isEmpty) {
			return;
		}

		if (progressView == null || emptyView == null) {
			return;
		}

		emptyShown = isEmpty;
		if (isEmpty) {
			progressView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fast_fade_out));
			progressView.setVisibility(View.GONE);
			emptyView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fast_fade_in));
			emptyView.setVisibility(View.VISIBLE);
		} else {
			progressView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fast_fade_in));
			progressView.setVisibility(View.VISIBLE);
			emptyView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fast_fade_out));
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Method calls in case when load blocks finished successfully
	 */
	@Override
	public void onDisplayBlock(DisplayBlock block) {
		if (isFinishing()) {
			return;
		}
		dismissLoading();

		// When both weather sources are enabled, only the WDT one is refreshed.
		if (VerveApplication.getInstance().getConfigManager().getWdtLocation().isEnabled()) {
			VerveApplication.getInstance().getConfigManager().loadWeather(true, null);
		} else if (VerveApplication.getInstance().getConfigManager().getAccuWeather().isEnabled()) {
			VerveApplication.getInstance().getConfigManager().refreshAccuWeather(true, null);
		}

		if (hasSection) {
			openSection(block);
		} else {
			lookupArticle();
		}
	}

	private void finishWithNavigation(boolean withResult) {
		// A NavigationActivity is started only when the current lifecycle is not already one, and
		// CLEAR_TOP brings an existing one forward. Pressing back after a root launch fades
		// full-screen; any other case slides right. The activity is finished in every case.
		if (!(VerveApplication.getInstance().getConfigManager().getLifecycle() instanceof NavigationActivity)) {
			Intent intent = NavigationActivity.createPushIntent(navigationBlockName, null, this);
			if (!withResult && isRootTask) {
				intent.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_FULL_SCREEN_FADE.name());
			} else {
				intent.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_SLIDE_RIGHT.name());
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	private void lookupArticle() {
		if (articleId == null || articleId.length() == 0) {
			finishWithNavigation(false);
			return;
		}
		// The first attempt searches globally; ArticleLookupListener handles the retries.
		ContentLookupRequest request = new ContentLookupRequest(null, articleId);
		request.setGlobalSearch(true);
		VerveApplication.getInstance().getConfigManager().requestLookup(request, new ArticleLookupListener(this));
	}

	/**
	 * An exact path match is tried first, then any block named like the last segment. For
	 * "News/Local Sports" the code first walks News then Local Sports below the top block, and
	 * otherwise searches the whole tree for "Local Sports". If neither is found, the activity
	 * navigates normally.
	 */
	private void openSection(DisplayBlock topBlock) {
		if (sectionName == null || sectionName.length() == 0) {
			finishWithNavigation(false);
			return;
		}
		DisplayBlock block = findBlockByPath(topBlock, sectionName);
		if (block == null) {
			block = findBlockByName(lastPathSegment(sectionName), topBlock);
		}
		if (block != null) {
			Intent intent = NavigationActivity.createRecoverIntentFor(block.getParentDbId(), block.getId(),
					this);
			if (isRootTask) {
				intent.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_FULL_SCREEN_FADE.name());
			} else {
				intent.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_NO_TRANSITION.name());
			}
			startActivityForResult(intent, REQUEST_CODE_NAVIGATE);
		} else {
			finishWithNavigation(false);
		}
	}

	private String normalizeSectionPath(String sectionName) {
		// Only one trailing slash is removed, and only %20 is decoded.
		if (sectionName.endsWith("/")) {
			sectionName = sectionName.substring(0, sectionName.length() - 1);
		}

		sectionName = sectionName.replace("%20", " ");
		return sectionName;
	}

	/**
	 * Depth-first pre-order search that may return the start block itself; names are compared
	 * upper-cased and trimmed.
	 */
	private DisplayBlock findBlockByName(String blockName, DisplayBlock block) {
		if (block.getName().toUpperCase().trim().equals(blockName.toUpperCase().trim())) {
			return block;
		}
		if (block.getChildren() != null) {
			for (DisplayBlock childBlock : block.getChildren()) {
				DisplayBlock found = findBlockByName(blockName, childBlock);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private DisplayBlock findChildBlock(DisplayBlock parent, String segment) {
		// Checks direct children only, using the same comparison as findBlockByName.
		if (parent.getChildren() == null) {
			return null;
		}
		for (DisplayBlock block : parent.getChildren()) {
			if (block.getName().toUpperCase().trim().equals(segment.toUpperCase().trim())) {
				return block;
			}
		}
		return null;
	}

	/**
	 * For example, "a/b%20c/" gives "b c".
	 */
	private String lastPathSegment(String path) {
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		String[] segments = path.split("/");
		return segments[segments.length - 1].replace("%20", " ");
	}

	/**
	 * Walks one tree level per segment, starting with topBlock's children, so topBlock itself is
	 * never matched; any segment with no matching child gives null.
	 */
	private DisplayBlock findBlockByPath(DisplayBlock topBlock, String path) {
		String[] segments = path.split("/");
		DisplayBlock currentBlock = topBlock;
		if (currentBlock == null && segments.length <= 0) {
			return null;
		}
		for (String segment : segments) {
			currentBlock = findChildBlock(currentBlock, segment);
			if (currentBlock == null) {
				return null;
			}
		}
		return currentBlock;
	}

	/**
	 * Listener to be notified about content lookup success or failure.
	 */
	private class ArticleLookupListener implements com.garrotor.capi.ContentLookupListener {
		final NotificationRoutingActivity activity;
		private boolean tryHttpFallback;
		private boolean retried;

		ArticleLookupListener(NotificationRoutingActivity activity) {
			this.activity = activity;
			this.retried = false;
			this.tryHttpFallback = activity.hasArticle && !activity.articleId.startsWith("http://");
		}

		@Override
		public void onSuccess(ContentResult data) {
			if (activity.isFinishing()) {
				VerveLogger.log("Content lookup finished - too late!");
				return;
			}
			List<ContentItem> items = data.getItems();
			// An empty result counts as a failure; otherwise only the first item is used, with
			// retried telling whether it came from the section-scoped search.
			if (items.size() > 0) {
				ContentItem item = items.get(0); //we are take only first from list
				handleContentItem(item, retried);
			} else {
				onFailure(null);
			}
		}

		@Override
		public void onFailure(ContentError error) {
			if (activity.isFinishing()) {
				VerveLogger.log("Content lookup finished - too late!");
				return;
			}
			if (tryHttpFallback) {
				if (!retried) {
					requestBySection();
				} else {
					// Both flags are reset so the prefixed id goes through the global and then the
					// section lookup once more.
					tryHttpFallback = false;
					retried = false;
					activity.articleId = String.format("http://%s", activity.articleId);

					ContentLookupRequest request = new ContentLookupRequest(null, activity.articleId);
					request.setGlobalSearch(true);
					VerveApplication.getInstance().getConfigManager().requestLookup(request, this);
				}
			} else {
				if (!retried) {
					requestBySection();
				} else {
					openUrlOrBlock();
				}
			}
		}

		private void openUrlOrBlock() {
			// Any id containing "http" opens in the browser; navigationBlockName is cleared so
			// returning does not push a block.
			if (activity.articleId.contains("http")) {
				activity.navigationBlockName = null;
				Intent intent = BrowserActivity.createIntent("", activity.articleId, this.activity);
				if (activity.isRootTask) {
					intent.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_FULL_SCREEN_FADE.name());
				} else {
					intent.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_NO_TRANSITION.name());
				}
				activity.startActivityForResult(intent, REQUEST_CODE_NAVIGATE);
			} else {
				// When no item was found, the block named by the intent extra is restored for
				// navigation.
				activity.navigationBlockName = activity.getIntent().getStringExtra(NAVIGATION_BLOCK_NAME_EXTRA);
				activity.finishWithNavigation(false);
			}
		}

		private void requestBySection() {
			// Set before the request, so a failure of this section-scoped lookup moves on to the
			// next stage.
			retried = true;
			DisplayBlock rootBlock = VerveApplication.getInstance().getConfigManager().getRootBlock();
			ContentLookupRequest request = new ContentLookupRequest(rootBlock, activity.articleId);
			request.setGlobalSearch(false);
			VerveApplication.getInstance().getConfigManager().requestLookup(request, this);
		}

		private void handleContentItem(final ContentItem item, boolean isRetried) {
			// The item's partner module name becomes the block that finishWithNavigation pushes
			// later.
			activity.navigationBlockName = item.getPartnerModuleName();
			if (isRetried) {
				openDetails(item);
			} else {
				// An item found globally has its own display block loaded, so that details can
				// page through its siblings; one found by section search opens alone.
				DisplayBlock partnerBlock = VerveApplication.getInstance().getConfigManager().findBlockById(item.getDisplayBlockId());
				ContentRequest request = new ContentRequest(partnerBlock, 21, 0);
				VerveApplication.getInstance().getConfigManager().requestContent(request, new ContentItemsListener(item, partnerBlock));
			}
		}

		boolean isSameContent(ContentItem requestedItem, ContentItem responseItem) {
			// Nulls count as equal in each field, but a null item never matches.
			return requestedItem != null && responseItem != null &&
					stringsEqual(requestedItem.getTitle(), responseItem.getTitle()) &&
					stringsEqual(requestedItem.getExternalId(), responseItem.getExternalId()) &&
					stringsEqual(requestedItem.getPlainText(), responseItem.getPlainText());
		}

		private boolean stringsEqual(String s1, String s2) {
			return (s1 != null && s1.equals(s2)) || (s1 == null && s2 == null);
		}

		void openDetails(ContentItem item) {
			// Builds a one-item, "contentlookup"-typed block under the root block id for showing
			// an item that has no loaded page.
			DisplayBlock partnerBlock = new DisplayBlock();
			partnerBlock.setId(VerveApplication.getInstance().getConfigManager().getRootBlock().getId());
			partnerBlock.setAdCategoryId(999);
			partnerBlock.setName(activity.navigationBlockName != null ? activity.navigationBlockName : "");
			partnerBlock.setPartnerModuleId(item.getPartnerModuleId());
			partnerBlock.setParentDbId(0);
			partnerBlock.setType("contentlookup");
			partnerBlock.setContentType("");
			partnerBlock.setIconStyle("Search.png");
			partnerBlock.setDisplayOrder(0);

			List<ContentItem> items = new ArrayList<ContentItem>(1);
			items.add(item);

			Intent detailsIntent = DetailsActivity.createIntent(partnerBlock, items, 0,
					activity);
			startWithTransition(detailsIntent);
		}

		void startWithTransition(Intent intent) {
			// Root launches fade full-screen; others start without a transition, so the router is
			// not seen.
			if (activity.isRootTask) {
				intent.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_FULL_SCREEN_FADE.name());
			} else {
				intent.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_NO_TRANSITION.name());
			}

			activity.startActivityForResult(intent, REQUEST_CODE_NAVIGATE);
		}

		private class ContentItemsListener implements com.garrotor.capi.SessionListener {
			final ContentItem item;
			final DisplayBlock block;

			ContentItemsListener(ContentItem item, DisplayBlock block) {
				this.item = item;
				this.block = block;
			}

			@Override
			public void onSuccess(ContentPage page) {
				if (activity.isFinishing()) {
					VerveLogger.log("Content request finished - too late!");
					return;
				}
				List<ContentItem> items = page.getItems();
				int count = items.size();
				// With more than one item, details open at the index of the matching item, for
				// example 4, or at 0 if none matches; one or zero items fall back to single-item
				// details.
				if (count > 1) {
					int initialPosition = 0;
					for (int i = 0; i < count; i++) {
						if (isSameContent(item, items.get(i))) {
							initialPosition = i;
							break;
						}
					}
					Intent detailsIntent = DetailsActivity.createIntent(block, items, initialPosition, activity);
					startWithTransition(detailsIntent);
				} else {
					openDetails(item);
				}
			}

			@Override
			public void onFailure(ContentError error) {
				if (activity.isFinishing()) {
					VerveLogger.log("Content request finished - too late!");
					return;
				}
				// A failed page request still shows the item on its own.
				openDetails(item);
			}
		}
	}
}
