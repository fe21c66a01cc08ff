/*
 * Backs the inbox ListView with a list of rich push messages. Each message's checked state is kept
 * in that message's extras under CHECKED_KEY, so the state stays with the message object rather
 * than with a row view. Methods that change the list hold lock while editing it and call
 * notifyDataSetChanged after releasing it. editMode decides whether rows show checkboxes, and the
 * bulk actions, counts and id queries all work from the checked flags.
 */
package com.garrotor.droid.foxwogx.pushnotifications.richpush;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.urbanairship.richpush.RichPushMessage;
import com.garrotor.droid.core.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class RichPushInboxAdapter extends BaseAdapter {

	private static final String CHECKED_KEY = "RichPushInboxAdapter.RichPushMessageChecked";

	private final Context context;
	private final List<RichPushMessage> messages;
	/**
	 * Held while the list is changed; notifyDataSetChanged is called outside it.
	 */
	private final Object lock = new Object();

	/**
	 * Read in getView. Setting it false through setEditMode unchecks every message.
	 */
	private boolean editMode;

	public RichPushInboxAdapter(Context context) {
		this.context = context;
		this.messages = new ArrayList<RichPushMessage>();
	}


	// Helpers
	private boolean isChecked(RichPushMessage message) {
		// Bundle.getBoolean returns false for a missing key, so a message that was never checked
		// counts as unchecked.
		return message.getExtras().getBoolean(CHECKED_KEY);
	}

	private void setChecked(RichPushMessage message, boolean state) {
		message.getExtras().putBoolean(CHECKED_KEY, state);
	}

	// Message management
	public void clearMessages() {
		synchronized (lock) {
			messages.clear();
		}
		notifyDataSetChanged();
	}

	public void addMessage(RichPushMessage message) {
		synchronized (lock) {
			messages.add(message);
		}
		notifyDataSetChanged();
	}

	public void insertMessage(int position, RichPushMessage message) {
		synchronized (lock) {
			messages.add(position, message);
		}
		notifyDataSetChanged();
	}

	public void removeMessage(RichPushMessage message) {
		synchronized (lock) {
			messages.remove(message);
		}
		notifyDataSetChanged();
	}

	public void addMessages(List<RichPushMessage> messages) {
		synchronized (lock) {
			this.messages.addAll(messages);
		}
		notifyDataSetChanged();
	}

	public void replaceMessages(List<RichPushMessage> messages) {
		// Clearing and refilling happen under one hold of lock and are followed by one notify
		// rather than two.
		synchronized (lock) {
			this.messages.clear();
			this.messages.addAll(messages);
		}
		notifyDataSetChanged();
	}

	private void setAllChecked(boolean state) {
		for (RichPushMessage message : messages)
			setChecked(message, state);

		// Notifying here lets visible rows redraw their checkboxes from the new flags.
		notifyDataSetChanged();
	}

	/**
	 * Only checked messages change: F() is used when isRead is true, getContext() otherwise. Callers notify
	 * the list afterwards.
	 */
	private void applyReadState(boolean isRead) {
		// Checked messages get markRead() when isRead is true and markUnread() otherwise;
		// unchecked messages are left as they are.
		for (RichPushMessage message : messages) {
			if (isChecked(message))
				if (isRead)
					message.markRead();
				else
					message.markUnread();
		}
	}

	/**
	 * Counts checked messages not yet read, which are the ones Mark read would change.
	 */
	public int getCountToMarkRead() {
		return countSelected(true);
	}

	/**
	 * Counts checked messages that are already read; the activity shows it as the Mark unread
	 * count.
	 */
	public int getSelectedCount() {
		return countSelected(false);
	}

	/**
	 * With unreadOnly true it counts checked messages whose isRead() is false; with false it counts
	 * those whose isRead() is true. Unchecked messages are never counted.
	 */
	private int countSelected(boolean unreadOnly) {
		int selectedCount = 0;
		for (RichPushMessage message : messages) {
			boolean canCount = unreadOnly ? !message.isRead() : message.isRead();
			if (canCount)
				if (isChecked(message))
					selectedCount++;
		}

		return selectedCount;
	}

	public int getCheckedCount() {
		int checkedCount = 0;

		for (RichPushMessage message : messages)
			if (isChecked(message))
				checkedCount++;

		return checkedCount;
	}

	public HashSet<String> getCheckedIds() {
		// Being a set, it merges duplicate ids; it is empty when nothing is checked.
		HashSet<String> messageIds = new HashSet<String>();

		for (RichPushMessage message : messages) {
			if (isChecked(message))
				messageIds.add(message.getMessageId());
		}

		return messageIds;
	}

	private String formatDate(Date date) {
		// Compares day, month and year in the default time zone. The same day shows a 12-hour time
		// such as "03:07 PM", and the same year shows the month name and day. Older messages show
		// a two-digit year before the month name and day. Names are English because of Locale.US.
		Calendar now = Calendar.getInstance();
		int nowDay = now.get(Calendar.DAY_OF_MONTH);
		int nowMonth = now.get(Calendar.MONTH);
		int nowYear = now.get(Calendar.YEAR);

		Calendar comparisonDate = Calendar.getInstance();
		comparisonDate.setTime(date);

		int comparisonDay = comparisonDate.get(Calendar.DAY_OF_MONTH);
		int comparisonMonth = comparisonDate.get(Calendar.MONTH);
		int comparisonYear = comparisonDate.get(Calendar.YEAR);

		String format;

		boolean equalDays = nowDay == comparisonDay;
		boolean equalMonths = nowMonth == comparisonMonth;
		boolean equalYears = nowYear == comparisonYear;

		if (equalDays && equalMonths && equalYears)		// today
			format = "hh:mm a";
		else if (equalYears)
			format = "MMMM d";// this year
		else
			// other
			format = "yy MMMM d";

		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		return dateFormat.format(date);
	}

	public void selectAll() {
		setAllChecked(true);
	}

	public void unselectAll() {
		setAllChecked(false);
	}

	public void markAllRead() {
		applyReadState(true);
		notifyDataSetChanged();
	}

	public void markAllUnread() {
		applyReadState(false);
		notifyDataSetChanged();
	}

	public void setEditMode(boolean state) {
		// Leaving edit mode unchecks every message, so the next edit session starts with nothing
		// selected; entering it keeps the current flags.
		editMode = state;

		if (!editMode)
			setAllChecked(false);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RichPushMessage message = messages.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.rich_push_inbox_item, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.dateView = (TextView) convertView.findViewById(R.id.date_sent);
			holder.unreadIndicator = convertView.findViewById(R.id.unread_indicator);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.message_checkbox);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.titleView.setText(message.getTitle());
		holder.dateView.setText(formatDate(message.getSentDate()));
		holder.unreadIndicator.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);

		holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// The old listener is detached first: a recycled row still holds a listener for its
		// previous message, and setChecked would otherwise write this row's state into that
		// message.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(isChecked(message));

		// Bound to this row's message. It only updates the flag and does not notify, so the
		// activity recomputes its counts when its menu is opened.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setChecked(message, isChecked);
			}
		});

		return convertView;
	}

	// View holders

	private static class ViewHolder {
		public TextView titleView;
		public TextView dateView;
		public View unreadIndicator;
		public CheckBox checkBox;
	}
}
