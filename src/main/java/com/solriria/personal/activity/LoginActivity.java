/*
 * Runs the phone-number login screen, where the user picks SMS-code or password mode, enters a
 * phone number plus a code or password, and submits. Sending an SMS code and logging in each take
 * two steps: onClick asks the session for a server timestamp tagged "smsCode" or "login", then
 * onResult signs that timestamp with SHA-256 and sends the matching request. onResult also handles
 * the SMS reply, which starts a 60-second countdown through runnable on mHandler, and the login
 * reply, which saves the user and opens MainActivity. It also sets up the one-tap phone auth
 * helper when an AliPhoneResp arrives. The country chosen in mCountry supplies the country code
 * for every request, and the chosen login mode is stored in SharedUtils so the next launch
 * restores it.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.SolririaApplication;
import com.solriria.personal.R;
import com.solriria.personal.adapter.CountryAdapter;
import com.solriria.personal.dialog.ConfirmDialog;
import com.solriria.personal.dialog.ContactServiceDialog;
import com.solriria.personal.dialog.CountryDialog;
import com.solriria.personal.factory.UserService;
import com.dd.processbutton.iml.ActionProcessButton;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.jaeger.library.StatusBarUtil;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.umeng.analytics.MobclickAgent;
import com.work.api.open.Solriria;
import com.work.api.open.model.AliPhoneResp;
import com.work.api.open.model.AppLoginReq;
import com.work.api.open.model.AppLoginResp;
import com.work.api.open.model.BaseResp;
import com.work.api.open.model.GetNowTimestampResp;
import com.work.api.open.model.GetSmsCodeReq;
import com.work.api.open.model.RegAndLoginReq;
import com.work.api.open.model.User;
import com.work.api.open.model.client.OpenCountry;
import com.work.api.open.model.client.OpenExtend;
import com.work.api.open.model.client.OpenNowTimestamp;
import com.work.util.AppUtils;
import com.work.util.EncryptUtils;
import com.work.util.KeyboardUtils;
import com.work.util.SLog;
import com.work.util.SharedUtils;
import com.work.util.StringUtils;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述　　登录界面
 */
