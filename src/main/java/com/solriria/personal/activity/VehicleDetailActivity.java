/*
 * Shows one vehicle's details, fetched by the id passed under the "VehicleDetailActivity" extra,
 * and offers edit, delete and range actions from a title-bar menu. requestData sends the fetch,
 * and onResult fills the read-only fields and stores the vehicle in mOpenVehicle, which the menu
 * actions read when an item is clicked. Editing opens VehicleAddActivity; when it comes back with
 * Constants.ReloadCode, the detail is fetched again and the same code is passed on to this
 * screen's caller. A successful delete also returns ReloadCode and closes the screen, and a renew
 * button appears when the validity is close to running out.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solriria.personal.R;
import com.solriria.personal.dialog.ConfirmDialog;
import com.solriria.personal.factory.PopMenuHelper;
import com.solriria.personal.utils.Constants;
import com.solriria.personal.utils.DateUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetVehicleFromIdReq;
import com.work.api.open.model.GetVehicleFromIdResp;
import com.work.api.open.model.RemoveVehiclesReq;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.SharedUtils;
import com.work.util.SizeUtils;
import com.work.util.ToastUtil;
import com.workstation.factory.ImageHelper;

public class VehicleDetailActivity extends BaseActivity {
    private TextView mPlateNo, mVehicleName, mVehicleModel, mTotalTravel, mValidity
            , mImei, mSpeed, mFatigue, mStopLimit, mRemark;
    private SimpleDraweeView mVehicleIcon;
    private PopMenuHelper mMenu;
    /**
     * The last vehicle loaded by onResult; it stays null until the first successful fetch, and
     * while it is null the menu refuses every action.
     */
    private OpenVehicle mOpenVehicle;
    /**
     * mValidityLayout is shown only for vehicles with an IMEI, and mRenew only when the day count
     * from DateUtil.formatDayNumber is 30 or less.
     */
    private View mValidityLayout, mRenew;

    @Override // 初始化UI
    public void onInitView() throws Exception {
        super.onInitView();
        mPlateNo = findViewById(R.id.plate_no);
        mVehicleName = findViewById(R.id.vehicle_name);
        mVehicleIcon = findViewById(R.id.vehicle_icon);
        mVehicleModel = findViewById(R.id.vehicle_model);
        mTotalTravel = findViewById(R.id.total_travel);
        mValidityLayout = findViewById(R.id.validity_layout);
        mValidity = findViewById(R.id.validity);
        mImei = findViewById(R.id.imei);
        mSpeed = findViewById(R.id.speed);
        mFatigue = findViewById(R.id.fatigue);
        mStopLimit = findViewById(R.id.stop_limit);
        mRemark = findViewById(R.id.remark);
        mRenew = findViewById(R.id.to_renew);
    }

    @Override // 初始化数据
    public void onInitValue() throws Exception {
        super.onInitValue();
        requestData();
    }

    @Override
    public View onCustomTitleRight(TextView rightView) {
        ImageView view = new ImageView(this);
        // Padding is 15dp on the left, 10dp at the top and bottom, and none on the right.
        view.setPadding(SizeUtils.dp2px(this, 15), SizeUtils.dp2px(this, 10),
                0, SizeUtils.dp2px(this, 10));
        view.setImageResource(R.mipmap.nav_caozuo_more);
        return view;
    }

    @Override
    public void onRightClickListener(View view) {
        super.onRightClickListener(view);
        // The menu is built once and reused; its listener reads mOpenVehicle at click time, so it
        // acts on the most recently loaded vehicle.
        if (mMenu == null)
            mMenu = new PopMenuHelper(R.menu.detail, view, item -> {
                if (mOpenVehicle == null) {
                    ToastUtil.error(this, R.string.toast_menu_editor_fail);
                    return false;
                }
                final String id = mOpenVehicle.getId();
                switch (item.getItemId()) {
                    // Request code 0 is not checked on return; onActivityResult reacts only to a
                    // ReloadCode result.
                    case R.id.editor: startActivityForResult(new Intent(this, VehicleAddActivity.class)
                            .putExtra("VehicleAddActivity", id), 0);
                        break;
                    case R.id.delete:
                        // Nothing is sent until the user confirms in the dialog; after that, the
                        // RemoveVehiclesReq branch of onResult finishes the screen.
                        new ConfirmDialog().setContent(R.string.text_delete_vehicle).setOnConfirmListener(v -> {
                            RemoveVehiclesReq request = new RemoveVehiclesReq();
                            request.setIds(id);
                            showProgressLoading(false, false);
                            Solriria.getSession().removeVehicle(request, this);
                        }).show(getSupportFragmentManager(), "delete");
                        break;
                    case R.id.range: // 查看车辆范围
                        WebHighActivity.startWebView(this
                                , "https://mh5.vehicle-app.example/#/pages/maps/range"
                                + "?vehicleId=" + mOpenVehicle.getId()
                                + "&isQueryBinding=true");
                        break;
                }
                return false;
            });
        mMenu.showMenu(this);
    }

    private void requestData() {
        GetVehicleFromIdReq request = new GetVehicleFromIdReq();
        // Called once on start and again after an edit, so onResult must overwrite every field it
        // shows.
        request.setId(getIntent().getStringExtra("VehicleDetailActivity"));
        showProgressLoading();
        Solriria.getSession().getVehicleFromId(request, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Constants.ReloadCode) {
            // Passing ReloadCode on tells the screen that opened this one that the vehicle
            // changed, even though this screen stays open.
            setResult(resultCode);
            requestData();
        }
    }

    @Override // 结果回调方法
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        super.onResult(request, response);
        if (response.isSuccess()) {
            if (response instanceof GetVehicleFromIdResp) {
                mOpenVehicle = ((GetVehicleFromIdResp) response).getData();
                mPlateNo.setText(mOpenVehicle.getPlateNo());
                mVehicleName.setText(mOpenVehicle.getVehicleName());
                ImageHelper.getInstance().loadImageWork(mVehicleIcon, mOpenVehicle.getVehicleIconUrl());
                mVehicleModel.setText(mOpenVehicle.getVehicleModel());
                mTotalTravel.setText(mOpenVehicle.getTotalTravel());
                // Hidden first so that, after a reload, a vehicle whose IMEI was removed no longer
                // shows the old validity.
                mValidityLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mOpenVehicle.getImei())) {
                    mValidity.setText(mOpenVehicle.getValidity());
                    mValidityLayout.setVisibility(View.VISIBLE);
                }
                mImei.setText(mOpenVehicle.getImei());
                mSpeed.setText(mOpenVehicle.getSpeedLimit());
                mFatigue.setText(mOpenVehicle.getFatigueLimit());
                mStopLimit.setText(mOpenVehicle.getStopLimit());
                mRemark.setText(mOpenVehicle.getRemark());
                String validity = mOpenVehicle.getValidity();
                // When validity is empty, the renew button keeps whatever visibility it had
                // before, because neither branch below runs.
                if (!TextUtils.isEmpty(validity)) {
                    long day = DateUtil.formatDayNumber(validity);
                    // For example, a count of 12 shows the button and 45 hides it; a count of
                    // exactly 30 still shows it.
                    if (day <= 30) {
                        mRenew.setVisibility(View.VISIBLE);
                        // The listener reads mOpenVehicle when tapped, so after a reload it uses
                        // the newest plate number; the ad flag comes from SharedUtils, with true
                        // as the default.
                        mRenew.setOnClickListener(view -> {
                            WebHighActivity.startWebView(this
                                    , "https://yth5.vehicle-app.example/#/pages/shop/renew"
                                            + "?keyword=" + mOpenVehicle.getPlateNo()
                                            + "&ad_open=" + SharedUtils.getBoolean("zjAdOpen", true));
                        });
                    } else {
                        mRenew.setVisibility(View.GONE);
                    }
                }
            } else if (request instanceof RemoveVehiclesReq) {
                // The caller gets ReloadCode so it can reload after the removal.
                setResult(Constants.ReloadCode);
                finish();
                ToastUtil.success(this, response.getMessage());
            }
        } else
            ToastUtil.warning(this, response.getMessage());
    }


}
