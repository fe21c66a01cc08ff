/*
 * Shows the rich push inbox in a ViewPager, one fragment per message, with an "n / total" counter.
 * It starts on the message whose id came from the launching intent or the saved state, and it
 * marks messages read as they are shown. As an inbox listener it rebuilds all pages on each update
 * and keeps the pager on the same message by id. The lock guards swapping and scanning of the
 * message list, which the adapter replaces wholesale.
 */
package com.garrotor.droid.foxwogx.pushnotifications.richpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushMessage;
import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RichPushDetailsActivity extends BaseActivity implements RichPushInbox.Listener {

    private static final String EXTRA_MESSAGE_ID = "RichPushDetailsActivity.RichPushMessageId";

    private ViewPager pager;
    private TextView pageCounter;
    private RichPushInbox inbox;

    private ArrayList<RichPushMessage> messages = new ArrayList<>();

    private RichPushPagerAdapter pagerAdapter = new RichPushPagerAdapter();
    private final Object lock = new Object();

    private String messageId;

    /**
     * For example, a pager on item 0 with three messages shows "1 / 3".
     */
    private void updatePageCounter() {
        this.pageCounter.setText(String.format(Locale.US, "%d / %d", this.pager.getCurrentItem() + 1, this.messages.size()));
    }

    /**
     * An empty id, or one not in the list, gives 0, so the pager falls back to the first page.
     */
    private int indexOfMessage(String messageId) {

        if (TextUtils.isEmpty(messageId))
            return 0;
        synchronized (lock) {
            for (int i = 0, len = this.messages.size(); i < len; i++) {
                if (this.messages.get(i).getMessageId().equals(messageId))
                    return i;
            }
        }
        return 0;
    }

    @Override
    protected void onDestroyExtra() {
        // Removes the registration made by inbox.addListener(this) in onAfterCreate.
        this.inbox.removeListener(this);
        super.onDestroyExtra();
    }

    @Override
    public void onInboxUpdated() { //inbox update
        if (this.messages.size() > 0)
            messageId = this.messages.get(pager.getCurrentItem()).getMessageId();
        this.pagerAdapter.setMessages(this.inbox.getMessages());
        if (this.messages.size() > 0)
            this.pager.setCurrentItem(indexOfMessage(messageId));
        this.updatePageCounter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With an empty list, the id from launch or the last update is saved instead of a
        // page-based one.
        String lastMessageId = messageId;
        synchronized (lock) {
            if (this.messages.size() > 0)
                lastMessageId = this.messages.get(pager.getCurrentItem()).getMessageId();
        }
        outState.putString(EXTRA_MESSAGE_ID, lastMessageId);
    }

    public static Intent createIntent(Context context, String messageId) {
        Intent intent = new Intent(context, RichPushDetailsActivity.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        return intent;
    }

    @Override
    protected void applyResumeState(boolean resumeState) {
        // Refreshing on resume picks up inbox changes made while the activity was not listening.
        super.applyResumeState(resumeState);
        this.onInboxUpdated();
    }

    public class RichPushPagerAdapter extends FragmentStatePagerAdapter {

        public RichPushPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the end of the list give null instead of throwing.
            return position >= messages.size() ? null : RichPushDetailsFragment.newInstance(messages.get(position).getMessageId());
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        /**
         * The list is swapped under the lock before notifying, so the pager rebuilds from the new
         * list.
         */
        public void setMessages(List<RichPushMessage> messages) {
            synchronized (lock) {
                RichPushDetailsActivity.this.messages = (ArrayList<RichPushMessage>) messages;
            }
            this.notifyDataSetChanged();
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing fragment stale, so each notifyDataSetChanged
            // recreates all pages for the current list.
            return PagerAdapter.POSITION_NONE;
        }

    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        this.setContentView(R.layout.rich_push_details_activity);

        // A saved id takes precedence over the intent extra, so rotation keeps the page the user
        // was on.
        if (savedInstanceState != null) {
            this.messageId = savedInstanceState.getString(EXTRA_MESSAGE_ID);
        } else {
            this.messageId = this.getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        }

        this.pageCounter = (TextView) this.findViewById(R.id.textLeft);

        this.inbox = UAirship.shared().getInbox();

        this.pager = (ViewPager) this.findViewById(R.id.rich_push_details_pager);
        // The adapter is filled before it is attached, and the position is set after, so
        // setCurrentItem has items to select.
        this.pagerAdapter.setMessages(this.inbox.getMessages());
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setCurrentItem(indexOfMessage(this.messageId));

        // Only the initial message is marked here, looked up in the inbox by id. Later pages are
        // marked as they are selected.
        if (this.messages.size() > 0) {
            RichPushMessage message = this.inbox.getMessage(messageId);
            if (message != null)
                message.markRead();
        }

        CssImageButton btn = ((CssImageButton) this.findViewById(R.id.button_back));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                updatePageCounter();
                // The message is marked read each time its page is selected.
                RichPushMessage message = messages.get(i);
                if (message != null)
                    message.markRead();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The listener is registered last, after the pager and adapter are ready for
        // onInboxUpdated.
        this.inbox.addListener(this);

        VerveApplication.getInstance().getFlexibleUi().styleActivity(this, null);
    }
}
