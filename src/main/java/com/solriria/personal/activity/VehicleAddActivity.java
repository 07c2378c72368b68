/*
 * Lets the user create a vehicle or edit an existing one, chosen by whether the launching intent
 * carries a vehicle id under the "VehicleAddActivity" extra. onInitView binds the form fields, and
 * onInitValue wires the listeners and the icon dialog. onEditor then either shows a one-page guide
 * over the plate and IMEI fields (add mode) or fetches the vehicle, whose response onResult writes
 * into the form (edit mode). saveData validates the form and sends one AddVehicleReq to either the
 * add or the update call, and onResult closes the screen with Constants.ReloadCode when that
 * succeeds. The IMEI field controls whether the speed, fatigue and stop limit inputs are enabled,
 * through the TextWatcher callbacks.
 */
package com.solriria.personal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.solriria.personal.R;
import com.solriria.personal.dialog.BaseDialog;
import com.solriria.personal.dialog.VehicleIconDialog;
import com.solriria.personal.factory.AllCapTransformationMethod;
import com.solriria.personal.utils.Constants;
import com.facebook.drawee.view.SimpleDraweeView;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.AddVehicleReq;
import com.work.api.open.model.GenericTypesListResp;
import com.work.api.open.model.GetVehicleFromIdReq;
import com.work.api.open.model.GetVehicleFromIdResp;
import com.work.api.open.model.OpenGroup;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.ToastUtil;
import com.workstation.factory.ImageHelper;

