/*
 * Runs the password reset screen, where the user picks a country, enters a phone number, asks for
 * an SMS code, then sends the code with a new password typed twice. onTextChanged enables the
 * submit button only while all four fields hold non-blank text, and onClick dispatches the send,
 * submit and country-picker taps. onResult handles the two server replies; after a code is sent,
 * runnable ticks once a second through mHandler to count down before the send button works again.
 * The country chosen in mCountry sets the phone field's label and the country code in both
 * requests, and onDestroy cancels any pending countdown tick.
 */
package com.solriria.personal.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.adapter.CountryAdapter;
import com.solriria.personal.dialog.CountryDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.work.api.open.Solriria;
import com.work.api.open.model.ForgetPasswordReq;
import com.work.api.open.model.GetSmsCodeReq;
import com.work.api.open.model.GetSmsCodeResp;
import com.work.api.open.model.client.OpenCountry;
import com.work.util.KeyboardUtils;
import com.work.util.ToastUtil;

import java.util.Objects;

public class ForgetActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        BaseQuickAdapter.OnItemClickListener {

    private Handler mHandler;

    /**
     * Seconds left in the resend countdown; runnable lowers it by one per tick and sets it back to
     * 60 at zero, so the next countdown starts full.
     */
    private int mTimer = 60;
    private ActionProcessButton mSubmit;
    private EditText mSmsCode;
    private MaterialEditText mPhone;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private TextView mSend;

    /**
     * Keeps the selected country, which feeds the phone label and the country code sent with each
     * request.
     */
    private CountryDialog mCountry;

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mSubmit = findViewById(R.id.submit);
        mSmsCode = findViewById(R.id.sms_code);
        mPhone = findViewById(R.id.phone);
        mSend = findViewById(R.id.send);
        mPassword = findViewById(R.id.password);
        mConfirmPassword = findViewById(R.id.confirm_password);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();

        setTitleName(R.string.label_forget);
        // Starts disabled because every field is empty; onTextChanged enables it once all four
        // fields have text.
        setSubEnable(false);

        findViewById(R.id.country_change).setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mSmsCode.addTextChangedListener(this);
        mSend.setOnClickListener(this);
        mPhone.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        mConfirmPassword.addTextChangedListener(this);

        // Bound to the main looper so the posted countdown ticks can update mSend's text.
        mHandler = new Handler(getMainLooper());

        mCountry = new CountryDialog()
                .setItemClickListener(this);


