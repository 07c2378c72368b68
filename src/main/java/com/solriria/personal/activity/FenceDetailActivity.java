/*
 * Shows one fence loaded by id and lets the user edit it, delete it or open its vehicles. Each
 * load clears the maps and asks AMapFenceFactory.requestData with whichever map objects exist. A
 * GetFenceFromIdResp arriving in onResult fills the text views. onInitValue loads at once when
 * isAMap() holds, and onMapReady loads whenever the Google map becomes ready. A saved edit or a
 * successful delete sets ReloadCode with changeFence(), and a saved edit also reloads the fence.
 */
package com.solriria.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.android.gms.maps.GoogleMap;
import com.solriria.personal.R;
import com.solriria.personal.dialog.ConfirmDialog;
import com.solriria.personal.factory.AMapFenceFactory;
import com.solriria.personal.utils.Constants;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetFenceFromIdResp;
import com.work.api.open.model.RemoveFenceReq;
import com.work.api.open.model.client.OpenFence;
import com.work.util.ToastUtil;

/**
 * One fence on the map with its name, type, alarm and address; edit, delete and its vehicles.
 * The fence id comes in the extra "FenceDetailActivity". After an edit or a delete the result is
 * ReloadCode with type "changeFence" and the id.
 */
public class FenceDetailActivity extends MapViewActivity implements View.OnClickListener,
        AMap.InfoWindowAdapter, GoogleMap.InfoWindowAdapter {

    private String mFenceId;
    private AMapFenceFactory mFenceFactory;
    private TextView mName;
    private TextView mType;
    private TextView mAlarm;
    private TextView mAddress;

    /**
     * Alarm bits: 1 entering, 2 leaving, 3 both.
     */
    public static String AlarmContent(Context context, int alarm) {
        // Alarm 3 gives both texts joined by "、". Any other value outside 1 to 3, such as 0, gives
        // the "none" text.
        switch (alarm) {
            case 1:
                return context.getString(R.string.layout_fence_alarm_in);
            case 2:
                return context.getString(R.string.layout_fence_alarm_out);
            case 3:
                return context.getString(R.string.layout_fence_alarm_in) + "、" + context.getString(R.string.layout_fence_alarm_out);
            default:
                return context.getString(R.string.text_scheduling_type_none);
        }
    }

    @Override
    public int onCustomContentId() {
        return R.layout.activity_fence_detail;
    }

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mName = findViewById(R.id.fence_name);
        mType = findViewById(R.id.fence_type);
        mAlarm = findViewById(R.id.fence_alarm);
        mAddress = findViewById(R.id.fence_address);
        findViewById(R.id.editor).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.vehicles).setOnClickListener(this);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        // The id is reused for every reload, for the delete request, for the vehicles screen and
        // in the change result.
        mFenceId = getIntent().getStringExtra("FenceDetailActivity");
        mFenceFactory = new AMapFenceFactory(this);
        mFenceFactory.setInfoWindowAdapter(this);
        mFenceFactory.setGoogleInfoWindowAdapter(this);
        // The Google map is only ready in onMapReady.
        if (isAMap()) {
            requestData();
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        super.onMapReady(googleMap);
        requestData();
    }

    private void requestData() {
        // Both maps are cleared before each load, so a reload after an edit does not draw the new
        // shape over the old one.
        if (mAMap != null) {
            mAMap.clear();
        }
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        mFenceFactory.requestData(mFenceId, mAMap, mGoogleMap);
    }

    private Intent changeFence() {
        // Built fresh for each result, so the opener learns which fence changed.
        return new Intent().putExtra("type", "changeFence").putExtra("id", mFenceId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor:
                // Without a fence from the factory, the edit button does nothing.
                OpenFence fence = mFenceFactory.getOpenFence();
                if (fence != null) {
                    // Request code 0 is never checked; onActivityResult reacts only to the
                    // ReloadCode result.
                    FenceAddActivity.start(this, new Intent(this, FenceAddActivity.class)
                            .putExtra("FenceAddActivity", fence), 0);
                }
                break;
            case R.id.delete:
                // The delete request goes out only on confirm, with a loading indicator, and the
                // question quotes the name currently shown.
                new ConfirmDialog().setContent(getString(R.string.layout_delete) + "“" + mName.getText() + "”？")
                        .setOnConfirmListener(view -> {
                            RemoveFenceReq req = new RemoveFenceReq();
                            req.setIds(mFenceId);
                            showProgressLoading(false, false);
                            Solriria.getSession().removeFence(req, this);
                        }).show(getSupportFragmentManager(), "delete");
                break;
            case R.id.vehicles:
                FenceVehicleActivity.launcherFenceDetail(this, mFenceId, mName.getText().toString());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edit was saved: tell the opener and redraw.
        if (resultCode == Constants.ReloadCode) {
            // The result is set but the screen stays open, so the user can keep working before
            // going back.
            setResult(Constants.ReloadCode, changeFence());
            requestData();
        }
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        super.onResult(request, response);
        // A failure of either the load or the delete only shows its message.
        if (response.isSuccess()) {
            if (response instanceof GetFenceFromIdResp) {
                showFence(((GetFenceFromIdResp) response).getData());
            } else if (request instanceof RemoveFenceReq) {
                // The result is set before finish so that it reaches the opener.
                setResult(Constants.ReloadCode, changeFence());
                finish();
                ToastUtil.success(this, response.getMessage());
            }
        } else {
            ToastUtil.warning(this, response.getMessage());
        }
    }

    private void showFence(OpenFence fence) {
        mName.setText(fence.getFenceName());
        mAddress.setVisibility(View.VISIBLE);
        // As in the fence list: a polygon has no address line, a district only its name.
        switch (fence.getFenceType()) {
            case 2:
                mType.setText(R.string.text_polygon);
                mAddress.setVisibility(View.GONE);
                break;
            case 4:
                mType.setText(R.string.text_district);
                mAddress.setText(fence.getAddress());
                break;
            // Type 1 and any unlisted type show the address together with the radius.
            default:
                mType.setText(R.string.text_round);
                mAddress.setText(getString(R.string.text_fence_location, fence.getAddress(), fence.getRadius()));
                break;
        }
        mAlarm.setText(getString(R.string.text_fence_in_out, AlarmContent(this, fence.getAlarm())));
    }

    private View nameView() {
        TextView view = new TextView(this);
        view.setBackgroundResource(R.color.white);
        // The padding is in raw pixels, not scaled by density.
        view.setPadding(20, 10, 20, 10);
        view.setText(mName.getText());
        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Both map kinds replace the whole info window with this label, so getInfoContents returns
        // null for each.
        return nameView();
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(@NonNull com.google.android.gms.maps.model.Marker marker) {
        return nameView();
    }

    @Override
    public View getInfoContents(@NonNull com.google.android.gms.maps.model.Marker marker) {
        return null;
    }
}
