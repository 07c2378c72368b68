/*
 * Hosts the five main tabs: a bottom navigation bar drives a ViewPager whose pages come from the
 * mFragments list, and each tab index maps directly to the fragment at that index. onTabSelected
 * switches the page, starts or stops the map fragment's vehicle requests and logs the menu choice.
 * Each resume asks the server for a message count, and onResult shows or hides the badge dot on
 * the last tab and passes that state to the user fragment. The application's home flag is set in
 * onInitValue and cleared in onDestroy, and launcherNeedMainActivity reads it. onStart may show a
 * notification prompt or a battery-optimisation prompt.
 */
package com.solriria.personal.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.ShapeBadgeItem;
import com.solriria.personal.SolririaApplication;
import com.solriria.personal.NoticeService;
import com.solriria.personal.R;
import com.solriria.personal.adapter.TabPagerAdapter;
import com.solriria.personal.dialog.ConfirmDialog;
import com.solriria.personal.dialog.UpdateAppDialog;
import com.solriria.personal.factory.AMapManager;
import com.solriria.personal.factory.UserService;
import com.solriria.personal.fragment.BaseFragment;
import com.solriria.personal.fragment.HelperFragment;
import com.solriria.personal.fragment.MapManagerFragment;
import com.solriria.personal.fragment.TravelFragment;
import com.solriria.personal.fragment.UserFragment;
import com.solriria.personal.fragment.VehicleFragment;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.CountMsgResp;
import com.work.util.AppUtils;
import com.work.util.SharedUtils;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener {

    /**
     * Items are added in the same order as mFragments, so a tab position is also a fragment index;
     * reordering one list without the other sends taps to the wrong page.
     */
    private BottomNavigationBar mNavigationBar;
    private List<BaseFragment> mFragments;
    private ViewPager mPager;
    private TabPagerAdapter mAdapter;
    /**
     * Starts at 0, so the first back press on the map tab always arms the timer instead of
     * exiting.
     */
    private long mExitTime; // 程序退出点击时间
    /**
     * The dot on the last tab; its hidden state is read elsewhere as "there are no unread
     * messages".
     */
    private ShapeBadgeItem mMessage;

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mNavigationBar = findViewById(R.id.bottom_navigation_bar);
        mNavigationBar.addItem(new BottomNavigationItem(R.mipmap.icon_control, R.string.tab_location)
        ).setActiveColor(R.color.color_2da0f0);
        mNavigationBar.addItem(new BottomNavigationItem(R.mipmap.icon_driver, R.string.tab_vehicle)
        ).setActiveColor(R.color.color_2da0f0);

        // Created hidden as an 8x8 dp oval and attached only to the last item; onResult shows it
        // once the message count comes back.
        mMessage = new ShapeBadgeItem();
        mMessage.setShape(ShapeBadgeItem.SHAPE_OVAL);
        mMessage.setSizeInDp(this, 8, 8);
        mMessage.hide();
        mNavigationBar.addItem(new BottomNavigationItem(R.mipmap.tab_discover_s, R.string.tab_discover)
        ).setActiveColor(R.color.color_2da0f0);
        mNavigationBar.addItem(new BottomNavigationItem(R.mipmap.icon_helper, R.string.tab_helper)
        ).setActiveColor(R.color.color_2da0f0);
        mNavigationBar.addItem(new BottomNavigationItem(R.mipmap.icon_me, R.string.tab_user)
                .setBadgeItem(mMessage)
        ).setActiveColor(R.color.color_2da0f0);
        // initialise builds the tabs from the items added above, so any new item has to be added
        // before this call.
        mNavigationBar.initialise();
        mNavigationBar.setTabSelectedListener(this);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        // 高版本请求通知栏权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String notification = "android.permission.POST_NOTIFICATIONS";
            // The flag is set to false before the request, so the system dialog is asked for at
            // most once, whether or not the user grants it.
            if (SharedUtils.getBoolean("location_permission_yt", true)) {
                if (!hasPermission(new String[]{notification})) {
                    SharedUtils.putData("location_permission_yt", false);
                    onPermissionChecker(new String[]{notification}, null);
                }
            }
        }
        // The home flag tells launcherNeedMainActivity that this screen is already running;
        // onDestroy resets it.
        SolririaApplication application = (SolririaApplication) getApplication();
        if (application != null) {
            application.setAppHome(true);
        }
        // The phone number is stored under the "LoginActivity" key, and the map key is set up only
        // for a logged-in user.
        if (isLogin()) {
            SharedUtils.putData("LoginActivity", getCurrentUser().getPhone());
            AMapManager.initKey(this);
        }

        mFragments = new ArrayList<>();
        mFragments.add(new MapManagerFragment());
        mFragments.add(new VehicleFragment());
        mFragments.add(new TravelFragment());
        mFragments.add(new HelperFragment());
        mFragments.add(new UserFragment());
        mPager = findViewById(R.id.pager);
        // A limit equal to the page count (5) keeps every page alive, so the fragment objects in
        // mFragments stay the ones the pager shows.
        mPager.setOffscreenPageLimit(mFragments.size());
        mAdapter = new TabPagerAdapter(getSupportFragmentManager(), mFragments);
        mAdapter.setActivity(this);
        mPager.setAdapter(mAdapter);

        // 获取最新版本
        UpdateAppDialog.latestAppVersion(this, false);

        // The notice-service check runs after the pager is set up, because its dialogs are shown
        // through this activity's fragment manager.
        openNoticeService(this);
    }

    /**
     * 打开通知服务
     *
     * @param context 上下文
     */
    public static void openNoticeService(BaseActivity context) {
        // This does nothing unless "notice_open" was stored as true and the API level is at least
        // 22. An empty listener setting (no app has access) also leads to the prompt.
        boolean enableNotice = SharedUtils.getBoolean("notice_open", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && enableNotice) {
            // The setting is a list of flattened component names, so a substring match on this
            // app's service name tells whether it has listener access.
            String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // Normalised to an empty string so the delayed contains check never receives null.
            String flat = TextUtils.isEmpty(listeners) ? "" : listeners;
            {
                String formatComponentName = new ComponentName(context, NoticeService.class).flattenToString();
                try {
                    Context applicationContext = context.getApplicationContext();
                    // Runs 1000 ms later on the main thread; either the access prompt is shown and
                    // the task stops there, or the service is toggled and the volume is checked.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (!flat.contains(formatComponentName)) {
                            new ConfirmDialog().setContent(R.string.text_open_notice_service
                                    ).setOnConfirmListener(view -> {
                                        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                    })
                                    .show(context.getSupportFragmentManager(), "open_notice_service");
                            return;
                        }
                        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        // The float cast avoids integer division; with 2 of 15 the ratio is about
                        // 0.13 and the volume prompt appears, while with 3 of 15 it is 0.2 and no
                        // prompt appears.
                        float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        ComponentName compontent = new ComponentName(applicationContext, NoticeService.class);
                        // 禁用后重新启用，使通知监听服务重新绑定
                        applicationContext.getPackageManager().setComponentEnabledSetting(compontent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        applicationContext.getPackageManager().setComponentEnabledSetting(compontent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                        if (volume < 0.2) {
                            new ConfirmDialog().setContent(R.string.toast_open_notice_volume
                                    ).setHiddenCancel(true)
                                    .show(context.getSupportFragmentManager(), "notice_volume");
                        }
                    }, 1000);
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * 获取当前显示的Fragment控件
     */
    public BaseFragment getCurrentFragment() {
        // Reads the adapter item at the pager's current index, which matches the selected tab
        // because onTabSelected moves the pager.
        return mAdapter.getItem(mPager.getCurrentItem());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取消息条数
        Solriria.getSession().countMsg(this);
    }

    @Override
    public void onTabSelected(int position) {
        // Passing false jumps straight to the page with no scroll animation.
        mPager.setCurrentItem(position, false);
        // The cast relies on the map fragment staying at index 0; every tab other than the first
        // calls removeHandler, so the map only requests data while it is the visible tab.
        MapManagerFragment managerFragment = (MapManagerFragment) mFragments.get(0);
        if (position == 0) {
            // 开始请求车辆列表
            managerFragment.handlerData(0L);
        } else {
            managerFragment.removeHandler();
        }
        BaseFragment fragment = mFragments.get(position);
        // 用户统计
        if (fragment instanceof MapManagerFragment) {
            Solriria.getSession().activityLog("菜单", "监控");
        } else if (fragment instanceof VehicleFragment) {
            Solriria.getSession().activityLog("菜单", "车辆");
            ((VehicleFragment) fragment).loadAd();
        } else if (fragment instanceof TravelFragment) {
            Solriria.getSession().activityLog("菜单", "报表");
        } else if (fragment instanceof UserFragment) {
            UserFragment userFragment = (UserFragment) fragment;
            // The user fragment gets the badge state before the ad loads, using the same hidden
            // flag that onResult keeps up to date.
            userFragment.updateMessageRemind(!mMessage.isHidden());
            Solriria.getSession().activityLog("菜单", "我的");
            userFragment.loadAd();
        }
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the map manager when this screen goes away, then clears the home flag so
        // launcherNeedMainActivity will start a new main screen.
        AMapManager.getInstance(this).onStop();
        SolririaApplication application = (SolririaApplication) getApplication();
        if (application != null) {
            application.setAppHome(false);
        }
    }

    @Override
    public void onBackPressed() {
        // 首页两秒内连续按返回键才退出
        if (mPager.getCurrentItem() == 0) {
            // The map is the first tab: an open vehicle panel is closed before the exit timer.
            if (((MapManagerFragment) mFragments.get(0)).dismissVehicleInfo()) {
                return;
            }
            // Example: a press at 10000 ms arms the timer; a press at 11500 ms (1500 ms later)
            // exits; a press at 12500 ms (2500 ms later) only re-arms it.
            long exitTime = System.currentTimeMillis();
            if (exitTime - mExitTime < 2000) {
                super.onBackPressed();
            } else {
                mExitTime = exitTime;
            }
        } else {
            // On any other tab the press never exits; it falls through to return to the first tab.
            BaseFragment fragment = mFragments.get(mPager.getCurrentItem());
            if (fragment instanceof MapManagerFragment) {
                if (((MapManagerFragment) fragment).dismissVehicleInfo()) {
                    return;
                }
            }
            // selectTab goes through the bar, whose listener (onTabSelected) moves the pager and
            // restarts the map requests.
            mNavigationBar.selectTab(0);
        }
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        super.onResult(request, response);
        if (response.isSuccess()) {
            if (response instanceof CountMsgResp) {
                // Any count of 0 or less hides the dot.
                if (((CountMsgResp) response).getData() > 0) {
                    mMessage.show();
                } else {
                    mMessage.hide();
                }
                // Only the first UserFragment found is updated; there is one in the list built by
                // onInitValue.
                for (BaseFragment fragment : mFragments) {
                    if (fragment instanceof UserFragment) {
                        ((UserFragment) fragment).updateMessageRemind(!mMessage.isHidden());
                        break;
                    }
                }
            }
        }
    }

    /**
     * 主页面未打开时，启动主页面
     *
     * @param context 上下文
     */
    public static void launcherNeedMainActivity(BaseActivity context) {
        SolririaApplication application = (SolririaApplication) context.getApplication();
        // A start is needed only when the application object exists and the home flag is false.
        boolean hasApp = application != null && !application.isAppHome();
        if (hasApp) {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes the activities already in the task, so the main
            // screen becomes its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    // 是否打开通知
    private boolean isOpenNotificationStatus = true;
    // 是否打开电池优化
    private boolean isOpenBatteryStatus = true;

    @Override
    protected void onStart() {
        super.onStart();
        // 更新别名
        if (isLogin()) {
            UserService.getInstance().updateAlias(this);
            // 清除角标
            JPushInterface.setBadgeNumber(this, 0);
            // The code treats a 0 result as notifications being off; because of the else-if, the
            // battery prompt is only considered on a start where the notification prompt is not
            // shown.
            if (isOpenNotificationStatus && JPushInterface.isNotificationEnabled(this) == 0) {
                // 推送通知未打开处理
                isOpenNotificationStatus = false;
                new ConfirmDialog().setCanceledOnTouchOutside(false).setContent(R.string.text_notification_open
                        ).setOnConfirmListener(view -> {
                            AppUtils.openAppNotificationSetting(MainActivity.this);
                        })
                        .show(getSupportFragmentManager(), "open_app_detail");
            } else if (isOpenBatteryStatus && !AppUtils.isIgnoringBatteryOptimizations(this) && SharedUtils.getBoolean("ignoring_battery_open", true)) {
                // 电池优化设置提醒
                isOpenBatteryStatus = false;
                new ConfirmDialog().setCanceledOnTouchOutside(false).setContent(R.string.text_ignoring_battery_open
                        ).setOnConfirmListener(view -> {
                            // The info toast appears only when the settings page was opened, as
                            // reported by the return value.
                            if (AppUtils.goToBatteryOptimizationSettings(MainActivity.this)) {
                                ToastUtil.info(MainActivity.this, R.string.text_ignoring_battery_setting, Toast.LENGTH_LONG);
                            }
                        })
                        .show(getSupportFragmentManager(), "open_app_battery");
                // 提醒一次
                SharedUtils.putData("ignoring_battery_open", false);
            }
        }
    }
}
