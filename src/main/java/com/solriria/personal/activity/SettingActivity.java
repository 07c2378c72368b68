/*
 * Builds the settings screen as a fixed list of menu rows in a recycler view, with a logout
 * footer, and routes each row tap to its action by the row's title string resource. onInitValue
 * creates every row with a title, an Intent and sometimes a display value read from notification
 * state, battery optimization state or stored preferences. onItemClick repeats those checks when a
 * row is tapped, and the two ad picker rows write their choice back to SharedUtils and refresh
 * only that row. dividerSize reads the same rows to draw a thick gap under any row flagged as a
 * division.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.adapter.UserAdapter;
import com.solriria.personal.dialog.ConfirmDialog;
import com.solriria.personal.dialog.ContactServiceDialog;
import com.solriria.personal.dialog.LogoutDialog;
import com.solriria.personal.dialog.UpdateAppDialog;
import com.solriria.personal.factory.ShareWxFactory;
import com.solriria.personal.model.MenuParam;
import com.pull.refresh.divider.FlexibleDividerDecoration;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;
import com.work.api.open.Solriria;
import com.work.util.AppUtils;
import com.work.util.SharedUtils;
import com.work.util.SizeUtils;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own item click listener, divider size provider and click listener for the logout
 * footer, so all callbacks share mAdapter.
 */