public class VehicleAddActivity extends BaseActivity implements View.OnClickListener
        , BaseDialog.OnDismissListener, TextWatcher {
    /**
     * Request code used when opening ScanQRCodeActivity; onActivityResult ignores results that
     * carry any other request code.
     */
    public static final int SCAN_CODE = 18;

    /**
     * Form inputs; mSpeed, mFatigue and mStopLimit are enabled or disabled by onTextChanged
     * according to whether mImei holds non-blank text.
     */
    private EditText mPlateNo, mVehicleName, mVehicleModel, mTotalTravel
            , mImei, mSpeed, mFatigue, mStopLimit, mRemark;
    /**
     * Holds the currently chosen icon; saveData reads its value, and the edit-mode response seeds
     * it with the vehicle's stored icon.
     */
    private VehicleIconDialog mVehicleIconDialog;
    private SimpleDraweeView mVehicleIcon;

    @Override // 初始化UI
    public void onInitView() throws Exception {
        super.onInitView();
        mPlateNo = findViewById(R.id.plate_no);
        mVehicleName = findViewById(R.id.vehicle_name);
        mVehicleIcon = findViewById(R.id.vehicle_icon);
        mVehicleModel = findViewById(R.id.vehicle_model);
        mTotalTravel = findViewById(R.id.total_travel);
        mImei = findViewById(R.id.imei);
        mSpeed = findViewById(R.id.speed);
        mFatigue = findViewById(R.id.fatigue);
        mStopLimit = findViewById(R.id.stop_limit);
        mRemark = findViewById(R.id.remark);
    }

    @Override // 初始化数据
    public void onInitValue() throws Exception {
        super.onInitValue();
        findViewById(R.id.scan_code).setOnClickListener(this);
        // The transformation only changes how the plate is displayed, so saveData still reads the
        // raw typed text through getText.
        mPlateNo.setTransformationMethod(new AllCapTransformationMethod());
        // Because the watcher is registered here, every later setText on mImei, whether from a
        // scan or from the fetched vehicle, also updates the enabled state of the limit fields.
        mImei.addTextChangedListener(this);
        mVehicleIconDialog = new VehicleIconDialog();
        mVehicleIconDialog.setActivity(this);
        // The activity listens for the dialog closing so that onDismiss can refresh the icon
        // preview from the new selection.
        mVehicleIconDialog.setOnDismissListener(this);
        findViewById(R.id.vehicle_icon_layout).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        // Runs last because the edit-mode response handler writes into the fields and the dialog
        // set up above.
        onEditor();
    }

    /**
     * Assigned in add mode only; the highlight click listener removes the guide through it, which
     * works because a click can only arrive after build and show have assigned it.
     */
    private Controller mGuideController;
    private void onEditor() {
        // An empty or missing id selects add mode; any other value is the id of the vehicle to
        // edit, and saveData and onResult read the same extra again.
        String vehicleId = getIntent().getStringExtra("VehicleAddActivity");
        if (TextUtils.isEmpty(vehicleId)) {
            try {
                HighlightOptions options = new HighlightOptions.Builder()
                        .setOnClickListener(view -> mGuideController.remove()) // 点击回调
                        .build();
                mGuideController = NewbieGuide.with(this)
                        .setLabel("vehicle_add_imei_plate")
                        .addGuidePage(GuidePage.newInstance().setEverywhereCancelable(true)
                                .addHighLightWithOptions(mPlateNo, options)
                                .addHighLightWithOptions(mImei, options)
                                .setLayoutRes(R.layout.guide_vehicle_add_imei))
                        .build();
                mGuideController.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setTitleName(R.string.activity_vehicleditor);
            GetVehicleFromIdReq request = new GetVehicleFromIdReq();
            request.setId(vehicleId);
            showProgressLoading();
            // When this request returns, the GetVehicleFromIdResp branch of onResult fills the
            // form.
            Solriria.getSession().getVehicleFromId(request, this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vehicle_icon_layout: // 选择车辆图标
                mVehicleIconDialog.show(getSupportFragmentManager(), "vehicle_icon");
                break;
            case R.id.submit: // 保存
                saveData();
                break;
            case R.id.scan_code: // 扫码获取IMEI
                // The scanned IMEI comes back through onActivityResult under SCAN_CODE.
                ScanQRCodeActivity.start(this, SCAN_CODE);
                break;
        }
    }

    private void saveData() {
        String plateNo = mPlateNo.getText().toString().trim();
        // Plate number and IMEI are the only required fields; each empty one reports its own hint
        // text as the error and stops before any request is sent.
        if (TextUtils.isEmpty(plateNo)) {
            ToastUtil.error(this, mPlateNo.getHint().toString());
            return;
        }
        String imei = mImei.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            ToastUtil.error(this, mImei.getHint().toString());
            return;
        }
        showProgressLoading(false, false);
        AddVehicleReq request = new AddVehicleReq();
        request.setPlateNo(plateNo);
        request.setVehicleName(mVehicleName.getText().toString().trim());
        // The icon value comes from the dialog's current selection, which in edit mode starts out
        // as the vehicle's stored icon.
        request.setVehicleIcon(mVehicleIconDialog.getVehicleIcon().getValue());
        request.setVehicleModel(mVehicleModel.getText().toString().trim());
        request.setTotalTravel(mTotalTravel.getText().toString().trim());
        request.setImei(imei);
        request.setSpeedLimit(mSpeed.getText().toString().trim());
        request.setFatigueLimit(mFatigue.getText().toString().trim());
        request.setStopLimit(mStopLimit.getText().toString().trim());
        request.setRemark(mRemark.getText().toString().trim());
        String vehicleId = getIntent().getStringExtra("VehicleAddActivity");
        // Add and update share the AddVehicleReq type, and only the update carries the id; the
        // server call is picked by the same extra that chose the mode in onEditor.
        if (TextUtils.isEmpty(vehicleId))
            Solriria.getSession().addVehicle(request, this);
        else {
            request.setId(vehicleId);
            Solriria.getSession().updateVehicle(request, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, and a missing intent means there is nothing to fill
        // in; the text set below also triggers onTextChanged.
        if (requestCode != SCAN_CODE || data == null) return;
        String imei = data.getStringExtra("ScanQRCodeActivity");
        mImei.setText(imei);
    }

    @Override // 结果回调方法
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        super.onResult(request, response);
        if (response.isSuccess()) {
            // This branch matches on the request type, so a successful update, which also sends an
            // AddVehicleReq, returns ReloadCode and closes the screen too.
            if (request instanceof AddVehicleReq) {
                setResult(Constants.ReloadCode);
                finish();
            } else if (response instanceof GenericTypesListResp) {
                // In edit mode the preview already shows the fetched vehicle's icon, so this
                // response does not replace it.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("VehicleAddActivity")))
                    return;
                OpenGroup group = mVehicleIconDialog.getVehicleIcon();
                // The URL field may hold several URLs joined by semicolons, and only the first is
                // loaded; for "a.png;b.png" the preview loads "a.png".
                ImageHelper.getInstance().loadImageWork(mVehicleIcon, group.getUrl().split(";")[0]);
            } else if (response instanceof GetVehicleFromIdResp) {
                OpenVehicle vehicle = ((GetVehicleFromIdResp) response).getData();
                mPlateNo.setText(vehicle.getPlateNo());
                mVehicleName.setText(vehicle.getVehicleName());
                // Wraps the stored icon as an OpenGroup so the dialog starts from it, and saveData
                // resends the same value unless the user picks another.
                OpenGroup group = new OpenGroup();
                group.setName(vehicle.getVehicleIconName());
                group.setUrl(vehicle.getVehicleIconUrl());
                group.setValue(vehicle.getVehicleIcon());
                mVehicleIconDialog.setVehicleIcon(group);
                // Unlike in the other two places, this URL is loaded whole, without splitting on
                // semicolons.
                ImageHelper.getInstance().loadImageWork(mVehicleIcon, group.getUrl());
                mVehicleModel.setText(vehicle.getVehicleModel());
                mTotalTravel.setText(vehicle.getTotalTravel());
                // Setting the IMEI here runs onTextChanged, which enables the limit fields filled
                // below when the IMEI is non-blank.
                mImei.setText(vehicle.getImei());
                mSpeed.setText(vehicle.getSpeedLimit());
                mFatigue.setText(vehicle.getFatigueLimit());
                mStopLimit.setText(vehicle.getStopLimit());
                mRemark.setText(vehicle.getRemark());
            }
        } else ToastUtil.error(this, response.getMessage());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Whitespace alone counts as empty, matching the trim applied in saveData; for "  " all
        // three limit fields are disabled.
        String imei = charSequence.toString().trim();
        if (TextUtils.isEmpty(imei)) {
            mSpeed.setEnabled(false);
            mFatigue.setEnabled(false);
            mStopLimit.setEnabled(false);
        } else {
            mSpeed.setEnabled(true);
            mFatigue.setEnabled(true);
            mStopLimit.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null selection leaves the preview unchanged; otherwise only the first
        // semicolon-separated URL is shown, as in onResult.
        OpenGroup group = mVehicleIconDialog.getVehicleIcon();
        if (group != null)
            ImageHelper.getInstance().loadImageWork(mVehicleIcon, group.getUrl().split(";")[0]);
    }
}
