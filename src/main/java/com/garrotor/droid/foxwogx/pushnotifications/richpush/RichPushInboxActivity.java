/*
 * Lists the shared rich push inbox and lets the user select, mark read or unread, and delete
 * messages in an edit mode. onAfterCreate wires the views, the options menu and an inbox listener.
 * applyResumeState and every inbox update run refreshAll, which reloads the adapter from the inbox
 * and then the title, with its unread count, and the empty-view state. editMode drives the
 * checkboxes and the menu button through applyEditMode, and when the masthead leaves too little
 * room the edit button is replaced by a Done menu item. A message id in the launching intent opens
 * the details screen once the inbox has messages, and only once, even across recreation.
 */
package com.garrotor.droid.foxwogx.pushnotifications.richpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushMessage;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.OptionsMenu;
import com.garrotor.droid.ads.common.OptionsMenuListener;
import com.garrotor.droid.ads.common.RefreshableFrameLayout;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

import java.util.HashSet;
import java.util.Locale;

public class RichPushInboxActivity extends BaseActivity implements OptionsMenuListener {

	private static final String EDIT_MODE_KEY = "RichPushInboxActivity.EditMode";
	private static final String OPEN_MESSAGE_KEY = "RichPushInboxActivity.OpenRichPushMessage";

	/**
	 * Registered with the inbox in onAfterCreate and removed in onDestroyExtra; it is null once
	 * removed.
	 */
	private RichPushInbox.Listener richPushListener;

	private OptionsMenu optionsMenu;
	private View menuImage;
	private Button editButton;
	/**
	 * True while row checkboxes and the menu image are shown; it is saved and restored under
	 * EDIT_MODE_KEY.
	 */
	private boolean editMode;
	/**
	 * Set once the masthead leaves no room for the edit button; while it is set, Done in the
	 * options menu stands in for that button in edit mode.
	 */
	private boolean editButtonHidden;
	/**
	 * Keeps ITEM_DONE from being added to the options menu more than once.
	 */
	private boolean doneItemAdded;
	private View emptyView;
	private ListView listView;
	private TextView titleText;
	private RichPushInboxAdapter adapter;
	private RefreshableFrameLayout refreshContainer;

	private boolean openMessage;//Show Rich Push Message if opened from notification

	/**
	 * Item ids are MenuItem ordinals, and onItemSelected compares against the same ordinals, so
	 * reordering the enum keeps them in step. ITEM_DONE is not added here;
	 * moveEditButtonToMenuIfNeeded adds it only when the edit button is hidden.
	 */
	private void setupOptionsMenu() {
		optionsMenu = new OptionsMenu((ViewGroup) findViewById(R.id.optionsMenuParent), this);

		optionsMenu.addItem(getString(R.string.rich_push_menu_select_all), MenuItem.ITEM_SELECT_ALL.ordinal());
		optionsMenu.addItem(getString(R.string.rich_push_menu_unselect_all), MenuItem.ITEM_UNSELECT_ALL.ordinal());
		optionsMenu.addItem(getString(R.string.rich_push_menu_mark_read), MenuItem.ITEM_MARK_READ.ordinal());
		optionsMenu.addItem(getString(R.string.rich_push_menu_mark_unread), MenuItem.ITEM_MARK_UNREAD.ordinal());
		optionsMenu.addItem(getString(R.string.rich_push_menu_delete), MenuItem.ITEM_DELETE.ordinal());
	}

	/**
	 * Reads measured widths, so it must run after layout; applyEditMode calls it from a pre-draw
	 * listener for that reason. Once doneItemAdded and editButtonHidden are set they are never
	 * cleared, so the check runs at most until it first succeeds.
	 */
	private void moveEditButtonToMenuIfNeeded() {
		if (!doneItemAdded) {
			View mast = findViewById(R.id.masthead_logo);

			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

			int mastWidth = mast.getWidth();
			int viewsWidth = editButton.getWidth() + menuImage.getWidth();

			// Treats the masthead logo as centred: its right edge sits at half the screen plus
			// half its width, and the edit button and menu image must fit after that. Example: a
			// 1080 px screen, a 400 px logo and 150 + 120 px of views give 200 + 540 + 270 = 1010,
			// which fits. A 600 px logo gives 1110, so the button is hidden. Integer division
			// drops odd pixels.
			if (mastWidth / 2 + displayMetrics.widthPixels / 2 + viewsWidth > displayMetrics.widthPixels) {

				editButtonHidden = true;

				if (!doneItemAdded) {
					optionsMenu.addItem(getString(R.string.rich_push_menu_done), MenuItem.ITEM_DONE.ordinal());
					doneItemAdded = true;
				}

			}
		}

		// onPreDraw overrides this GONE when edit mode is off, so the Edit button stays reachable.
		if (editButtonHidden) {
			editButton.setVisibility(View.GONE);
		}
	}
	/**
	 * Used by the edit button and by the Done item, both of which leave the options menu closed
	 * after switching the mode.
	 */
	private void applyEditModeAndHideMenu() {
		applyEditMode();
		optionsMenu.setMenuVisible(false);
	}

