package com.garrotor.droid.foxwogx.v2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's content fragments. Each lifecycle call runs the Fragment's own step and
 * then a hook, so subclasses override the hooks; the view comes from createContentView.
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    /**
     * The view of the fragment; none by default.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * The key the hosting activity saves to find this fragment again: its tag.
     */
    public String getStateKey() {
        return getTag();
    }

    /**
     * A service this fragment offers its activity by name (see BaseActivity.getCustomService);
     * none by default.
     */
    public Object getCustomService(String name) {
        return null;
    }

    public boolean isFragmentHidden() {
        return isHidden();
    }

    /**
     * Called when the fragment is shown (true) or hidden (false).
     */
    public void onVisibilityChanged(boolean isVisible) {
    }

    public void onCreateHook(Bundle savedInstanceState) {
    }

    public void onActivityCreatedHook(Bundle savedInstanceState) {
    }

    public void onStartHook() {
    }

    public void onResumeHook() {
    }

    public void onPauseHook() {
    }

    public void onStopHook() {
    }

    public void onSaveInstanceStateHook(Bundle outState) {
    }

    public void onDestroyViewHook() {
    }

    public void onDestroyHook() {
    }

    public void onDetachHook() {
    }

    public void onActivityResultNormal(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateHook(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreatedHook(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        onStartHook();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeHook();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseHook();
    }

    @Override
    public void onStop() {
        super.onStop();
        onStopHook();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveInstanceStateHook(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onDestroyViewHook();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDestroyHook();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onDetachHook();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultNormal(requestCode, resultCode, data);
    }
}
