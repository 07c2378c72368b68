package com.solriria.personal.dialog;

import android.view.View;

import com.solriria.personal.R;
import com.solriria.personal.activity.BaseActivity;
import com.work.api.open.Solriria;

/**
 * Asks before signing out. Confirm tells the server, clears the local user and opens login.
 */
public class LogoutDialog extends BaseDialog implements View.OnClickListener {

    private BaseActivity mActivity;

    @Override
    public void onInitView() {
        super.onInitView();
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setActivity(BaseActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.confirm) {
            // Sent before the user is removed, so it still carries the token.
            Solriria.getSession().logout();
            mActivity.quitUser();
            mActivity.launchLoginForResultActivity();
        }
    }
}
