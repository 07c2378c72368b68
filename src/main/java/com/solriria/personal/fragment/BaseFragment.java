/*
 * Base for the app's pull-to-refresh fragments: it keeps the host as a BaseActivity, routes user
 * and login checks to it, hides the soft keyboard on stop and supplies a default title.
 */
package com.solriria.personal.fragment;

import android.content.Context;

import com.solriria.personal.R;
import com.solriria.personal.activity.BaseActivity;
import com.work.api.open.model.User;
import com.work.util.KeyboardUtils;
import com.workstation.fragment.PullToRefreshFragment;

abstract public class BaseFragment extends PullToRefreshFragment {

    public BaseActivity mActivity;

    public void onInitView() throws Exception {
        super.onInitView();
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails unless the host is a BaseActivity; onInitView later reassigns the field
        // from getActivity().
        mActivity = (BaseActivity) context;
    }

    public User getUser() {
        return mActivity.getCurrentUser();
    }

    public boolean isLogin() {
        return isLogin(BaseActivity.LoginTips.normal);
    }

    public boolean isLogin(BaseActivity.LoginTips tips) {
        // Reads getActivity() rather than mActivity, so a detached fragment reports logged out.
        BaseActivity act = (BaseActivity) getActivity();
        if (act == null) return false;
        return act.isLogin(tips);
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.hideSoftInput(mActivity);
    }

    public CharSequence getTitle() {
        if (mActivity == null) return null;
        return getString(R.string.app_name);
    }
}
