/*
 * Shows the side navigation menu as a ViewPager of list pages that mirror the host
 * NavigationActivity's menu back stack, with one page per stacked DisplayBlock plus a last page
 * for the active block. Opening a block with children pushes the old active block and pages
 * forward. Selecting an earlier page pops one entry, and the adapter then drops pages past the new
 * end. Leaf blocks pass paywall checks and then open the push inbox, a call or SMS, a browser URL,
 * or become the selected content block. The back stack, forward stack, active block and selected
 * block are all held by the activity.
 */
package com.garrotor.droid.foxwogx.v2.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.CapitalizedTextView;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.EmailSender;
import com.garrotor.droid.foxwogx.pushnotifications.PushHandler;
import com.garrotor.droid.foxwogx.pushnotifications.PushNavigationHandler;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SideMenuAdapter;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.paywall.verve.PaywallLoginHandler;
import com.garrotor.droid.foxwogx.v2.paywall.verve.VervePaywallActivity;

import java.util.Locale;
import java.util.Stack;

public class SideMenuFragment extends BaseFragment {

	public interface OnSearchListener {
		public void onSearch();
	}

	/**
	 * Page i shows back stack entry i, and the page at index back stack size shows the active
	 * block. Each page view is itself the pager object and is tagged with its index, which
	 * getItemPosition reads back.
	 */
	private class MenuPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			VerveLogger.log("menuPager - destroyItem - position:" + position);
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return activity.getBackStack().size() + 1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Example: with back stack [root, A] and active block B there are three pages. Popping
			// A leaves a count of 2, so page 2 reports POSITION_NONE and is destroyed while pages
			// 0 and 1 keep their places.
			int pos = (Integer) ((View) object).getTag();
			// pages beyond the current back stack get destroyed
			if (pos >= getCount()) {
				return POSITION_NONE;
			}
			return pos;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DisplayBlock db;
			if (position == activity.getBackStack().size()) {
				db = activity.getMenuActiveBlock();
			} else {
				db = activity.getBackStack().get(position);
			}
			VerveLogger.log("menuPager - instantiateItem - position:" + position);
			View view = getActivity().getLayoutInflater().inflate(R.layout.side_menu_page, null);
			view.setTag(position);
			// The search button on each page forwards to the listener given to setSearchListener
			// and does nothing while none is set.
			view.findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (searchListener != null) {
						searchListener.onSearch();
					}
				}
			});
			TextView headerTextView = (CapitalizedTextView) view.findViewById(R.id.side_menu_top_title_text);
			TextView subtitleTextView = (CapitalizedTextView) view.findViewById(R.id.side_menu_sub_title_text);
			View menuView = view.findViewById(R.id.button_menu_view);
			ImageView backButton = (CssImageButton) view.findViewById(R.id.back_button_menu);
			ImageView subtitleIcon = (ImageView) view.findViewById(R.id.side_menu_sub_title_icon);
			LinearLayout subtitleLayout = (LinearLayout) view.findViewById(R.id.side_menu_subtitle);
			headerTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTopPage();
				}
			});
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTopPage();
				}
			});
			// Page 0 is the root list with only the menu header. Page 1 adds the block's nav icon,
			// and deeper pages title the header with the parent block's name.
			if (position == 0) {
				headerTextView.setText(getActivity().getString(R.string.menu_header));

				// show the header and hide the subtitle
				menuView.setVisibility(View.GONE);
				subtitleLayout.setVisibility(View.GONE);
			} else {
				if (position == 1) {
					headerTextView.setText(getActivity().getString(R.string.menu_header));
					subtitleIcon.setImageDrawable(VerveUtils.getNavIcon(db, getActivity()));
					subtitleIcon.setVisibility(View.VISIBLE);
				} else {
					// Only reached for position 2 or higher, which needs a back stack of at least
					// 2, so the parent entry at position - 1 always exists here.
					headerTextView.setText(activity.getBackStack().get(position - 1).getName());
					subtitleIcon.setVisibility(View.GONE);
				}

				// show the subtitle
				menuView.setVisibility(View.VISIBLE);
				subtitleLayout.setVisibility(View.VISIBLE);
				subtitleTextView.setText(db.getName());

				VerveApplication.getInstance().getFlexibleUi().styleSection(view, db.getName(), db.getType());
			}

			ListView listView = (ListView) view.findViewById(R.id.side_menu_list);
			VerveApplication.getInstance().getFlexibleUi().styleList(listView);
			// The list shows this page block's children; the last argument marks the root page.
			listView.setAdapter(new SideMenuAdapter(activity, db.getChildren(), position == 0));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
					// The tapped index is resolved against the active block's children, which are
					// the ones this list shows on the last page.
					DisplayBlock db = activity.getMenuActiveBlock().getChildren().get(position);
					openBlock(db);
				}
			});
			container.addView(view);

			VerveApplication.getInstance().getFlexibleUi().styleSideMenu(getContext().getApplicationContext(), view);

			return view;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved or restored; pages are rebuilt from the activity's stacks.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(ViewGroup view) {
		}

		@Override
		public void finishUpdate(ViewGroup view) {
		}
	}

	/**
	 * Cached in createContentView; it owns the back stack and active block that the pager mirrors.
	 */
	private NavigationActivity activity;
	private ViewPager menuPager;
	private MenuPagerAdapter pagerAdapter;
	private CssImageButton settingsButton;
	private OnSearchListener searchListener;

	/**
	 * Selecting the page at back stack size - 1 fires onPageSelected, which pops that entry and
	 * makes it the active block. Example: back stack [root, A] with active B selects page 1 and
	 * pops A.
	 */
	private void showTopPage() {
		int size = activity.getBackStack().size();
		int nextPage = size - 1;// subtract the last block since it's revealing the previous list
		// return to our parent
		menuPager.setCurrentItem(nextPage);
	}

	public void refreshMenu() {
		// Notifies each live page's list adapter so the lists redraw. An exception for one child
		// is swallowed and the loop moves on.
		for (int i = 0; i < menuPager.getChildCount(); i++) {
			try {
				View v = menuPager.getChildAt(i);
				ListView listView = (ListView) v.findViewById(R.id.side_menu_list);
				SideMenuAdapter adapter = (SideMenuAdapter) listView.getAdapter();
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onActivityCreatedHook(Bundle savedState) {
		super.onActivityCreatedHook(savedState);

		int numPages = activity.getBackStack().size();
		menuPager.setOffscreenPageLimit(4);
		pagerAdapter = new MenuPagerAdapter();
		menuPager.setAdapter(pagerAdapter);
		// Starts on the last page, the active block.
		menuPager.setCurrentItem(numPages);
		menuPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				VerveLogger.log("menuPager - onPageSelected - position:" + position);
				// Only a move to an earlier page pops, and each selection pops exactly one entry.
				// Moving to the last page after a push leaves the stack alone, because size then
				// equals the position.
				if (activity.getBackStack().size() > position) {
					VerveLogger.log("menuPager - parent pop");
					DisplayBlock db = activity.getBackStack().pop();
					activity.setMenuActiveBlock(db);
					// Notifying after the pop lets the adapter drop the page past the new end.
					pagerAdapter.notifyDataSetChanged();
				}
			}
		});
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.openSettings();
			}
		});

	}

	private String getExternalBrowserUrl(DisplayBlock db) {
		// Returns a URL only for static links whose URL ends with the open-in-browser suffix
		// resource. The rest of the URL, trimmed, must also pass URLUtil.isValidUrl, otherwise the
		// result is null.
		if (db.getType().contains("staticLink")) {
			String xmlUrl = db.getXmlUrl();
			if (!TextUtils.isEmpty(xmlUrl)) {
				String urlSuffix = getString(R.string.static_link_url_open_browser_suffix);
				// Only the URL is lowercased, so a suffix resource containing capitals never
				// matches.
				if (xmlUrl.toLowerCase(Locale.getDefault()).endsWith(urlSuffix)) {
					xmlUrl = VerveUtils.truncateAt(xmlUrl, urlSuffix);//don't forget to trim
					xmlUrl = xmlUrl.trim();
					VerveLogger.log("getExternalBrowserUrl: " + xmlUrl);
					if (URLUtil.isValidUrl(xmlUrl)) {
						return xmlUrl;
					} else {
						VerveLogger.log("Url not valid: " + xmlUrl);
					}
				}
			}
		}

		return null;
	}

	private void styleRoot(View view) {
		VerveApplication.getInstance().getFlexibleUi().styleRoot(view);

	}

	public void setSearchListener(OnSearchListener listener) {
		this.searchListener = listener;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fields set here are read by every pager and click callback, so the host must be a
		// NavigationActivity.
		if (!(getActivity() instanceof NavigationActivity)) {
			throw new IllegalStateException("This fragment is made for NavigationActivity only");
		}
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.side_menu, null);
		activity = (NavigationActivity) getActivity();
		menuPager = (ViewPager) view.findViewById(R.id.menu_pager);
		settingsButton = (CssImageButton) view.findViewById(R.id.button_settings);

		styleRoot(view);

		return view;
	}

	/**
	 * oldTopLevel is read before any stack change so that it can be pushed as the parent or
	 * recorded in the forward stack.
	 */
	public void openBlock(DisplayBlock db) {
		DisplayBlock oldTopLevel = activity.getMenuActiveBlock();
		if (VerveUtils.getPaywallMode().equals("verve")) {
			final PaywallLoginHandler loginHandler = new PaywallLoginHandler();
			// A locked block sends an unauthorized user to the paywall screen for a result and
			// shows an authorized user a dialog whose negative button logs out. In both cases the
			// method continues to the navigation below.
			if (VerveApplication.getInstance().getConfigManager().isBlockLocked(db)) {
				if (!loginHandler.isAuthorized()) {
					Intent intent = VervePaywallActivity.createIntent(getActivity());
					getActivity().startActivityForResult(intent, 9191);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(getString(R.string.paywall_content_dialog_logged_in_title));
					builder.setMessage(getString(R.string.paywall_content_dialog_text_logged_in));
					builder.setPositiveButton(R.string.paywall_content_dialog_button_ok, null);
					builder.setNegativeButton(R.string.paywall_content_dialog_button_log_out, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							loginHandler.clearAuthorization();
							NavigationActivity activity = (NavigationActivity) getActivity();
							activity.onPaywallLogout();
						}
					});
					builder.show();
				}
			} else if (PaywallLoginHandler.requiresPaywall(db) && !loginHandler.isAuthorized()) {
				if (VerveApplication.getInstance().getConfigManager().getPaywallConfig().isEnabled()) {
					NavigationActivity activity = (NavigationActivity) getActivity();
					if (!VerveApplication.getInstance().getConfigManager().isBlockLocked(db)) {
						VerveUtils.showAlertDialog(getString(R.string.paywall_content_dialog_log_in_title),
								getString(R.string.paywall_content_dialog_text_log_in),
								getActivity());
						activity.refreshContentOrDefer();
						return;
					} else {
						Intent intent = VervePaywallActivity.createIntent(getActivity());
						getActivity().startActivity(intent);
						if (db.getChildren().size() > 0) {
							activity.getSlidingMenu().closeMenu();
						}
					}
				}
			}
		}
		// Example: with an empty back stack and root active, opening A with children pushes root,
		// makes A active and moves to page 1.
		if (db.getChildren().size() > 0) {
			VerveLogger.log("menuPager - parent push");
			// this is a top level item
			activity.getBackStack().push(oldTopLevel);
			activity.setMenuActiveBlock(db);
			pagerAdapter.notifyDataSetChanged();
			int numPages = activity.getBackStack().size();
			menuPager.setCurrentItem(numPages);
		} else if (activity.getSelectedBlock().equals(db) && VerveApplication.getInstance().getConfigManager().getPendingLink() == null) {
			// open the same item, just hide the menu (do not add to history)
			((NavigationActivity) getActivity()).getSlidingMenu().closeMenu();
		} else {
			// A URL containing uarichpush in any letter case opens the push inbox when a push
			// handler, a navigation handler and an intent are all available; the selection and the
			// menu are left as they were.
			final String url = db.getXmlUrl();
			if (!TextUtils.isEmpty(url) && url.toLowerCase(Locale.ROOT).contains("uarichpush")) {
				PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
				if (pushHandler != null) {
					PushNavigationHandler handler = pushHandler.getNavigationHandler();
					if (handler != null) {
						Intent intent = handler.createInboxIntent();
						if (intent != null) {
							getActivity().startActivity(intent);
						}
					}
				}
			} else if (handleCallOrSms(db)) {
			} else {
				// Call and SMS links are handled just above, so a tel: or sms: static link never
				// reaches this browser check. A browser link is reported, then opened, without
				// changing the selection or closing the menu.
				String externalUrl = getExternalBrowserUrl(db);
				if (externalUrl != null) {
					// report the click before opening the url
					VerveApplication.getInstance().getConfigManager().reportStaticLink(db, null, externalUrl, null);

					EmailSender.getInstance().openUrl(externalUrl, getActivity());
					return;
				}

				// open the item and add it to history
				activity.setForwardStack((Stack<DisplayBlock>) activity.getBackStack().clone());
				activity.getForwardStack().push(oldTopLevel);// make sure we can go back to it
				// The forward stack now holds a copy of the back stack with the old active block
				// on top, which is the full menu path above the newly selected item.
				activity.setSelectedBlock(db);
				refreshMenu();// updated all opened side menus
				((NavigationActivity) getActivity()).closeSearch(false);// close the search field in case it was open
				((NavigationActivity) getActivity()).refreshContentOrDefer();
				((NavigationActivity) getActivity()).getSlidingMenu().closeMenu();
			}
		}
	}

	/**
	 * Handles static links by a case-sensitive scheme prefix: tel: goes to the dialer, and sms: or
	 * smsto: goes to messaging, both through EmailSender. Returns true only when one of them was
	 * handled.
	 */
	private boolean handleCallOrSms(DisplayBlock db) {
		if (db.getType().contains("staticLink")) {
			String url = db.getXmlUrl();

			if(url.startsWith("tel:")) {
				EmailSender.getInstance().dialNumber(url, getActivity());
				return true;
			}

			if (url.startsWith("sms:") || url.startsWith("smsto:")) {
				EmailSender.getInstance().openSms(url, getActivity());
				return true;
			}
		}
		return false;
	}
}
