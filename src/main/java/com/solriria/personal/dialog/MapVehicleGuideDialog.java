/*
 * Two-step guide dialog. Step 1 collects a plate number and an IMEI and adds the vehicle; step 2
 * shows the map marker guide. The current step lives only in the text of mStepIndex, "1" or "2",
 * and the exp_know button reads it to decide between sending the request and closing.
 * setBaseFragment must be called before any click or response, since progress, scanning, app
 * launch and result handling all go through that fragment.
 */
package com.solriria.personal.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solriria.personal.R;
import com.solriria.personal.activity.ScanQRCodeActivity;
import com.solriria.personal.activity.VehicleAddActivity;
import com.solriria.personal.fragment.MapManagerFragment;
import com.solriria.personal.utils.Util;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.AddVehicleReq;
import com.work.util.ToastUtil;
import com.workstation.view.MaterialMenuDrawable;
import com.workstation.view.MaterialMenuView;

public class MapVehicleGuideDialog extends BaseDialog implements View.OnClickListener, OnResultDataListener {

    private EditText mPlateNo;
    private EditText mImei;
    private View mAddVehicleView;
    private View mMapMarkerGuideView;
    private TextView mExpKnow;
    private TextView mStepIndex;
    private MapManagerFragment mBaseFragment;

    @Override
    public void onInitView() {
        super.onInitView();
        mPlateNo = findViewById(R.id.plate_no);
        mImei = findViewById(R.id.imei);

        mAddVehicleView = findViewById(R.id.add_vehicle_view);
        mMapMarkerGuideView = findViewById(R.id.map_marker_guide_layout);
        mExpKnow = findViewById(R.id.exp_know);
        mStepIndex = findViewById(R.id.step_index);

        MaterialMenuView materialMenuView = findViewById(R.id.close);
        materialMenuView.setState(MaterialMenuDrawable.IconState.X);
        materialMenuView.setOnClickListener(this);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        findViewById(R.id.open_tb).setOnClickListener(this);
        findViewById(R.id.scan_code).setOnClickListener(this);
        mExpKnow.setOnClickListener(this);
    }

    public MapVehicleGuideDialog setBaseFragment(MapManagerFragment baseFragment) {
        this.mBaseFragment = baseFragment;
        return this;
    }

    /**
     * The views exist only after onInitView, so an earlier call is ignored. Posting the selection
     * defers it until the view's queue runs, which puts the cursor after the new text, for example
     * at position 15 for a 15-digit value.
     */
    public void setImei(String imei) {
        if (null != mImei) {
            mImei.setText(imei);
            mImei.post(() -> {
                mImei.setSelection(mImei.getText().length());
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.exp_know:
                // Any text other than "1" counts as the last step, so the button just closes the
                // dialog.
                if (mStepIndex.getText().equals("1")) {
                    // The plate is checked before the IMEI, so only the first empty field's hint
                    // is shown, and no request goes out until both fields are filled.
                    String plateNo = mPlateNo.getText().toString().trim();
                    if (TextUtils.isEmpty(plateNo)) {
                        ToastUtil.error(getDialogContext(), mPlateNo.getHint().toString());
                        return;
                    }
                    String imei = mImei.getText().toString().trim();
                    if (TextUtils.isEmpty(imei)) {
                        ToastUtil.error(getDialogContext(), mImei.getHint().toString());
                        return;
                    }
                    // This class never hides the progress it shows here; onResult forwards every
                    // response to the fragment first.
                    mBaseFragment.showProgressLoading(false, false);
                    AddVehicleReq req = new AddVehicleReq();
                    req.setPlateNo(plateNo);
                    req.setImei(imei);
                    Solriria.getSession().addVehicle(req, this);
                } else {
                    dismiss();
                }
                break;
            case R.id.open_tb:
                Solriria.getSession().activityLog("首页", getString(R.string.label_taobao));
                Util.openOtherApp(mBaseFragment.mActivity, "com.taobao.taobao", "taobao://shop.vendor.example", "https://shop.vendor.example");
                break;
            case R.id.scan_code:
                // The scan result returns to the fragment with request code SCAN_CODE, not to this
                // dialog.
                ScanQRCodeActivity.start(mBaseFragment, VehicleAddActivity.SCAN_CODE);
                break;
        }
    }

    @Override
    public float widthRatio() {
        return 1.0f;
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        // The fragment sees every response, success or failure, before this dialog changes step.
        mBaseFragment.onResult(request, response);
        if (response.isSuccess()) {
            // On success the dialog moves to step 2: the button label changes, the input form
            // gives way to the marker guide, both fields are emptied and the fragment resets its
            // mock data.
            mStepIndex.setText("2");
            mExpKnow.setText(R.string.label_exp_now);
            mAddVehicleView.setVisibility(View.GONE);
            mMapMarkerGuideView.setVisibility(View.VISIBLE);
            mImei.setText(null);
            mPlateNo.setText(null);
            mBaseFragment.resetMockData();
        } else {
            ToastUtil.warning(getDialogContext(), response.getMessage());
        }
    }
}
