/*
 * Fills a badge container for a content item: a premium item gets a premium badge, otherwise a
 * sponsored item gets a sponsored badge, and any other item leaves the container empty and hidden.
 * The badge layout is inflated in a featured or regular variant. It is then styled with CSS rules
 * built from the app's style sheet for the section's collection cell, using the matching badge
 * classes. Premium is checked first both when picking the rules and when picking the layout, so an
 * item that is both gets only the premium badge.
 */
package com.garrotor.droid.foxwogx.v2.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrotor.capi.ContentItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSheet;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssRelativeLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;

public class BadgeBinder
{
    public static void bindBadge(ContentItem a_Item, ViewGroup a_BadgeView,
                                 boolean a_Featured)
    {
        StyleSheet styleSheet = VerveApplication.getInstance().getFlexibleUi().getStyleSheet();
        CssRelativeLayout badgeLayout = null;
        // Stays null when no style sheet is loaded, and is still passed to applyStyle below.
        CssRules badgeRules = null;

        if (styleSheet != null) {
            CssRules.Builder cssBuilder = new CssRules.Builder(styleSheet, null);
            cssBuilder.withSection("section").withElement("collection-cell");
            if (a_Item.isPremium()) {
                badgeRules = cssBuilder.withClasses("badge premium").build(a_BadgeView.getContext().getApplicationContext());
            } else if (a_Item.isSponsored()) {
                badgeRules = cssBuilder.withClasses("badge sponsored").build(a_BadgeView.getContext().getApplicationContext());
            }
        }

        CssTextView badgeText = null;
        if (a_Item.isPremium()) {
            String text = a_BadgeView.getContext().getString(R.string.premium);
            // A blank configured premium string falls back to the default one; the sponsored badge
            // gets no text here and keeps what its layout defines.
            if (VerveUtils.isBlank(text)) {
                text = a_BadgeView.getContext().getString(R.string.premium_default);
            }

            // Inflated against the container for its layout params but not attached, because the
            // container is cleared before the badge is added.
            badgeLayout = (CssRelativeLayout) LayoutInflater.from(a_BadgeView.getContext()).
                    inflate(a_Featured ? R.layout.news_badge_premium_featured : R.layout.news_badge_premium, a_BadgeView, false);
            badgeText = (CssTextView) badgeLayout.findViewById(R.id.premiumTextView);
            badgeText.setText(text);
        } else if (a_Item.isSponsored()) {
            badgeLayout = (CssRelativeLayout) LayoutInflater.from(a_BadgeView.getContext()).
                    inflate(a_Featured ? R.layout.news_badge_sponsored_featured : R.layout.news_badge_sponsored, a_BadgeView, false);
            badgeText = (CssTextView) badgeLayout.findViewById(R.id.sponsoredTextView);
        }

        if (badgeLayout != null) {
            badgeLayout.applyStyle(badgeRules);
            if (badgeText != null) {
                badgeText.applyStyle(badgeRules);
            }

            // Clearing first means repeated binds to the same container leave exactly one badge.
            a_BadgeView.removeAllViews();
            a_BadgeView.addView(badgeLayout);
            a_BadgeView.setVisibility(View.VISIBLE);
        } else {
            a_BadgeView.removeAllViews();
            a_BadgeView.setVisibility(View.GONE);
        }
    }
}
