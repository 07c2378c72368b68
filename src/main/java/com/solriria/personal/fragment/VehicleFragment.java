/*
 * Lists the user's vehicles in a sticky-header recycler screen with search, an add button, a help
 * link and a native ad slot at the top of the list. requestListData sends a list request, filtered
 * when a keyword is given. onResult replaces the adapter data and shows the help link only for an
 * empty unfiltered result. Tapping a vehicle opens its detail screen and the add button opens the
 * add screen, both for a result. loadAd must run after onInitValue, which creates the ad
 * container.
 */
package com.solriria.personal.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.activity.VehicleAddActivity;
import com.solriria.personal.activity.VehicleDetailActivity;
import com.solriria.personal.activity.WebHighActivity;
import com.solriria.personal.adapter.VehicleAdapter;
import com.solriria.personal.utils.Util;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.ListVehicleReq;
import com.work.api.open.model.ListVehicleResp;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.SLog;
import com.work.util.SharedUtils;
import com.work.util.ToastUtil;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAd;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAdInteractionListener;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAdLoadListener;

import java.util.List;
import java.util.Random;

public class VehicleFragment extends StickyRecyclerFragment<OpenVehicle, VehicleAdapter> {
    private View mAdView;
    private View mAdd;
    /**
     * Ads from the last successful load; while this list is non-empty, loadAd requests no more.
     */
    private List<ZJNativeExpressAd> mAds;
    /**
     * Help link view; a click on it, like any click other than on the add button, opens the
     * documentation page.
     */
    private View mDoc;

    @Override
    public int onCustomContentId() {
        return R.layout.fragment_sticky_recycler;
    }

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        this.mAdd = findViewById(R.id.add);
        this.mDoc = findViewById(R.id.doc_text);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        // Both views route to onClick, which tells them apart by view id.
        this.mAdd.setOnClickListener(this);
        this.mDoc.setOnClickListener(this);
        this.mAdView = new FrameLayout(this.mActivity);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        this.mAdView.setLayoutParams(param);
        this.mAdView.setVisibility(View.GONE);
        // The ad container sits in the list header, hidden until an ad loads.
        this.mAdapter.addHeaderView(this.mAdView);
    }

    public void loadAd() {
        List<ZJNativeExpressAd> list = this.mAds;
        // Loads only when nothing is cached and the zjAdOpen preference, which defaults to true,
        // is on.
        if ((list == null || list.isEmpty()) && SharedUtils.getBoolean("zjAdOpen", true)) {
            Util.loadNativeExpressAd(this.mActivity, new ZJNativeExpressAdLoadListener() {

                @Override
                public void onError(int code, String msg) {
                    SLog.e("native ad error>>" + code + ">>" + msg);
                }

                @Override
                public void onAdLoaded(List<ZJNativeExpressAd> list) {
                    SLog.e("native ad loaded>>" + list.size());
                    VehicleFragment.this.mAds = list;
                    VehicleFragment.this.mAdView.setVisibility(View.VISIBLE);
                    VehicleFragment.this.showAd();
                }
            });
        }
    }

    private void showAd() {
        List<ZJNativeExpressAd> list = this.mAds;
        // Display does not read the ad preference again; it needs only cached ads and an attached
        // activity. One ad is picked at random, for example index 0 or 1 from two ads, and any
        // exception is swallowed.
        if (list != null && !list.isEmpty() && this.mActivity != null) {
            try {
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
                        // Closing the ad removes its container from the list header.
                        VehicleFragment.this.mAdapter.removeHeaderView(VehicleFragment.this.mAdView);
                    }

                    @Override
                    public void onNativeExpressAdRenderSuccess(View view) {
                    }
                });
                ad.showAd(this.mActivity, (ViewGroup) this.mAdView);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void requestListData(String keyword) {
        super.requestListData(keyword);
        ListVehicleReq listVehicleReq = new ListVehicleReq();
        // A null or empty keyword leaves the request unfiltered, and onResult reads the keyword
        // back from the request when it decides whether to show the help link.
        if (!TextUtils.isEmpty(keyword)) {
            listVehicleReq.setKeyword(keyword);
        }
        Solriria.getSession().listVehicle(listVehicleReq, this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        super.onItemClick(baseQuickAdapter, view, i);
        OpenVehicle model = this.mAdapter.getItem(i);
        if (model != null) {
            Intent intent = new Intent(this.mActivity, VehicleDetailActivity.class);
            // The vehicle id travels under the extra key "VehicleDetailActivity". Request code 0
            // is also used for the add screen.
            intent.putExtra("VehicleDetailActivity", model.getId());
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onResult(RequestWork requestWork, ResponseWork responseWork) throws Exception {
        super.onResult(requestWork, responseWork);
        // On failure, the server's message is shown as a warning toast and the list is left
        // unchanged.
        if (responseWork.isSuccess()) {
            if ((responseWork instanceof ListVehicleResp) && (requestWork instanceof ListVehicleReq)) {
                setNewData(((ListVehicleResp) responseWork).getData());
                // the help link is shown only when the unfiltered list is empty
                this.mDoc.setVisibility((this.mAdapter.getData().isEmpty() && TextUtils.isEmpty(((ListVehicleReq) requestWork).getKeyword())) ? View.VISIBLE : View.GONE);
            }
        } else {
            ToastUtil.warning(this.mActivity, responseWork.getMessage());
        }
    }

    @Override
    public boolean isPullUpLoad() {
        // Pull-up loading is turned off for this list.
        return false;
    }

    @Override
    protected VehicleAdapter getAdapter() {
        // The adapter starts with no data; rows arrive through setNewData in onResult.
        return new VehicleAdapter(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any other clicked view, including the help link, opens the documentation page.
        if (v.getId() == R.id.add) {
            startActivityForResult(new Intent(this.mActivity, VehicleAddActivity.class), 0);
        } else {
            WebHighActivity.startWebView(getContext(), "https://doc.example/#%E5%A6%82%E4%BD%95%E6%B7%BB%E5%8A%A0%E8%BD%A6%E8%BE%86%E7%BB%91%E5%AE%9A%E8%AE%BE%E5%A4%87");
        }
    }

    @Override
    protected int getHeaderCountIcon() {
        // Supplies the resource ids that the base class uses for its count header and search box.
        return R.mipmap.icon_cheliang;
    }

    @Override
    protected int getResCount() {
        return R.string.text_vehicle_count;
    }

    @Override
    protected int getSearchHint() {
        return R.string.hint_vehicle_search;
    }
}
