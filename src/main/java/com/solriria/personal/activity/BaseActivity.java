/*
 * Shared base for the app's screens. On start it writes the stored user's token and the app
 * version into the API client's shared UserApi parameters, and it reports resume and pause to
 * Umeng analytics. isLogin checks the stored token and can react with a dialog or by opening
 * LoginActivity. onResult treats a response code of -1 as a lost session: it signs the user out
 * and restarts at the login screen.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.solriria.personal.R;
import com.solriria.personal.factory.UserService;
import com.solriria.personal.model.UserApi;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.umeng.analytics.MobclickAgent;
import com.work.api.open.ApiClient;
import com.work.api.open.model.BaseResp;
import com.work.api.open.model.User;
import com.work.util.AppUtils;
import com.work.util.ToastUtil;
import com.workstation.android.FragmentManagerActivity;
import com.workstation.fragment.ManagerFragment;
import com.workstation.model.DialogModel;

public abstract class BaseActivity extends FragmentManagerActivity {

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        setBackgroundColorResId(R.color.background_color);
    }

    @Override
    public void onInitValue() throws Exception {
        // Runs before super, so requests a subclass sends after calling super.onInitValue already
        // carry the current token and version.
        setUserApi();
        super.onInitValue();
    }

    protected void setUserApi() {
        // Writes into the client's shared parameter object. Clearing the token when nobody is
        // logged in stops a previous user's token from staying there.
        UserApi userApi = (UserApi) ApiClient.getApiConfig().getParamObj();
        if (this.isLogin()) {
            userApi.setToken(this.getCurrentUser().getToken());
        } else {
            userApi.setToken(null);
        }
        // The version is filled only while either field is still unset. If the app info can't be
        // read, both stay unset and the next screen tries again.
        if (userApi.getVersionCode() == 0 || TextUtils.isEmpty(userApi.getVersion())) {
            AppUtils.AppInfo appInfo = AppUtils.getAppInfo(this);
            if (appInfo != null) {
                userApi.setVersion(getString(R.string.text_store_m_channel, appInfo.getVersionName()));
                userApi.setVersionCode(appInfo.getVersionCode());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public boolean isLogin() {
        return isLogin(LoginTips.normal);
    }

    public boolean isLogin(LoginTips tips) {
        // Logged in means only that the stored user has a non-empty token. The tips mode picks the
        // side effect, and normal has none.
        if (TextUtils.isEmpty(getCurrentUser().getToken())) { // 未登录
            if (tips == LoginTips.dialog) { // 弹窗提醒
                loginDialogTips();
            } else if (tips == LoginTips.launch) { // 跳转登录界面
                launchLoginForResultActivity();
            }
            return false;
        }
        return true;
    }

    /**
     * 跳转登录界面
     */
    public void launchLoginForResultActivity() {
        Intent login = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so pressing back from login
        // can't return to a screen that needed a session.
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 获取用户对象
     */
    public User getCurrentUser() {
        return UserService.getInstance().getUser();
    }

    /**
     * 弹窗提醒
     */
    public void loginDialogTips() {
        DialogModel dialogModel = new DialogModel();
        dialogModel.setContent(getResources().getString(R.string.tips_please_login));
        // Returns early when the current dialog already shows this text, so repeated checks don't
        // stack login prompts.
        if (dialogModel.getContent().equals(getDialogContent())) {
            return;
        }
        // The first button only closes the dialog. The second closes it and opens login.
        showDialog(dialogModel, getResources().getString(R.string.label_know), getResources().getString(R.string.label_reset_login)).setOnClickDialog(this::dismissDialog, () -> {
            dismissDialog();
            launchLoginForResultActivity();
        });
    }

    @Override
    public void onResult(RequestWork reqObj, ResponseWork resObj) throws Exception {
        super.onResult(reqObj, resObj);
        BaseResp resp = (BaseResp) resObj;
        // Code -1 is handled as an expired session: warn, clear the user, then go to login. This
        // is skipped while the activity is finishing.
        if (resp.getCode() == -1 && !isFinishing()) {
            ToastUtil.warning(BaseActivity.this, resp.getMessage());
            quitUser();
            launchLoginForResultActivity();
        }
    }

    public void quitUser() {
        // Sign-out clears the push alias, the stored user and the analytics profile, in that
        // order.
        JPushInterface.deleteAlias(this, -1);
        UserService.getInstance().remove();
        MobclickAgent.onProfileSignOff();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected ManagerFragment getRootFragment() {
        return null;
    }

    /**
     * 未登录时的提示方式
     */
    public enum LoginTips {
        dialog, // 弹窗提醒
        launch, // 立即登录
        normal // 正常状态
    }
}