	/**
	 * Applies editMode to the button text, the menu image, the row checkboxes and the adapter in
	 * one step. The edit button's own visibility is set later, in a one-shot pre-draw listener,
	 * because it depends on measured widths.
	 */
	private void applyEditMode() {
		ViewTreeObserver observer = editButton.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes it fire once per applyEditMode call.
				editButton.getViewTreeObserver().removeOnPreDrawListener(this);
				moveEditButtonToMenuIfNeeded();

				// An empty inbox hides the button in every mode. In edit mode a hidden button
				// stays gone, because Done in the menu replaces it. Outside edit mode it is shown
				// even when editButtonHidden is set, since it is the only way into edit mode.
				if (UAirship.shared().getInbox().getCount() == 0)
					editButton.setVisibility(View.GONE);
				else if (editMode)
					editButton.setVisibility(editButtonHidden ? View.GONE : View.VISIBLE);
				else
					editButton.setVisibility(View.VISIBLE);

				// Returning false cancels the current drawing pass.
				return false;
			}
		});

		int titleId = R.string.rich_push_inbox_edit;
		if (editMode)
			titleId = R.string.rich_push_menu_done;

		editButton.setText(getString(titleId));

		menuImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// This toggles checkboxes on rows already on screen; rows built later take the setting
		// from the adapter's editMode in getView.
		setCheckBoxVisibility(listView, editMode);
		adapter.setEditMode(editMode);
	}

	private void updateViewVisibility() {
		// Uses the inbox count. With an empty inbox only the empty view shows; otherwise the list
		// and edit button show, and the menu image follows editMode.
		boolean emptyViewVisible = UAirship.shared().getInbox().getCount() == 0;

		emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
		listView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
		editButton.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);

		if (emptyViewVisible)
			menuImage.setVisibility(View.GONE);
		else
			menuImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs on resume and on every inbox update; updateEditState is the step that copies the inbox
	 * messages into the adapter.
	 */
	private void refreshAll() {
		updateEditState();
		updateTitle();
		updateViewVisibility();
	}

	private void refreshMessages() {
		UAirship.shared().getInbox().fetchMessages(new RichPushInbox.FetchMessagesCallback() {

			@Override
			public void onFinished(boolean success) {
				// Only stops the pull-to-refresh indicator, on success and failure alike; the list
				// is reloaded by refreshAll, not here.
				if (refreshContainer.isRefreshing())
					refreshContainer.stopRefreshing();
			}
		});
	}

	/**
	 * Appends live counts to three menu items; for example, three checked messages give the delete
	 * label followed by " (3)". Delete counts all checked messages, Mark read counts checked
	 * unread ones and Mark unread counts checked read ones, so each count is the number of
	 * messages the action would change. Locale.US keeps the digits ASCII.
	 */
	private void updateMenuItemTitles() {
		int checkCount = adapter.getCheckedCount();
		String deleteFormat = getString(R.string.rich_push_menu_delete);
		String deleteTitle = String.format(Locale.US, "%s (%d)", deleteFormat, checkCount);
		optionsMenu.setItemText(deleteTitle, MenuItem.ITEM_DELETE.ordinal());

		deleteFormat = getString(R.string.rich_push_menu_mark_read);
		deleteTitle = String.format(Locale.US, "%s (%d)", deleteFormat, adapter.getCountToMarkRead());
		optionsMenu.setItemText(deleteTitle, MenuItem.ITEM_MARK_READ.ordinal());

		deleteFormat = getString(R.string.rich_push_menu_mark_unread);
		deleteTitle = String.format(Locale.US, "%s (%d)", deleteFormat, adapter.getSelectedCount());
		optionsMenu.setItemText(deleteTitle, MenuItem.ITEM_MARK_UNREAD.ordinal());
	}

	private void updateSelectAllItems() {
		int checkCount = adapter.getCheckedCount();

		// Select all hides once every row is checked, which also holds for an empty list with zero
		// checked. Unselect all shows as soon as one row is checked.
		int visibility = adapter.getCount() == checkCount ? View.GONE : View.VISIBLE;
		optionsMenu.setItemVisibility(MenuItem.ITEM_SELECT_ALL.ordinal(), visibility);

		visibility = checkCount > 0 ? View.VISIBLE : View.GONE;
		optionsMenu.setItemVisibility(MenuItem.ITEM_UNSELECT_ALL.ordinal(), visibility);
	}

	private void updateEditState() {
		// Compares the adapter, which still holds the previous load, with the inbox. On the first
		// load into an empty adapter, the edit button text is set for the current mode; when the
		// inbox is empty, edit mode is dropped. The adapter is then refilled, and checkboxes are
		// hidden unless edit mode continues over an already filled list.
		boolean didAppTerm = UAirship.shared().getInbox().getMessages().size() == 0;
		boolean canEdit = false;

		if (adapter.getCount() == 0 && !didAppTerm) {

			int titleId = R.string.rich_push_inbox_edit;
			if (editMode)
				titleId = R.string.rich_push_menu_done;

			editButton.setText(getString(titleId));
			canEdit = true;
		} else if (didAppTerm)
			editMode = false;

		adapter.replaceMessages(UAirship.shared().getInbox().getMessages());

		if (canEdit || !editMode)
			setCheckBoxVisibility(listView, false);
	}

	private void updateTitle() {
		String rawTitle = getString(R.string.settings_rich_push_inbox);
		int unreadCount = UAirship.shared().getInbox().getUnreadCount();

		String title;
		// Example: 4 unread messages give the title followed by " (4)"; with zero unread the bare
		// title shows.
		if (unreadCount > 0)
			title = rawTitle + String.format(Locale.US, " (%d)", unreadCount);
		else
			title = rawTitle;

		titleText.setText(title);
	}

	@Override
	protected void onDestroyExtra() {
		// Unregistering stops inbox updates from reaching this activity after it is destroyed;
		// nulling the field makes a repeated call do nothing.
		if (richPushListener != null) {
			UAirship.shared().getInbox().removeListener(richPushListener);
			richPushListener = null;
		}

		super.onDestroyExtra();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(EDIT_MODE_KEY, editMode);
		// Saving openMessage keeps a notification message that has not yet opened pending across
		// recreation, and keeps one that has already opened from opening again.
		outState.putBoolean(OPEN_MESSAGE_KEY, openMessage);
	}

	public static Intent createIntent(Context context, String messageId) {
		// onAfterCreate and openPendingMessage read back this same extra key. A null or empty id
		// adds no extra, so the inbox opens without jumping to a message.
		Intent intent = new Intent(context, RichPushInboxActivity.class);
		if (!TextUtils.isEmpty(messageId))
			intent.putExtra("NotificationRoutingActivity.RichPushMessageId", messageId);
		return intent;
	}

	@Override
	protected void applyResumeState(boolean loaded) {
		super.applyResumeState(loaded);

		refreshAll();

		// When a message is opened, the refresh below is skipped for this resume.
		if (!openPendingMessage())
			refreshMessages();
	}

	/**
	 * Opens the notification's message once the inbox holds messages; until then it waits for the
	 * inbox to be updated.
	 */
	private boolean openPendingMessage() {
		// An empty adapter means the inbox has not loaded yet; the flag stays set and
		// onInboxUpdated tries again.
		if (!openMessage || adapter.getCount() == 0)
			return false;
		// Cleared before use so later resumes do not reopen the message.
		openMessage = false;

		// Only the flag is saved in state; the id is read from the launching intent each time.
		startActivity(RichPushDetailsActivity.createIntent(this, getIntent().getStringExtra("NotificationRoutingActivity.RichPushMessageId")));
		return true;
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);

		setContentView(R.layout.rich_push_inbox_activity);
		// optionsMenu must exist before anything below can reach updateMenuItemTitles, applyEditMode
		// or onItemSelected.
		setupOptionsMenu();

		listView = (ListView) findViewById(R.id.richPushInboxList);
		titleText = (TextView) findViewById(R.id.textLeft);
		adapter = new RichPushInboxAdapter(this);
		emptyView = findViewById(R.id.emptyView);

		// Pulling the list down calls refreshMessages, whose callback ends the refresh indicator.
		refreshContainer = (RefreshableFrameLayout) findViewById(R.id.listContainer);
		refreshContainer.setScrollableView(listView);
		refreshContainer.setOnRefreshListener(new RefreshableFrameLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshMessages();
			}
		});

		refreshContainer.setPullToRefreshEnabled(true);

		menuImage = findViewById(R.id.menuImage);
		menuImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the menu. Titles and select-all items are recomputed only while the menu
				// image is visible, and applyEditMode ties that to edit mode.
				boolean isVisible = optionsMenu.isMenuShown();
				optionsMenu.setMenuVisible(!isVisible);

				if (menuImage.getVisibility() == View.VISIBLE) {
					updateMenuItemTitles();
					updateSelectAllItems();
				}
			}
		});

		editButton = (Button) findViewById(R.id.editButton);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flipped before applyEditModeAndHideMenu, which reads the new value.
				editMode = !editMode;

				applyEditModeAndHideMenu();
			}
		});

		// Each inbox update reloads the views and retries a pending notification message.
		richPushListener = new RichPushInbox.Listener() {

			@Override
			public void onInboxUpdated() {
				refreshAll();
				openPendingMessage();
			}
		};

		UAirship.shared().getInbox().addListener(richPushListener);

		listView.setAdapter(adapter);

		CssImageButton backButton = (CssImageButton) findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Restoring goes through applyEditMode, which uses editButton, menuImage, listView and
		// adapter, so it must stay after all of them are assigned. A saved state takes priority
		// over the intent extra.
		if (savedInstanceState != null) {
			editMode = savedInstanceState.getBoolean(EDIT_MODE_KEY);

			applyEditMode();

			openMessage = savedInstanceState.getBoolean(OPEN_MESSAGE_KEY);
		} else if (!TextUtils.isEmpty(getIntent().getStringExtra("NotificationRoutingActivity.RichPushMessageId")))
			openMessage = true;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Leaving edit mode also unchecks every message, through
				// adapter.setEditMode(false), before the details screen opens.
				editMode = false;
				applyEditMode();

				RichPushMessage message = (RichPushMessage) adapter.getItem(position);

				startActivity(RichPushDetailsActivity.createIntent(RichPushInboxActivity.this, message.getMessageId()));
			}
		});

		VerveApplication.getInstance().getFlexibleUi().applyToActivity(this, null);
	}

	private void setCheckBoxVisibility(ViewGroup root, boolean visible) {
		// Recurses into every child ViewGroup. In any one group, the first direct CheckBox child
		// is changed and ends the loop for that group, so later siblings in it are not visited.
		int visibility = visible ? View.VISIBLE : View.GONE;

		int count = root.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = root.getChildAt(i);

			if (child instanceof ViewGroup)
				setCheckBoxVisibility((ViewGroup) child, visible);
			else if (child instanceof CheckBox) {
				child.setVisibility(visibility);
				return;
			}
		}
	}

	@Override
	public void onItemSelected(int itemId) {

		// Select all and unselect all set every message. Mark read and mark unread change only
		// checked messages. The adapter notifies the list itself.
		if (itemId == MenuItem.ITEM_SELECT_ALL.ordinal())
			adapter.selectAll();
		else if (itemId == MenuItem.ITEM_UNSELECT_ALL.ordinal())
			adapter.unselectAll();
		else if (itemId == MenuItem.ITEM_MARK_READ.ordinal())
			adapter.markAllRead();
		else if (itemId == MenuItem.ITEM_MARK_UNREAD.ordinal())
			adapter.markAllUnread();
		else if (itemId == MenuItem.ITEM_DELETE.ordinal()) {

			// Deletion goes to the inbox by id, and nothing is sent when no message is checked.
			HashSet<String> messageIds = adapter.getCheckedIds();
			if (messageIds.size() > 0)
				UAirship.shared().getInbox().deleteMessages(messageIds);
		} else if (itemId == MenuItem.ITEM_DONE.ordinal()) {
			// Done exists only once editButtonHidden is set; it leaves edit mode as the edit
			// button would.
			editMode = false;
			applyEditModeAndHideMenu();
		}
	}

	private static enum MenuItem {
		ITEM_SELECT_ALL,
		ITEM_UNSELECT_ALL,
		ITEM_MARK_READ,
		ITEM_MARK_UNREAD,
		ITEM_DELETE,
		ITEM_DONE
	}
}