public class SettingActivity extends BaseActivity implements
        BaseQuickAdapter.OnItemClickListener, FlexibleDividerDecoration.SizeProvider, View.OnClickListener {
    private UserAdapter mAdapter;

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        setTitleName(R.string.label_setting);
        getPullToRefreshBase().setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));

        // Rows are added in display order, so a row's list index is the adapter position that
        // onItemClick and dividerSize receive.
        List<MenuParam> menuParams = new ArrayList<>();
        Intent intent = new Intent(this, ChangePwdActivity.class);
        menuParams.add(new MenuParam(R.string.label_change_pwd, intent));
        // Rows with no screen to open still get an empty Intent, because onItemClick only takes
        // the title-based dispatch branch when getIntent() is non-null.
        intent = new Intent();
        // setDivision(true) makes dividerSize return 10dp instead of 1dp for this row, which
        // visually starts a new group after it.
        menuParams.add(new MenuParam(R.string.label_list_ip, intent).setDivision(true));
        intent = new Intent();
        menuParams.add(new MenuParam(R.string.text_contact_service, intent));
        intent = new Intent();
        menuParams.add(new MenuParam(R.string.label_share_friends, intent));
        intent = new Intent(this, FeedbackActivity.class);
        menuParams.add(new MenuParam(R.string.label_feedback, intent));
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo(this);
        // The version row is only added when app info can be read, so the positions of later rows
        // shift by one when it is absent.
        if (appInfo != null) {
            intent = new Intent();
            String label = getString(R.string.text_version_v, appInfo.getVersionName());
            menuParams.add(new MenuParam(R.string.label_current_version, intent, label).setDivision(true));
        }
        String label = getString(R.string.label_message_notification_open);
        // Push label rules: notifications off shows "close". Otherwise, while battery
        // optimization still applies to the app, it shows the battery variant. Otherwise "open".
        // onItemClick repeats the same checks.
        if (JPushInterface.isNotificationEnabled(this) == 0) {
            label = getString(R.string.label_message_notification_close);
        } else if(!AppUtils.isIgnoringBatteryOptimizations(this)) {
            label = getString(R.string.label_message_notification_open_battery);
        }
        intent = new Intent();
        menuParams.add(new MenuParam(R.string.label_push, intent, label).setDivision(true));
        String programmatic  = getString(R.string.label_close);
        // A stored value of 2, or no stored value since 2 is the default, shows "open"; any other
        // value shows "close".
        int    zjProgrammatic = SharedUtils.getInt("ZjProgrammatic", 2);
        if (zjProgrammatic == 2) {
            programmatic = getString(R.string.label_open);
        }
        label = getString(R.string.label_close);
        // The ad switch defaults to true, so a fresh install shows "open".
        if(SharedUtils.getBoolean("zjAdOpen", true)) {
            label = getString(R.string.label_open);
        }
        intent = new Intent();
        menuParams.add(new MenuParam(R.string.label_ad_sdk_open_close, intent, label));
        intent = new Intent();
        menuParams.add(new MenuParam(R.string.label_ad_sdk_programmatic, intent, programmatic).setDivision(true));
        // The log-off row opens FeedbackActivity with the "FeedbackActivity" flag set, unlike the
        // plain feedback row above, which sends no extra.
        intent = new Intent(this, FeedbackActivity.class)
                .putExtra("FeedbackActivity", true);
        menuParams.add(new MenuParam(R.string.label_log_off, intent).setDivision(true));
        mAdapter = new UserAdapter(menuParams);
        // The footer holds the logout button; onClick handles it instead of onItemClick, because
        // footer views are not menu items.
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_user_logout, null);
        footerView.findViewById(R.id.logout).setOnClickListener(this);
        mAdapter.addFooterView(footerView);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setAdapter(mAdapter);
        // sizeProvider(this) lets dividerSize pick a per-row height, while the color is shared by
        // all dividers.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .sizeProvider(this)
                .colorResId(R.color.background_color)
                .build());
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public View onCustomContentView() {
        return createRefreshRecyclerView();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item means the position holds no menu row, and the tap is ignored.
        MenuParam menuParam = mAdapter.getItem(position);
        if (menuParam != null) {
            // The activity log call is best effort; any exception is swallowed so that the tap's
            // real action still runs.
            try {
                Solriria.getSession().activityLog("设置",
                        getString(menuParam.getTitle()));
            } catch (Exception ignore) {}
            if (menuParam.getIntent() != null) {
                // Branches compare the title resource id, so each title resource may be used by
                // only one row for this dispatch to stay unambiguous.
                if (menuParam.getTitle() == R.string.label_list_ip) {
                    WebHighActivity.startWebView(this, "https://h5.app.example/#/module/ip/ip");
                } else if (menuParam.getTitle() == R.string.label_share_friends) {
                    ToastUtil.info(this, R.string.toast_to_wx_login);
                    // A toast is shown before the share call starts.
                    ShareWxFactory.getInstance(this).shareWxWeb(getResources().getString(R.string.share_wx_page), getResources().getString(R.string.share_wx_desc), R.mipmap.ic_launcher);
                } else if(menuParam.getTitle() == R.string.label_current_version) {
                    UpdateAppDialog.latestAppVersion(this, true);
                } else if (menuParam.getTitle() == R.string.text_contact_service) {
                    ContactServiceDialog.open(this);
                } else if (menuParam.getTitle() == R.string.label_push) {
                    // The same three-way check as the label: notifications off opens the app's
                    // notification settings, battery optimization still active asks for
                    // confirmation, otherwise it only confirms with a toast.
                    if (JPushInterface.isNotificationEnabled(this) == 0) {
                        AppUtils.openAppNotificationSetting(this);
                    } else if (!AppUtils.isIgnoringBatteryOptimizations(this)) {
                         new ConfirmDialog().setCanceledOnTouchOutside(false)
                                 .setContent(R.string.text_ignoring_battery_open).setOnConfirmListener(confirmView -> {
                                // The long toast appears only when goToBatteryOptimizationSettings
                                // reports true.
                                if (AppUtils.goToBatteryOptimizationSettings(this)) {
                                   ToastUtil.info(this, R.string.text_ignoring_battery_setting, Toast.LENGTH_LONG);
                                }
                         }).show(getSupportFragmentManager(), "open_app_battery");
                     } else {
                         ToastUtil.success(this, R.string.label_message_notification_open);
                     }
                } else if (menuParam.getTitle() == R.string.label_ad_sdk_programmatic) {
                    String[] args = new String[]{getString(R.string.label_close), getString(R.string.label_open)};
                    showPickerPopup(args, (pickerView, selectedView, i, l) -> {
                        // The picker index is stored plus one, so "close" (index 0) saves 1 and
                        // "open" (index 1) saves 2, which matches the check at startup where 2
                        // means open.
                        SharedUtils.putData("ZjProgrammatic", i + 1);
                        // Only the row's value and that single adapter item are refreshed; the
                        // list is not rebuilt.
                        menuParam.setValue(args[i]);
                        mAdapter.notifyItemChanged(position);
                    });
                } else if (menuParam.getTitle() == R.string.label_ad_sdk_open_close) {
                    String[] args = new String[]{getString(R.string.label_close), getString(R.string.label_open)};
                    showPickerPopup(args, (pickerView, selectedView, i, l) -> {
                        // Index 1 is "open", so choosing it stores true and choosing "close"
                        // stores false.
                        SharedUtils.putData("zjAdOpen", i == 1);
                        menuParam.setValue(args[i]);
                        mAdapter.notifyItemChanged(position);
                    });
                } else {
                    // Change password, feedback and log-off rows, and any row whose title matches
                    // none of the branches above, start their Intent directly.
                    startActivity(menuParam.getIntent());
                }
            } else {
                // Reached only for rows built without an Intent; a row fragment that is not a
                // DialogFragment is ignored.
                Fragment fragment = menuParam.getFragment();
                if (fragment != null && fragment instanceof DialogFragment) {
                    ((DialogFragment)fragment).show(getSupportFragmentManager(), "share_app");
                }
            }
        }
    }

    @Override
    public boolean isPullUpLoad() {
        return false;
    }

    @Override
    public boolean isPullDownLoad() {
        return false;
    }

    @Override
    public int dividerSize(int position, RecyclerView recyclerView) {
        // A null adapter or no item at the position falls through to the 1dp default. For example,
        // the change-password row is 1dp thick, while the IP list row below it is 10dp.
        UserAdapter adapter = (UserAdapter) recyclerView.getAdapter();
        MenuParam menuParam = null;
        if (adapter != null) {
             menuParam = adapter.getItem(position);
        }
        if (menuParam != null && menuParam.isDivision()) {
            return SizeUtils.dp2px(this, 10);
        }
        return SizeUtils.dp2px(this, 1);
    }

    private LogoutDialog mLogout;
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.logout) {
            // The logout dialog is created once and reused on later taps.
            if (mLogout == null) {
                mLogout = new LogoutDialog();
                mLogout.setActivity(this);
            }
            mLogout.show(getSupportFragmentManager(), "logout_app");
        }
    }
}
