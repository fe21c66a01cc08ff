package com.garrotor.droid.foxwogx.v2.fragments;

/**
 * The submit-story ("usernews") page: the block's web form, shown like any static link with its
 * file chooser for the photos a reader sends. NavigationActivity shows it without ads and
 * without the breaking news bar.
 */
public class SubmitStoryFragment extends StaticLinkFragment {
}