        // Runs right after the dialog is created, so the label shows the dialog's default
        // selection before the user picks anything.
        updateCountry();
    }

    /**
     * Changes the background drawable and the enabled state together so the button's look matches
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

    private void updateCountry() {
        OpenCountry openCountry = mCountry.getSelectCountry();
        String hint = openCountry.getName() + "(" + getString(R.string.text_country_code, openCountry.getNumber()) + ")";
        mPhone.setFloatingLabelText(hint);
    }

    @Override
    public void onClick(View v) {
        // Read once per tap whichever view was tapped, because both the submit and send branches
        // use it.
        String phone = Objects.requireNonNull(mPhone.getText()).toString().trim();
        switch (v.getId()) {
            case R.id.submit:
                KeyboardUtils.hideSoftInput(this);
                String password = mPassword.getText().toString().trim();
                // Both values are trimmed before comparing, and a mismatch returns before any
                // request is built, leaving the button as it was.
                if (!password.equals(mConfirmPassword.getText().toString().trim())) {
                    ToastUtil.error(this, R.string.toast_no_password);
                    return;
                }
                String code = mSmsCode.getText().toString().trim();

                ForgetPasswordReq forgetReq = new ForgetPasswordReq();
                forgetReq.setCode(code);
                forgetReq.setPassword(password);
                forgetReq.setCountryCode(mCountry.getSelectCountry().getCode());
                forgetReq.setPhone(phone);

                // Disabled with half progress while the request is in flight so it cannot be sent
                // twice; onResult enables it again and resets progress to 0.
                mSubmit.setEnabled(false);
                mSubmit.setProgress(50);

                Solriria.getSession().forgetPassword(forgetReq, this);

                break;
            case R.id.send:
                // With an empty phone, the field's hint becomes the error text and mSend stays
                // enabled.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.error(this, mPhone.getHint().toString());
                    return;
                }

                // Stays disabled until the reply comes back; on success the countdown re-enables
                // it, and on failure a delayed callback does.
                mSend.setEnabled(false);
                mSend.setText(R.string.text_sending);

                GetSmsCodeReq req = new GetSmsCodeReq();
                req.setPhone(phone);
                // 忘记密码
                req.setSmsType(9);
                req.setCountryCode(mCountry.getSelectCountry().getCode());
                Solriria.getSession().getSmsCode(req, this);

                break;
            case R.id.country_change:
                mCountry.show(getSupportFragmentManager(), "country");
                break;
        }
    }

    @Override
    public void onResult(RequestWork requestWork, ResponseWork responseWork) throws Exception {
        super.onResult(requestWork, responseWork);

        // The SMS reply is picked out by its response type, but the reset reply is picked out by
        // its request type.
        if (responseWork instanceof GetSmsCodeResp) {
            if (responseWork.isSuccess()) {
                mSend.setText(R.string.text_send_success);

                // The first tick comes one second after success, and runnable then posts itself
                // again.
                mHandler.postDelayed(runnable, 1000);
                mSmsCode.requestFocus();
            } else {
                mSend.setText(R.string.text_send_fail);
                // Posted on the view itself rather than on mHandler, so onDestroy's
                // removeCallbacks does not cover it.
                mSend.postDelayed(() -> {
                    mSend.setEnabled(true);
                    mSend.setText(R.string.text_retry_sms);
                }, 1000);
                ToastUtil.warning(this, responseWork.getMessage());
            }
        } else if (requestWork instanceof ForgetPasswordReq) {

            // The button is restored before checking the result, so the user can submit again
            // after a failure.
            mSubmit.setEnabled(true);
            mSubmit.setProgress(0);

            if (responseWork.isSuccess()) {
                finish();
                ToastUtil.success(this, responseWork.getMessage());
            } else {
                ToastUtil.warning(this, responseWork.getMessage());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit to any of the four fields checks all four again, and trimming means text made
        // only of spaces counts as empty.
        setSubEnable(!TextUtils.isEmpty(mPassword.getText().toString().trim())
                && !TextUtils.isEmpty(mConfirmPassword.getText().toString().trim())
                && !TextUtils.isEmpty(mPhone.getText().toString().trim())
                && !TextUtils.isEmpty(mSmsCode.getText().toString().trim()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only clicks coming from a CountryAdapter list are handled; taps on any other adapter are
        // ignored.
        if (adapter instanceof CountryAdapter) {
            OpenCountry openCountry = ((CountryAdapter) adapter).getItem(position);
            if (openCountry != null) {
                // Closes the dialog, stores the new selection, then rebuilds the phone label from
                // it.
                mCountry.dismiss();
                mCountry.setSelectCountry(openCountry);
                updateCountry();
            }
        }
    }

    /**
     * With mTimer at 60, the first tick shows 59 and the sixtieth shows 0. The sixty-first tick,
     * about 61 seconds after success, enables mSend again and resets the count.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mTimer > 0) {
                mTimer--;
                mSend.setText(getString(R.string.text_sms_timer, mTimer));
                mHandler.postDelayed(this, 1000);
            } else {
                mHandler.removeCallbacks(this);
                mSend.setEnabled(true);
                mSend.setText(R.string.text_retry_sms);
                mTimer = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any queued countdown tick so it cannot update mSend after the activity is
        // destroyed.
        mHandler.removeCallbacks(runnable);
    }
}
