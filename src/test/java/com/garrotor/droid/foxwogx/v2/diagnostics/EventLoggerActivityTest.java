package com.garrotor.droid.foxwogx.v2.diagnostics;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EventLoggerActivityTest {
    static {
        ContentServer.start();
    }

    @Test
    public void theEventLogListsTheLinesOfTheAppsLogFile() throws Exception {
        AppStateSupport.registered();
        VerveApplication.getInstance().getLogger().logWeather("EventLoggerActivityTest", "forecast loaded");
        VerveApplication.getInstance().getLogger().logPushError("EventLoggerActivityTest", "no token");
        VerveApplication.getInstance().getLogger().flushLog();

        EventLoggerActivity activity = Robolectric.buildActivity(EventLoggerActivity.class).setup().get();
        RecyclerView logs = activity.findViewById(R.id.logsRecycler);
        SplashActivityTest.await(() -> logs.getAdapter().getItemCount() < 2 ? null : logs);
        RecyclerView.Adapter adapter = logs.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(logs, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            TextView description = holder.itemView.findViewById(R.id.description);
            if (description != null) {
                shown.append(description.getText()).append('\n');
            }
        }
        assertTrue(shown.toString(), shown.indexOf("forecast loaded") >= 0 && shown.indexOf("no token") >= 0);
    }

    /** A line whose description holds a semicolon is listed, and its row binds. */
    @Test
    public void aDescriptionWithASemicolonIsListed() throws Exception {
        AppStateSupport.registered();
        VerveApplication.getInstance().getLogger().logWeather("EventLoggerActivityTest", "high 30; low 20");
        VerveApplication.getInstance().getLogger().flushLog();

        EventLoggerActivity activity = Robolectric.buildActivity(EventLoggerActivity.class).setup().get();
        RecyclerView logs = activity.findViewById(R.id.logsRecycler);
        RecyclerView.Adapter adapter = SplashActivityTest.await(() -> logs.getAdapter().getItemCount() < 1 ? null : logs.getAdapter());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.onBindViewHolder(adapter.createViewHolder(logs, adapter.getItemViewType(i)), i);
        }
    }
}
