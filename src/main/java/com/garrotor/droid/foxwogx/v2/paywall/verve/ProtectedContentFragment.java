/*
 * Builds the placeholder view shown for paywalled content. It inflates its layout and styles it
 * through the flexible UI according to the current login state, and it works only inside a
 * NavigationActivity.
 */
package com.garrotor.droid.foxwogx.v2.paywall.verve;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;

public class ProtectedContentFragment extends BaseFragment {

    private void setupAuthStatus(View contentView) {
        PaywallLoginHandler handler = new PaywallLoginHandler();
        String authstatus = null;
        // Only the "verve" app type gets a state. Any other type passes null to the styling.
        // "authorized" means the stored login time plus the configured TTL is still in the future.
        if (VerveUtils.getAppType().equals("verve")) {
            authstatus = handler.isAuthorized() ? "authorized" : "non-authorized";
        }

        VerveApplication.getInstance().getFlexibleUi().applyStylesWithState(contentView, authstatus);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The check fails fast before anything is inflated.
        if (!(getActivity() instanceof NavigationActivity)) {
            throw new IllegalStateException("This fragment is made for NavigationActivity only");
        }

        View contentView = inflater.inflate(R.layout.verve_protected_content_fragment, null);

        setupAuthStatus(contentView);

        return contentView;
    }

}
