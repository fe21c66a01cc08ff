package com.garrotor.droid.foxwogx.pushnotifications.richpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * A notification's message opens the inbox (title with the unread count), which opens the
 * message's details page; showing it marks it read.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RichPushInboxActivityTest {
    static {
        ContentServer.start();
    }

    @Test
    public void notificationOpensInboxThenMessageDetails() throws Exception {
        AppStateSupport.registered();
        RichPushInbox inbox = UAirship.shared().getInbox();
        inbox.addMessage("rp-1", "First", new Date(), "https://push.example/rp-1.html");
        inbox.addMessage("rp-2", "Second", new Date(), "https://push.example/rp-2.html");
        try {
            int unread = inbox.getUnreadCount();
            RichPushInboxActivity inboxScreen = Robolectric.buildActivity(RichPushInboxActivity.class,
                    RichPushInboxActivity.createIntent(RuntimeEnvironment.getApplication(), "rp-1")).setup().get();
            TextView title = inboxScreen.findViewById(R.id.textLeft);
            assertTrue(title.getText().toString(), title.getText().toString().endsWith(" (" + unread + ")"));

            Intent details = shadowOf(inboxScreen).getNextStartedActivity();
            assertEquals(RichPushDetailsActivity.class.getName(), details.getComponent().getClassName());
            RichPushDetailsActivity detailsScreen = Robolectric.buildActivity(RichPushDetailsActivity.class, details).setup().get();
            // Newest first: "rp-1" is the second of the two.
            TextView counter = detailsScreen.findViewById(R.id.textLeft);
            assertTrue(counter.getText().toString(), counter.getText().toString().startsWith("2 / "));
            assertTrue(inbox.getMessage("rp-1").isRead());
            assertEquals(unread - 1, inbox.getUnreadCount());
        } finally {
            inbox.deleteMessages(new HashSet<>(Arrays.asList("rp-1", "rp-2")));
        }
    }

    /** Opened from a notification before the inbox has its messages: the message opens once they arrive. */
    @Test
    public void notificationMessageOpensOnceTheInboxIsFetched() throws Exception {
        AppStateSupport.registered();
        RichPushInbox inbox = UAirship.shared().getInbox();
        try {
            RichPushInboxActivity inboxScreen = Robolectric.buildActivity(RichPushInboxActivity.class,
                    RichPushInboxActivity.createIntent(RuntimeEnvironment.getApplication(), "rp-3")).setup().get();
            inbox.addMessage("rp-3", "Third", new Date(), "https://push.example/rp-3.html");

            Intent details = shadowOf(inboxScreen).getNextStartedActivity();
            assertEquals(RichPushDetailsActivity.class.getName(), details.getComponent().getClassName());
        } finally {
            inbox.deleteMessages(new HashSet<>(Arrays.asList("rp-3")));
        }
    }
}
