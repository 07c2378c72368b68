/*
 * Builds the profile tab: a header with the user's nickname and phone, a fixed menu whose taps
 * open web pages, other apps, dialogs or activities, and a footer slot for a native ad. onInitView
 * creates the views and the menu once. onInitValue and every successful token refresh write the
 * stored user into the header. onResume and updateMessageRemind request a token refresh at most
 * once per second, and the reply both saves the user and adds or removes a manager entry at
 * position 0. loadAd must run after onInitView, since its callback uses the footer view and the
 * adapter.
 */
package com.solriria.personal.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.activity.MessageActivity;
import com.solriria.personal.activity.NoticeActivity;
import com.solriria.personal.activity.SettingActivity;
import com.solriria.personal.activity.WebHighActivity;
import com.solriria.personal.adapter.UserAdapter;
import com.solriria.personal.dialog.ContactServiceDialog;
import com.solriria.personal.factory.ShareWxFactory;
import com.solriria.personal.factory.UserService;
import com.solriria.personal.model.MenuParam;
import com.solriria.personal.utils.Util;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.divider.FlexibleDividerDecoration;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;
import com.work.api.open.Solriria;
import com.work.api.open.model.UpdateTokenResp;
import com.work.api.open.model.User;
import com.work.util.SLog;
import com.work.util.SharedUtils;
import com.work.util.SizeUtils;
import com.work.util.ToastUtil;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAd;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAdInteractionListener;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAdLoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, FlexibleDividerDecoration.SizeProvider {
    /**
     * Ad container added as the adapter footer; the ad SDK renders into it, and it is removed from
     * the list when the ad is closed.
     */
    private View mAdView;
    private UserAdapter mAdapter;
    /**
     * Ads from the last successful load; while this list is non-empty, loadAd requests no more.
     */
    private List<ZJNativeExpressAd> mAds;
    private TextView mCompany;
    /**
     * Time in milliseconds of the last token request, which updateToken uses to keep requests more
     * than one second apart.
     */
    private long mCurrentTime = 0;
    /**
     * Kept so that updateMessageRemind can change the message entry's remind flag without
     * searching the list.
     */
    private MenuParam mMessageParam;
    private TextView mNickname;

    public void onInitView() throws Exception {
        super.onInitView();
        this.mNickname = findViewById(R.id.nickname);
        this.mCompany = findViewById(R.id.company);
        RecyclerView list = findViewById(R.id.user_list);
        list.setLayoutManager(new LinearLayoutManager(this.mActivity));
        ArrayList<MenuParam> menu = new ArrayList<>();
        menu.add(this.mMessageParam = new MenuParam(R.string.text_message_list, new Intent(this.mActivity, MessageActivity.class)));
        menu.add(new MenuParam(R.string.label_open_notice, new Intent(this.mActivity, NoticeActivity.class), true));
        // Entries with an empty Intent still respond to taps, because onItemClick only needs a
        // non-null Intent and then routes each entry by its title.
        menu.add(new MenuParam(R.string.label_wx_xcx, new Intent()));
        menu.add(new MenuParam(R.string.label_pc, new Intent(), "https://yitu.example/"));
        menu.add(new MenuParam(R.string.label_taobao, new Intent()));
        menu.add(new MenuParam(R.string.label_douyin, new Intent()));
        menu.add(new MenuParam(R.string.label_xhs, new Intent()));
        menu.add(new MenuParam(R.string.label_renew, new Intent(), true).setValue(getString(R.string.label_renew_validate)));
        menu.add(new MenuParam(R.string.label_user_agreement, new Intent()));
        menu.add(new MenuParam(R.string.label_user_conceal, new Intent(), true));
        menu.add(new MenuParam(R.string.text_contact_service, new Intent()));
        menu.add(new MenuParam(R.string.label_setting, new Intent(this.mActivity, SettingActivity.class), true));
        UserAdapter userAdapter = new UserAdapter(menu);
        this.mAdapter = userAdapter;
        list.setAdapter(userAdapter);
        // The fragment itself supplies each divider height through dividerSize.
        list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this.mActivity).sizeProvider(this).colorResId(R.color.background_color).build());
        this.mAdapter.setOnItemClickListener(this);
        this.mAdView = new FrameLayout(this.mActivity);
        // The footer stays GONE until an ad has loaded.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        this.mAdView.setLayoutParams(param);
        this.mAdView.setVisibility(View.GONE);
        this.mAdapter.addFooterView(this.mAdView);
    }

    public void loadAd() {
        List<ZJNativeExpressAd> list = this.mAds;
        // A load is skipped when ads are already cached or when the zjAdOpen preference, which
        // defaults to true, is off.
        if ((list == null || list.isEmpty()) && SharedUtils.getBoolean("zjAdOpen", true)) {
            Util.loadNativeExpressAd(this.mActivity, new ZJNativeExpressAdLoadListener() {

                @Override
                public void onError(int code, String msg) {
                    SLog.e("native ad error>>" + code + ">>" + msg);
                }

                @Override
                public void onAdLoaded(List<ZJNativeExpressAd> list) {
                    SLog.e("native ad loaded>>" + list.size());
                    // Caching the list lets later loadAd calls skip the request and gives showAd a
                    // pool to pick from.
                    UserFragment.this.mAds = list;
                    UserFragment.this.mAdView.setVisibility(View.VISIBLE);
                    UserFragment.this.showAd();
                }
            });
        }
    }

    private void showAd() {
        List<ZJNativeExpressAd> ads = this.mAds;
        // showAd checks the preference again, so turning it off after a load stops display; it
        // also returns when the fragment has no activity.
        if (ads == null || ads.isEmpty() || this.mActivity == null || !SharedUtils.getBoolean("zjAdOpen", true)) {
            return;
        }
        try {
            // One cached ad is picked at random: with three ads, nextInt(3) yields index 0, 1 or
            // 2. Any exception while picking or showing is swallowed.
            final ZJNativeExpressAd ad = this.mAds.get(new Random().nextInt(this.mAds.size()));
            ad.setInteractionListener(new ZJNativeExpressAdInteractionListener() {

                @Override
                public void onNativeExpressAdShowError(int code, String msg) {
                }

                @Override
                public void onNativeExpressAdShow() {
                }

                @Override
                public void onNativeExpressAdClick() {
                }

                @Override
                public void onNativeExpressAdClose() {
                    // Closing the ad removes the footer container from the list.
                    UserFragment.this.mAdapter.removeFooterView(UserFragment.this.mAdView);
                }

                @Override
                public void onNativeExpressAdRenderSuccess(View view) {
                }
            });
            ad.showAd(this.mActivity, (ViewGroup) this.mAdView);
        } catch (Exception ignored) {
        }
    }

    public void onInitValue() throws Exception {
        super.onInitValue();
        onSetUser();
    }

    /**
     * Fills the header from the stored user and returns early when called before onInitView has
     * found the views. The phone number goes into the view named company.
     */
    private void onSetUser() {
        User user = getUser();
        TextView textView = this.mNickname;
        if (textView == null) {
            return;
        }
        textView.setText(user.getNickname());
        this.mCompany.setText(user.getPhone());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToken();
    }

    public void updateToken() {
        long currentTimeMillis = System.currentTimeMillis();
        // Throttle example: a request at 5000 ms stores 5000, a call at 5600 ms is skipped, and a
        // call at 6100 ms (gap 1100 > 1000) sends again.
        if (currentTimeMillis - this.mCurrentTime > 1000) {
            // The fragment is passed as the callback, so the reply arrives in onResult.
            Solriria.getSession().updateToken(this);
            this.mCurrentTime = currentTimeMillis;
        }
    }

    @Override
    public void onResult(RequestWork requestWork, ResponseWork responseWork) throws Exception {
        super.onResult(requestWork, responseWork);
        if (responseWork.isSuccess() && (responseWork instanceof UpdateTokenResp)) {
            User user = ((UpdateTokenResp) responseWork).getData();
            UserService.getInstance().save(user);
            onSetUser();
            try {
                // Only position 0 is inspected, so the manager entry is inserted at most once and
                // removed only from the top. A moduleOther that does not parse as an int throws,
                // and the menu stays as it was.
                MenuParam manager = this.mAdapter.getItem(0);
                if (manager == null) {
                    return;
                }
                // bit 1024 of moduleOther toggles the manager entry at the top of the menu
                if (manager.getTitle() != R.string.label_manager && (Integer.parseInt(user.getModuleOther()) & 1024) > 0) {
                    this.mAdapter.addData(0, new MenuParam(R.string.label_manager, new Intent()));
                } else if (manager.getTitle() == R.string.label_manager && (Integer.parseInt(user.getModuleOther()) & 1024) == 0) {
                    this.mAdapter.remove(0);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        MenuParam menuParam = this.mAdapter.getItem(i);
        if (menuParam != null) {
            try {
                // Logs each tap with the tab label and the entry's title text; a logging failure
                // does not stop the navigation below.
                Solriria.getSession().activityLog("我的", getString(menuParam.getTitle()));
            } catch (Exception ignored) {
            }
            // Entries are routed by title resource id, not by their Intent. The Intent only has to
            // be non-null and is launched only in the final else branch, which serves the notice
            // and setting entries. The message entry opens a web page even though it carries an
            // activity intent.
            if (menuParam.getIntent() != null) {
                if (menuParam.getTitle() == R.string.text_message_list) {
                    WebHighActivity.startWebView(this.mActivity, "https://h5.example/#/pages/message/message");
                } else if (menuParam.getTitle() == R.string.label_manager) {
                    WebHighActivity.startWebView(this.mActivity, "https://h5.example/#/pages/manager/manager");
                } else if (menuParam.getTitle() == R.string.label_user_agreement) {
                    WebHighActivity.startWebView(this.mActivity, getString(R.string.user_agreement));
                } else if (menuParam.getTitle() == R.string.label_renew) {
                    // The renew page receives the current ad preference as a query parameter.
                    WebHighActivity.startWebView(this.mActivity, "https://h5.example/#/pages/shop/renew?ad_open=" + SharedUtils.getBoolean("zjAdOpen"));
                } else if (menuParam.getTitle() == R.string.label_user_conceal) {
                    WebHighActivity.startWebView(this.mActivity, getString(R.string.user_conceal));
                } else if (menuParam.getTitle() == R.string.text_contact_service) {
                    ContactServiceDialog.open(this.mActivity);
                } else if (menuParam.getTitle() == R.string.label_taobao) {
                    Util.openOtherApp(this.mActivity, "com.taobao.taobao", "taobao://shop.example", "https://shop.example");
                } else if (menuParam.getTitle() == R.string.label_douyin) {
                    Util.openOtherApp(this.mActivity, "com.ss.android.ugc.aweme", "snssdk1128://user/profile/1000000000000000", "https://v.douyin.com/example/");
                } else if (menuParam.getTitle() == R.string.label_xhs) {
                    Util.openOtherApp(this.mActivity, "com.xunmeng.pinduoduo", "pinduoduo://com.xunmeng.pinduoduo/mall_page.html?mall_id=100000000", "https://mobile.yangkeduo.com/mall_page.html?mall_id=100000000");
                } else if (menuParam.getTitle() == R.string.label_wx_xcx) {
                    ShareWxFactory.getInstance(getContext()).openWxApplet();
                } else if (menuParam.getTitle() == R.string.label_pc) {
                    // Copies the entry's value to the clipboard, labelled with the package name,
                    // and confirms with a toast.
                    ClipboardManager manager = (ClipboardManager) this.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    manager.setPrimaryClip(ClipData.newPlainText(this.mActivity.getPackageName(), menuParam.getValue()));
                    ToastUtil.success(this.mActivity, R.string.toast_pc_copy);
                } else {
                    startActivity(menuParam.getIntent());
                }
                // Separately from the branch above, an entry that carries a DialogFragment is also
                // shown as a child dialog.
                Fragment fragment = menuParam.getFragment();
                if (fragment != null && (fragment instanceof DialogFragment)) {
                    ((DialogFragment) fragment).show(getChildFragmentManager(), "share_app");
                }
            }
        }
    }

    /**
     * Sets the message entry's remind flag and redraws the whole list, then requests a token
     * refresh, which is subject to the one-second throttle.
     */
    public void updateMessageRemind(boolean isRemind) {
        MenuParam menuParam = this.mMessageParam;
        if (menuParam != null) {
            menuParam.setRemind(isRemind);
            this.mAdapter.notifyDataSetChanged();
        }
        updateToken();
    }

    @Override
    public int dividerSize(int position, RecyclerView parent) {
        // Negative positions get the default 1 dp divider without touching the adapter.
        if (position < 0) {
            return SizeUtils.dp2px(this.mActivity, 1.0f);
        }
        UserAdapter adapter = (UserAdapter) parent.getAdapter();
        MenuParam item = null;
        if (adapter != null) {
            item = adapter.getItem(position);
        }
        // Entries flagged as divisions get a 10 dp gap. All others, and positions with no item,
        // get 1 dp.
        if (item != null && item.isDivision()) {
            return SizeUtils.dp2px(this.mActivity, 10.0f);
        }
        return SizeUtils.dp2px(this.mActivity, 1.0f);
    }
}
