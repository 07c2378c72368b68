/*
 * Lets the user change their password. The submit button stays disabled until the old, new and
 * confirm fields are all non-blank. A click checks that the two new entries match and sends a
 * change request through the session. onResult re-enables the button, then either closes the
 * screen with the server message or shows that message as a warning.
 */
package com.solriria.personal.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.solriria.personal.R;
import com.dd.processbutton.iml.ActionProcessButton;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.solriria.personal.model.UserApi;
import com.work.api.open.ApiClient;
import com.work.api.open.Solriria;
import com.work.api.open.model.ForgetPasswordReq;
import com.work.util.KeyboardUtils;
import com.work.util.ToastUtil;

public class ChangePwdActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText mOldPassword;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private ActionProcessButton mSubmit;

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mSubmit = findViewById(R.id.submit);
        mOldPassword = findViewById(R.id.old_password);
        mPassword = findViewById(R.id.password);
        mConfirmPassword = findViewById(R.id.confirm_password);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        // The forced change at login hands over the token of a user not saved yet.
        if (getIntent().hasExtra("token")) {
            ((UserApi) ApiClient.getApiConfig().getParamObj()).setToken(getIntent().getStringExtra("token"));
        }
        setTitleName(R.string.label_change_pwd);
        // Starts disabled because every field is empty. onTextChanged keeps it in step from then
        // on.
        setSubEnable(false);
        mSubmit.setOnClickListener(this);
        mOldPassword.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        mConfirmPassword.addTextChangedListener(this);
    }

    /**
     * Swaps the drawable together with the enabled flag, so the button's look always matches
     * whether it can be tapped.
     */
    private void setSubEnable(boolean enable) {
        if (enable) {
            mSubmit.setBackgroundCompat(ContextCompat.getDrawable(this, R.drawable.shape_2da0f0_radius_5));
            mSubmit.setEnabled(true);
        } else {
            mSubmit.setBackgroundCompat(ContextCompat.getDrawable(this, R.drawable.shape_dbe7ef_radius_5));
            mSubmit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            KeyboardUtils.hideSoftInput(this);
            String password = mPassword.getText().toString().trim();
            String confirmPassword = mConfirmPassword.getText().toString().trim();
            // Both values are trimmed before comparing and sending. For example, " abc " and "abc"
            // match, and "abc" is what gets sent.
            if (!password.equals(confirmPassword)) {
                ToastUtil.error(this, R.string.toast_no_password);
                return;
            }
            // The request's password field carries the old password, and newPassword carries the
            // new one.
            ForgetPasswordReq req = new ForgetPasswordReq();
            req.setPassword(mOldPassword.getText().toString().trim());
            req.setNewPassword(password);
            // Disabling the button and showing progress 50 blocks a second submit while the
            // request is out. onResult sets progress back to 0 and re-enables it.
            mSubmit.setEnabled(false);
            mSubmit.setProgress(50);
            Solriria.getSession().changePassword(req, this);
        }
    }

    @Override
    public void onResult(RequestWork reqObj, ResponseWork resObj) throws Exception {
        // super runs first, so the base class's code -1 sign-out also applies here. The warning
        // toast below still shows in that case.
        super.onResult(reqObj, resObj);
        mSubmit.setEnabled(true);
        mSubmit.setProgress(0);
        if (resObj.isSuccess()) {
            finish();
            ToastUtil.success(this, resObj.getMessage());
        } else {
            ToastUtil.warning(this, resObj.getMessage());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One listener serves all three fields. Each edit re-reads every field rather than using
        // s, so the state depends on all three together.
        String password = mPassword.getText().toString().trim();
        String confirmPassword = mConfirmPassword.getText().toString().trim();
        String oldPassword = mOldPassword.getText().toString().trim();
        setSubEnable(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword) && !TextUtils.isEmpty(oldPassword));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