public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the SMS verification code; only read when the SMS mode radio is checked.
     */
    private EditText mSmsCode;
    /**
     * Enabled only while the fields needed by the current mode are non-empty, and disabled with
     * progress 50 while a login request is in flight.
     */
    private ActionProcessButton mSubmit;
    private EditText mPassword;
    /**
     * Phone input; its floating label shows the selected country, rebuilt by updateCountry.
     */
    private MaterialEditText mPhone;
    private RadioButton mPwdLogin;
    private RadioButton mSmsLogin;
    private RadioGroup mLoginGroup;
    private View mSmsLayout;
    /**
     * Agreement overlay that showXy reveals each time the screen is set up.
     */
    private View mXyLayout;
    /**
     * Must be checked before submit goes ahead; ticked automatically when the user confirms the
     * agreement overlay.
     */
    private CheckBox mCheckedXY;
    /**
     * Send-code button whose text doubles as the countdown display while a code is pending.
     */
    private TextView mSend;
    private TextView mForget;
    //短信验证时间
    private int mTimer = 60;
    /**
     * Main-looper handler that schedules the countdown; it is created in onInitValue, and
     * onDestroy relies on that having happened.
     */
    private Handler mHandler;
    /**
     * Holds the selected country, read by updateCountry and by every request's setCountryCode
     * call.
     */
    private CountryDialog mCountry;
    /**
     * Stays null until a successful AliPhoneResp creates it, so every use is guarded by a null
     * check.
     */
    private PhoneNumberAuthHelper mPhoneNumAuth;


    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mLoginGroup = findViewById(R.id.login_group);
        mSmsLogin = findViewById(R.id.sms_type);
        mPwdLogin = findViewById(R.id.pwd_type);
        mPassword = findViewById(R.id.password);
        mSmsLayout = findViewById(R.id.sms_layout);
        mSubmit = findViewById(R.id.submit);
        mSmsCode = findViewById(R.id.sms_code);
        mPhone = findViewById(R.id.phone);
        mSend = findViewById(R.id.send);
        mForget = findViewById(R.id.forget);
        mCheckedXY = findViewById(R.id.checked_xy);
        TextView version = findViewById(R.id.version);
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo(this);
        if (appInfo != null) {
            version.setText(getString(R.string.text_version, appInfo.getVersionName()));
        }
        findViewById(R.id.agreement).setOnClickListener(this);
        findViewById(R.id.conceal).setOnClickListener(this);
        findViewById(R.id.country_change).setOnClickListener(this);
    }

    /**
     * Order matters here: listeners are attached before the phone text and the radio selection are
     * set, so both of those calls fire the handlers below.
     */
    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        // Starts with submit disabled, so nothing can be sent until onTextChanged sees the
        // required fields filled.
        setSubEnable(false);
        mForget.setOnClickListener(this);
        mLoginGroup.setOnCheckedChangeListener(this);
        mSubmit.setOnClickListener(this);
        mSmsCode.addTextChangedListener(this);
        mSend.setOnClickListener(this);
        mPhone.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        findViewById(R.id.contact_service).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);

        mHandler = new Handler(getMainLooper());
        mCountry = new CountryDialog().setItemClickListener(this);
        // Prefills the phone number stored under the "LoginActivity" key; because the text watcher
        // is already attached, this also re-evaluates the submit button.
        mPhone.setText(SharedUtils.getString("LoginActivity"));
        // Checking a radio fires onCheckedChanged, which applies the matching layout; when no
        // preference is stored, the default true opens SMS mode.
        mLoginGroup.check(SharedUtils.getBoolean(LOGIN_TYPE_SMS, true)
                ? R.id.sms_type : R.id.pwd_type);

        //等文本设置完成后再把光标移到末尾
        mPhone.post(() -> mPhone.setSelection(mPhone.getText().toString().length()));

        // The agreement overlay is shown every time the screen is initialised, whether or not the
        // checkbox was ticked before.
        showXy();
    }

    /**
     * SharedUtils key for the last chosen login mode; true means SMS mode.
     */
    private static final String LOGIN_TYPE_SMS = "login_type_sms";

    /**
     * Background and enabled state are always switched together, so the button's colour matches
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

    /**
     * Builds the agreement overlay. Two clickable spans open the user agreement and privacy pages,
     * cancel only hides the overlay and leaves the checkbox unticked, and confirm ticks the
     * checkbox and restores the black status bar.
     */
    private void showXy() {
        mXyLayout = findViewById(R.id.xy_layout);
        mXyLayout.setVisibility(View.VISIBLE);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.transparent), 50);

        final String content = getString(R.string.text_xy_dialog);
        List<String> spans = new ArrayList<>();
        spans.add(getString(R.string.text_agreement));
        spans.add(getString(R.string.text_conceal));
        TextView message = findViewById(R.id.content);
        // The span click handler tells the spans apart by the view tag; any tag other than the
        // agreement text opens the privacy page.
        message.setText(StringUtils.getClickSpan(content, spans, view -> {
            String text = (String) view.getTag();
            if (getString(R.string.text_agreement).equals(text)) {
                WebHighActivity.startWebView(this, getString(R.string.user_agreement));
            } else {
                WebHighActivity.startWebView(this, getString(R.string.user_conceal));
            }
        }, ContextCompat.getColor(this, R.color.color_2da0f0)));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));

        findViewById(R.id.cancel).setOnClickListener(v -> mXyLayout.setVisibility(View.GONE));
        findViewById(R.id.confirm).setOnClickListener(v -> {
            // Confirming calls getSInfo on the session before the checkbox is ticked and the
            // overlay is hidden.
            checkPermission();
            mCheckedXY.setChecked(true);
            mXyLayout.setVisibility(View.GONE);
            setStatusBar();
        });
    }

    private void checkPermission() {
        // Asks the session for getSInfo, with this activity as the callback target.
        Solriria.getSession().getSInfo(this);
    }

    /**
     * Builds the label as the country name, then the formatted country number in parentheses; for
     * example, a country with number 86 gets its name followed by text_country_code formatted with
     * 86.
     */
    private void updateCountry() {
        OpenCountry country = mCountry.getSelectCountry();
        String countryName = country.getName() + "("
                + getString(R.string.text_country_code, country.getNumber()) + ")";
        mPhone.setFloatingLabelText(countryName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label each time the screen returns, so it always matches mCountry's
        // current selection.
        updateCountry();
    }

    @Override
    public void setStatusBar() {
        // Used after the agreement is confirmed to replace the transparent bar that showXy set.
        StatusBarUtil.setColor(this, Color.BLACK);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public int getInsetsStatusColor() {
        return R.color.white;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * One watcher serves all three inputs. In SMS mode the button needs phone and code; otherwise
     * it needs phone and password. For example, in SMS mode with a phone number typed and an empty
     * code, submit stays disabled.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mLoginGroup.getCheckedRadioButtonId() == R.id.sms_type) {
            boolean enabled = !(TextUtils.isEmpty(mSmsCode.getText().toString().trim())
                    || TextUtils.isEmpty(mPhone.getText().toString().trim()));
            setSubEnable(enabled);
            return;
        }
        boolean enabled = !(TextUtils.isEmpty(mPassword.getText().toString().trim())
                || TextUtils.isEmpty(mPhone.getText().toString().trim()));
        setSubEnable(enabled);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // The phone number is read and trimmed once for every case, but only the send branch
        // checks it.
        String phone = mPhone.getText().toString().trim();

        switch (v.getId()) {
            case R.id.send: {
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.error(this, mPhone.getHint().toString());
                    return;
                }
                // The send button is disabled at once so repeated taps cannot start several
                // timestamp requests. It is re-enabled when the countdown ends or the send fails.
                mSend.setEnabled(false);
                mSend.setText(R.string.text_sending);
                //1）获取时间
                Solriria.getSession().getNowTimestamp(this, "smsCode");
                break;
            }
            case R.id.forget: {
                startActivity(new Intent(this, ForgetActivity.class));
                break;
            }
            case R.id.submit: {
                KeyboardUtils.hideSoftInput(this);
                // Submit is refused with a toast until the agreement checkbox is ticked.
                if (!mCheckedXY.isChecked()) {
                    ToastUtil.info(this, R.string.toast_bottom_xy);
                    return;
                }
                //1）获取时间
                Solriria.getSession().getNowTimestamp(this, "login");
                // Shows partial progress and blocks re-submits; the AppLoginResp branch resets
                // both.
                mSubmit.setEnabled(false);
                mSubmit.setProgress(50);
                break;
            }
            case R.id.register: {
                startActivityForResult(new Intent(this, RegisterActivity.class), 0);
                break;
            }
            case R.id.country_change: {
                mCountry.show(getSupportFragmentManager(), "country");
                break;
            }
            case R.id.agreement: {
                WebHighActivity.startWebView(this, getString(R.string.user_agreement));
                break;
            }
            case R.id.conceal: {
                WebHighActivity.startWebView(this, getString(R.string.user_conceal));
                break;
            }
            case R.id.contact_service:
                ContactServiceDialog.open(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(RequestWork request, ResponseWork work) throws Exception {
        super.onResult(request, work);
        if (work instanceof GetNowTimestampResp) {
            String nonce = null;
            String timestamp = null;
            String appId = null;
            String appSign = null;
            if (work.isSuccess()) {
                //2）签名
                OpenNowTimestamp data = ((GetNowTimestampResp) work).getData();
                nonce = data.getNonce();
                timestamp = data.getTimestamp();
                appId = data.getAppId();
                // The signature is the SHA-256 of appId, timestamp, nonce and appSecret joined
                // like a query string in that order, for example
                // "appId=A&timestamp=T&nonce=N&appSecret=S". Only the hash goes into the request,
                // not the secret.
                appSign = EncryptUtils.getSHA256("appId=" + data.getAppId() + "&timestamp=" + data.getTimestamp()
                        + "&nonce=" + data.getNonce() + "&appSecret=" + data.getAppSecret());
            }
            String type = (String) work.getPositionParams(0);
            if ("smsCode".equals(type)) {
                GetSmsCodeReq req = new GetSmsCodeReq();
                req.setNonce(nonce);
                req.setTimestamp(timestamp);
                req.setAppId(appId);
                req.setSign(appSign);
                req.setPhone(mPhone.getText().toString());
                req.setSmsType(2);
                req.setCountryCode(mCountry.getSelectCountry().getCode());
                Solriria.getSession().getSmsCode(req, this);
            } else if ("login".equals(type)) {
                AppLoginReq req = new AppLoginReq();
                // The mode is read when the reply arrives, and only the code or only the password
                // is set on the request.
                if (mLoginGroup.getCheckedRadioButtonId() == R.id.sms_type) {
                    req.setCode(mSmsCode.getText().toString().trim());
                } else {
                    req.setPassword(mPassword.getText().toString().trim());
                }
                req.setNonce(nonce);
                req.setTimestamp(timestamp);
                req.setAppId(appId);
                req.setSign(appSign);
                req.setPhone(mPhone.getText().toString());
                req.setCountryCode(mCountry.getSelectCountry().getCode());
                Solriria.getSession().appLogin(req, this);
            }
        } else if (request instanceof GetSmsCodeReq) {
            if (work.isSuccess()) {
                mSend.setText(R.string.text_send_success);
                // The countdown's first tick runs one second after a successful send.
                mHandler.postDelayed(runnable, 1000);
                mSmsCode.requestFocus();
            } else {
                // For code 106 the send button is restored at once and the register screen opens
                // instead of the retry flow.
                if (((BaseResp) work).getCode() == 106) {
                    ToastUtil.info(this, work.getMessage());
                    mSend.setEnabled(true);
                    mSend.setText(R.string.text_get_sms_code);
                    startActivityForResult(new Intent(this, RegisterActivity.class), 0);
                    return;
                }
                mSend.setText(R.string.text_send_fail);
                // The failure text shows for one second before the button switches to the retry
                // label.
                mSend.postDelayed(() -> {
                    mSend.setEnabled(true);
                    mSend.setText(R.string.text_retry_sms);
                }, 1000);
                ToastUtil.warning(this, work.getMessage());
            }
        } else if (work instanceof AppLoginResp) {
            // Submit is reset on any login reply, whether it succeeded or failed.
            mSubmit.setProgress(0);
            mSubmit.setEnabled(true);
            if (work.isSuccess()) {
                User data = ((AppLoginResp) work).getData();
                // When needChangePasswd is 1 or 2, the user is not saved. A dialog offers
                // ChangePwdActivity and passes along the returned token.
                if (data.getNeedChangePasswd() == 1 || data.getNeedChangePasswd() == 2) {
                    //密码为简单密码，请修改密码
                    new ConfirmDialog().setContent(R.string.text_password_need_change_pwd)
                            .setOnConfirmListener(v -> startActivity(new Intent(this,
                                    ChangePwdActivity.class).putExtra("token", data.getToken())))
                            .show(getSupportFragmentManager(), "change_pwd");
                    return;
                }
                //保存用户信息
                UserService.getInstance().save(data);
                setUserApi();

                SolririaApplication application = (SolririaApplication) getApplication();
                application.pushDataInit();
                //友盟统计登录账号
                MobclickAgent.onProfileSignIn(data.getPhone(), "Phone");
                application.startZjSdk(null);
                // The clear-task flags make MainActivity the new task root, so pressing back
                // cannot return to this login screen.
                startActivity(new Intent(this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                AppLoginResp resp = (AppLoginResp) work;
                OpenExtend extend = resp.getExtend();
                // For code 107 with extend data, the password field shows how many attempts remain
                // out of 10; for example, 3 failed logins shows 7.
                if (extend != null && resp.getCode() == 107) {
                    mPassword.setError(getString(R.string.text_password_error,
                            (10 - extend.getFailedLoginTimes())));
                }
                ToastUtil.warning(this, work.getMessage());
                // If the one-tap auth page is open, its loading indicator is hidden so the user
                // can act again.
                if (mPhoneNumAuth != null) {
                    mPhoneNumAuth.hideLoginLoading();
                }
            }
        } else if (work instanceof AliPhoneResp) {
            //闪验登录
            if (work.isSuccess() && !isFinishing()) {
                // The listener reacts to two token codes. With "600000" it sends regAndLogin with
                // the token, and with "600024" it requests a login token with 80000. Any other
                // code, and any failure, is only logged.
                mPhoneNumAuth = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
                    @Override
                    public void onTokenSuccess(String s) {
                        TokenRet ret = TokenRet.fromJson(s);
                        if ("600000".equals(ret.getCode())) {
                            String token = ret.getToken();
                            RegAndLoginReq req = new RegAndLoginReq();
                            req.setAccessToken(token);
                            Solriria.getSession().regAndLogin(req, LoginActivity.this);
                        } else if ("600024".equalsIgnoreCase(ret.getCode())) {
                            mPhoneNumAuth.getLoginToken(LoginActivity.this, 80000);
                        }
                    }

                    @Override
                    public void onTokenFailed(String s) {
                        SLog.e("onTokenFailed>" + s);
                    }
                });
                // The UI config, the SDK info taken from the response and the environment check
                // are applied in that order. The check's result then arrives at the listener
                // above.
                mPhoneNumAuth.setAuthUIConfig(new AuthUIConfig.Builder()
                        .setLogoHidden(false)
                        .setStatusBarHidden(true)
                        .setLogoImgDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_launcher))
                        .setLogoScaleType(ImageView.ScaleType.FIT_XY)
                        .create());
                mPhoneNumAuth.getReporter().setLoggerEnable(true);
                mPhoneNumAuth.setAuthSDKInfo(((AliPhoneResp) work).getData());
                mPhoneNumAuth.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
            }
        }
    }

    /**
     * Counts down once a second. For example, mTimer goes 60, 59 and so on to 0 over 60 ticks and
     * shows each value; the next tick re-enables the button, shows the retry text and resets
     * mTimer to 60 for the next send.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mTimer > 0) {
                --mTimer;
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
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter instanceof CountryAdapter) {
            OpenCountry country = ((CountryAdapter) adapter).getItem(position);
            if (country != null) {
                mCountry.dismiss();
                mCountry.setSelectCountry(country);
                updateCountry();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.sms_type) {
            mSmsLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            mPwdLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mPassword.setVisibility(View.GONE);
            mSmsLayout.setVisibility(View.VISIBLE);
            mForget.setVisibility(View.GONE);
            SharedUtils.putData(LOGIN_TYPE_SMS, true);
        } else {
            mPwdLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            mSmsLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mPassword.setVisibility(View.VISIBLE);
            mSmsLayout.setVisibility(View.GONE);
            mForget.setVisibility(View.VISIBLE);
            SharedUtils.putData(LOGIN_TYPE_SMS, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending countdown ticks stops runnable from updating views after the activity
        // is gone.
        mHandler.removeCallbacks(runnable);
        try {
            if (mPhoneNumAuth != null) {
                // The auth page is closed only if the helper was created, and any exception from
                // that call is swallowed.
                mPhoneNumAuth.quitLoginPage();
            }
        } catch (Exception ignored) {
        }
    }

}
