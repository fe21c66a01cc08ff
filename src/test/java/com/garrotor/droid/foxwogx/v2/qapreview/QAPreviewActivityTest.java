package com.garrotor.droid.foxwogx.v2.qapreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.NotificationRoutingActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.v2.adpreview.ParameterListAdapter;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An admin's QA preview link stores an ad unit with its parameters; the navigation screen then
 * opens QA preview, which lists the unit, its parameters and its mediation chain. A link without
 * an ad unit is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class QAPreviewActivityTest {
    static {
        ContentServer.start();
    }

    @Test
    public void theLinkedAdUnitShowsItsParametersAndChain() throws Exception {
        Intent toNavigation = SplashActivityTest.startToNavigation();
        AppPreferences prefs = AppPreferences.getInstance();
        boolean admin = prefs.isAdminMode();
        UserPreferences settings = VerveApplication.getInstance().getConfigManager().getUserPreferences();
        try {
            prefs.setUserMode(AppPreferences.UserMode.ADMIN);
            settings.putString("ad_mediation_chain", "dfp, adx");
            Robolectric.buildActivity(NotificationRoutingActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("vervenews://qapreview?adunit=banner&size=320x50&kw=storm"))).setup();
            NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, toNavigation).setup().get();
            Intent qa = SplashActivityTest.await(() -> {
                for (Intent i; (i = shadowOf(navigation).getNextStartedActivity()) != null; ) {
                    if (i.getComponent().getClassName().equals(QAPreviewActivity.class.getName())) return i;
                }
                return null;
            });

            QAPreviewActivity preview = Robolectric.buildActivity(QAPreviewActivity.class, qa).setup().get();
            ListView units = preview.findViewById(R.id.adunitList);
            assertEquals(1, units.getAdapter().getCount());
            units.performItemClick(null, 0, 0);
            QAPreviewParametersActivity parameters = Robolectric.buildActivity(QAPreviewParametersActivity.class,
                    shadowOf(preview).getNextStartedActivity()).setup().get();
            assertEquals("banner 320x50", ((TextView) parameters.findViewById(R.id.textLeft)).getText().toString());
            ListView list = SplashActivityTest.await(() -> (ListView) parameters.findViewById(R.id.parametersList));
            boolean found = false;
            for (ParameterListAdapter.ParameterItem item : ((QAParameterListAdapter) list.getAdapter()).getItems()) {
                found |= "kw".equals(item.name) && "storm".equals(item.value);
            }
            assertTrue(found);

            parameters.onItemSelected(7); // ParametersMenuAction.ITEM_MEDIATION_CHAIN
            QAPreviewMediationChainActivity chain = Robolectric.buildActivity(QAPreviewMediationChainActivity.class,
                    shadowOf(parameters).getNextStartedActivity()).setup().get();
            ListView networks = chain.findViewById(R.id.mediationChainList);
            assertEquals(3, networks.getAdapter().getCount()); // verve first, then dfp and adx
            networks.getAdapter().getView(2, null, networks).<Switch>findViewById(R.id.adnetwork_switch_button).setChecked(false);
            assertFalse(prefs.isAdChainEnabledFor("banner", "320x50", "adx"));

            // A link without an ad unit is refused.
            Robolectric.buildActivity(NotificationRoutingActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("vervenews://qapreview?foo=1"))).setup();
            assertEquals(chain.getString(R.string.qa_preview_parameters_error), ShadowToast.getTextOfLatestToast());
        } finally {
            settings.putString("ad_mediation_chain", "");
            prefs.setUserMode(admin ? AppPreferences.UserMode.ADMIN : AppPreferences.UserMode.NORMAL);
        }
    }
}
