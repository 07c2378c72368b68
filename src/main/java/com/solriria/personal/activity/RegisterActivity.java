/*
 * Runs two network round trips per action: both the send and submit taps first ask for a server
 * timestamp, tagged "smsCode" or "register". onResult reads that tag back and builds the real
 * GetSmsCodeReq or AddPersonalReq through sign(), which fills phone, country and signature. A
 * successful code request starts a once-a-second countdown on a main-looper Handler that locks the
 * send button. The submit button is enabled only while the phone, code and password fields are all
 * non-blank. A successful registration stores the returned user, starts push and analytics, and
 * replaces the task with MainActivity.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solriria.personal.R;
import com.solriria.personal.SolririaApplication;
import com.solriria.personal.dialog.CountryDialog;
import com.solriria.personal.factory.UserService;
import com.dd.processbutton.iml.ActionProcessButton;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.umeng.analytics.MobclickAgent;
import com.work.api.open.Solriria;
import com.work.api.open.model.AddPersonalReq;
import com.work.api.open.model.AddPersonalResp;
import com.work.api.open.model.GetNowTimestampResp;
import com.work.api.open.model.GetSmsCodeReq;
import com.work.api.open.model.SignedReq;
import com.work.api.open.model.User;
import com.work.api.open.model.client.OpenNowTimestamp;
import com.work.util.EncryptUtils;
import com.work.util.KeyboardUtils;
import com.work.util.ToastUtil;

/**
 * Personal account registration: phone, SMS code and password. Both the code request and the
 * registration are signed like the login. On success the new user is saved and enters the app.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private MaterialEditText mPhone;
    private EditText mCode;
    private EditText mPassword;
    private TextView mSend;
    private ActionProcessButton mSubmit;
    private Handler mHandler;
    /**
     * Seconds left in the resend lock; runnable counts it down and sets it back to 60 once it
     * reaches zero.
     */
    private int mTimer = 60;
    /**
     * getSelectCountry() supplies the country code for both signed requests.
     */
    private CountryDialog mCountry;

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mPhone = findViewById(R.id.phone);
        mCode = findViewById(R.id.code);
        mSend = findViewById(R.id.send);
        mPassword = findViewById(R.id.password);
        mSubmit = findViewById(R.id.submit);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        setTitleName(R.string.layout_register);
        // Bound to the main looper so each countdown step may update the send button.
        mHandler = new Handler(getMainLooper());
        // Only read for the stored country; the dialog is never shown here.
        mCountry = new CountryDialog();
        // Stays disabled until onTextChanged sees all three fields filled.
        mSubmit.setEnabled(false);
        mSend.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mPhone.addTextChangedListener(this);
        mCode.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = mPhone.getText().toString().trim();
        // Only send needs its own phone check, because submit can be tapped only after the watcher
        // found every field filled.
        if (v.getId() == R.id.send) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.error(this, mPhone.getHint().toString());
                return;
            }
            // Disabled before the request so repeated taps can't send twice; it is enabled again
            // by the countdown's end or one second after a failure.
            mSend.setEnabled(false);
            mSend.setText(R.string.text_sending);
            Solriria.getSession().getNowTimestamp(this, "smsCode");
        } else if (v.getId() == R.id.submit) {
            KeyboardUtils.hideSoftInput(this);
            mSubmit.setEnabled(false);
            // A progress of 50 shows the button as busy; it is set back to 0 when AddPersonalResp
            // arrives, whatever the outcome.
            mSubmit.setProgress(50);
            Solriria.getSession().getNowTimestamp(this, "register");
        }
    }

    @Override
    public void onResult(RequestWork request, ResponseWork work) throws Exception {
        super.onResult(request, work);
        if (work instanceof GetNowTimestampResp) {
            // The tag given to getNowTimestamp comes back as position parameter 0; any tag other
            // than "smsCode" is taken as registration.
            if ("smsCode".equals(work.getPositionParams(0))) {
                GetSmsCodeReq req = sign(new GetSmsCodeReq(), work);
                // 注册
                req.setSmsType(1);
                Solriria.getSession().getSmsCode(req, this);
            } else {
                AddPersonalReq req = sign(new AddPersonalReq(), work);
                // Code and password are trimmed, just as the watcher trims them when deciding
                // whether submit is enabled.
                req.setCode(mCode.getText().toString().trim());
                req.setPassword(mPassword.getText().toString().trim());
                Solriria.getSession().addPersonal(req, this);
            }
        } else if (request instanceof GetSmsCodeReq) {
            if (work.isSuccess()) {
                mSend.setText(R.string.text_send_success);
                // The first run fires one second later and shows 59, so the label ticks down from
                // there.
                mHandler.postDelayed(runnable, 1000);
                mCode.requestFocus();
            } else {
                mSend.setText(R.string.text_send_fail);
                // After a failure the button keeps the fail text, disabled, for one second and
                // then offers a retry.
                mSend.postDelayed(() -> {
                    mSend.setEnabled(true);
                    mSend.setText(R.string.text_retry_sms);
                }, 1000);
                ToastUtil.warning(this, work.getMessage());
            }
        } else if (work instanceof AddPersonalResp) {
            // Reset before the success check so the button is usable again whether registration
            // worked or not.
            mSubmit.setProgress(0);
            mSubmit.setEnabled(true);
            if (work.isSuccess()) {
                User data = ((AddPersonalResp) work).getData();
                // The user is saved before setUserApi and the push and SDK start-up run, and
                // MainActivity starts last.
                UserService.getInstance().save(data);
                setUserApi();
                SolririaApplication application = (SolririaApplication) getApplication();
                application.pushDataInit();
                MobclickAgent.onProfileSignIn(data.getPhone(), "Phone");
                application.startZjSdk(null);
                // NEW_TASK with CLEAR_TASK drops registration and every earlier screen, so back
                // does not return here.
                startActivity(new Intent(this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                ToastUtil.warning(this, work.getMessage());
            }
        }
    }

    /**
     * Fills in the phone and country and, when the timestamp came, signs the request like the
     * login does; without it the request goes unsigned and the server refuses it.
     */
    private <T extends SignedReq> T sign(T req, ResponseWork work) {
        // The trimmed phone goes on every signed request, even when the timestamp call failed.
        req.setPhone(mPhone.getText().toString().trim());
        req.setCountryCode(mCountry.getSelectCountry().getCode());
        if (work.isSuccess()) {
            OpenNowTimestamp data = ((GetNowTimestampResp) work).getData();
            req.setNonce(data.getNonce());
            req.setTimestamp(data.getTimestamp());
            req.setAppId(data.getAppId());
            // The signature is SHA-256 over appId, timestamp, nonce and appSecret, joined as a
            // query string in that fixed order; the secret only feeds the hash and is never set on
            // the request.
            req.setSign(EncryptUtils.getSHA256("appId=" + data.getAppId() + "&timestamp=" + data.getTimestamp()
                    + "&nonce=" + data.getNonce() + "&appSecret=" + data.getAppSecret()));
        }
        return req;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run either shows the next count and reschedules itself, or at zero enables send
            // and resets to 60. For example, a success at second 0 reaches 0 at second 60 and
            // enables the button at second 61.
            if (mTimer > 0) {
                --mTimer;
                mSend.setText(getString(R.string.text_sms_timer, mTimer));
                mHandler.postDelayed(this, 1000);
            } else {
                mSend.setEnabled(true);
                mSend.setText(R.string.text_retry_sms);
                mTimer = 60;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All three fields share this watcher, so any edit to any of them re-evaluates the submit
        // button.
        mSubmit.setEnabled(!TextUtils.isEmpty(mPhone.getText().toString().trim())
                && !TextUtils.isEmpty(mCode.getText().toString().trim())
                && !TextUtils.isEmpty(mPassword.getText().toString().trim()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending countdown step so it does not run on the views after destroy.
        mHandler.removeCallbacks(runnable);
    }
}
