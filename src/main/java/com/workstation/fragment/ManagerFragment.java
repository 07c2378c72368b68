/*
 * Inflates a root view for each subclass, runs two init hooks once it exists, and hands progress
 * dialogs, permission checks and the default network-result handling to the host activity. The
 * activity reference must be set before any of the forwarding methods run. onAttach sets it by
 * casting the attaching context, so the host has to be a FragmentManagerActivity. The findViewById
 * helper searches only the inflated root, so it gives null until onCreateView has run.
 */
package com.workstation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.workstation.android.ContentLayout;
import com.workstation.android.FragmentManagerActivity;
import com.workstation.permission.PermissionsResultAction;

/**
 * Base fragment. Its view is the layout onCustomContentId or, when that is 0, the one named after
 * the class (MapManagerFragment -> fragment_map_manager); onInitView and onInitValue run once the
 * view exists. Progress and permissions go through the host FragmentManagerActivity, so the
 * activity's onResult also closes progress shown here.
 */
public abstract class ManagerFragment extends Fragment implements OnResultDataListener, View.OnClickListener {
    private static final String TAG = "ManagerFragment";

    /**
     * The host activity (MainActivity for every fragment): set by setActivity and in onAttach.
     */
    protected FragmentManagerActivity activity;
    private View mRootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity is not a
        // FragmentManagerActivity, so the fragment cannot attach anywhere else.
        activity = (FragmentManagerActivity) context;
    }

    /**
     * Sets the host without attaching; a later onAttach replaces it with the cast context.
     */
    public void setActivity(FragmentManagerActivity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = onCustomContentId();
        // Zero is the value onCustomContentId returns when not overridden, so the lookup by
        // subclass type runs only when a subclass names no layout of its own.
        if (layoutId == 0) layoutId = ContentLayout.find(inflater.getContext(), getClass());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The root is kept so findViewById below can search it.
        mRootView = inflater.inflate(layoutId, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If either hook throws, the error is logged and swallowed, so the fragment still shows
        // its view. When onInitView throws, onInitValue is skipped.
        try {
            onInitView();
            onInitValue();
        } catch (Exception e) {
            Log.e(TAG, getClass().getSimpleName() + " init failed", e);
        }
    }

    public void onInitView() throws Exception {
    }

    public void onInitValue() throws Exception {
    }

    @LayoutRes
    public int onCustomContentId() {
        return 0;
    }

    /**
     * The cast to T is unchecked: a wrong expected type fails with ClassCastException where the
     * result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * By default this only closes the host's progress dialog. A subclass that overrides it keeps
     * that behaviour only by calling super.
     */
    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        activity.dismissProgress();
    }

    public void showProgressLoading() {
        activity.showProgressLoading();
    }

    public void showProgressLoading(boolean cancelable, boolean canceledOnTouchOutside) {
        activity.showProgressLoading(cancelable, canceledOnTouchOutside);
    }

    public boolean hasPermission(String[] permissions) {
        return activity.hasPermission(permissions);
    }

    public void onPermissionChecker(String[] permissions, PermissionsResultAction action) {
        activity.onPermissionChecker(permissions, action);
    }
}
