/*
 * Builds a fence from map taps, place search and the fence dialog, then sends it as an add or an
 * update. The working shape lives in mFenceType, mCenter, mRadius, mPoints and the four window
 * strings. Every change that affects the shape calls drawFence, which removes the old overlay,
 * draws the new one and decides whether submit is enabled. Submit opens the dialog, whose confirm
 * runs save to build an AddFenceReq. Search tips, the group list and the save answer all come back
 * through onResult.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.adapter.FenceAddPoiAdapter;
import com.solriria.personal.dialog.FenceAddDialog;
import com.solriria.personal.factory.AMapFenceFactory;
import com.solriria.personal.utils.Constants;
import com.solriria.personal.utils.DateUtil;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.AddFenceReq;
import com.work.api.open.model.InputTipsReq;
import com.work.api.open.model.InputTipsResp;
import com.work.api.open.model.ListGroupResp;
import com.work.api.open.model.OpenGroup;
import com.work.api.open.model.client.OpenFence;
import com.work.api.open.model.client.OpenInputTips;
import com.work.api.open.model.client.OpenLngLat;
import com.work.api.open.model.client.OpenTips;
import com.work.util.KeyboardUtils;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Places a round fence (tap the map or pick a searched place for the centre, radius in the dialog)
 * or a polygon (each tap adds a corner) and saves it with FenceAddDialog. With an OpenFence in the
 * extra "FenceAddActivity" the fence is edited instead. A save returns ReloadCode.
 */
public class FenceAddActivity extends MapViewActivity implements View.OnClickListener, TextWatcher,
        BaseQuickAdapter.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Column flags for the picker library, so both the begin and end pickers show only hour and
     * minute.
     */
    private static final boolean[] HOUR_MINUTE = {false, false, false, true, true, false};

    private EditText mSearch;
    private RecyclerView mPoiList;
    private View mSearchLayout;
    private View mTimeLayout;
    private TextView mEnterTime;
    private TextView mOutTime;
    private RadioGroup mTypeGroup;
    private View mClear;
    private View mSubmit;
    private FenceAddPoiAdapter mPoiAdapter;
    private FenceAddDialog mDialog;

    /**
     * Non-null only when editing. It switches the title, hides the type choice, sets the id that
     * turns the request into an update, and supplies the adcode for a district.
     */
    private OpenFence mOpenFence;
    /**
     * 1 round, 2 polygon, 4 district (only kept when editing one).
     */
    private int mFenceType = 1;
    private LatLng mCenter;
    /**
     * Starts at 1000 for a new fence and is replaced by the fence's radius when editing. The value
     * is passed straight to the circle overlay.
     */
    private int mRadius = 1000;
    private String mAddress;
    /**
     * Polygon corners in tap order. When editing they are filled from the fence's lngLats, and the
     * clear button removes the last one.
     */
    private final List<LatLng> mPoints = new ArrayList<>();
    private Circle mCircle;
    private Polygon mPolygon;
    private String mEnterBeginTime;
    private String mEnterEndTime;
    private String mOutBeginTime;
    private String mOutEndTime;

    public static void start(BaseActivity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int onCustomContentId() {
        return R.layout.activity_fence_add;
    }

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mSearch = findViewById(R.id.search);
        mPoiList = findViewById(R.id.poi_list);
        mSearchLayout = findViewById(R.id.search_layout);
        mTimeLayout = findViewById(R.id.fence_time_layout);
        mEnterTime = findViewById(R.id.enter_time);
        mOutTime = findViewById(R.id.out_time);
        mTypeGroup = findViewById(R.id.type_group);
        mClear = findViewById(R.id.clear);
        mSubmit = findViewById(R.id.submit);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        mPoiAdapter = new FenceAddPoiAdapter(null);
        mPoiAdapter.setOnItemClickListener(this);
        mPoiList.setLayoutManager(new LinearLayoutManager(this));
        mPoiList.setAdapter(mPoiAdapter);
        mSearch.addTextChangedListener(this);
        mClear.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mEnterTime.setOnClickListener(this);
        mOutTime.setOnClickListener(this);
        findViewById(R.id.time_confirm).setOnClickListener(this);

        // The defaults come from string resources. When editing, all four are replaced by the
        // fence's windows, but only if its enter begin time is non-empty.
        mEnterBeginTime = mOutBeginTime = getString(R.string.layout_range_s_time);
        mEnterEndTime = mOutEndTime = getString(R.string.layout_range_e_time);
        mDialog = new FenceAddDialog()
                .setSearchView(mSearchLayout)
                .setFenceTimeLayout(mTimeLayout)
                .setRadiusWatcher(mRadiusWatcher)
                .setOnConfirmListener(v -> save());

        mOpenFence = (OpenFence) getIntent().getSerializableExtra("FenceAddActivity");
        if (mOpenFence != null) {
            setTitleName(R.string.activity_fenceditor);
            mFenceType = mOpenFence.getFenceType();
            mRadius = mOpenFence.getRadius();
            mAddress = mOpenFence.getAddress();
            mCenter = new LatLng(mOpenFence.getLat(), mOpenFence.getLng());
            if (mOpenFence.getLngLats() != null) {
                for (OpenLngLat p : mOpenFence.getLngLats()) {
                    mPoints.add(new LatLng(p.getLat(), p.getLng()));
                }
            }
            if (!TextUtils.isEmpty(mOpenFence.getEnterBeginTime())) {
                mEnterBeginTime = mOpenFence.getEnterBeginTime();
                mEnterEndTime = mOpenFence.getEnterEndTime();
                mOutBeginTime = mOpenFence.getOutBeginTime();
                mOutEndTime = mOpenFence.getOutEndTime();
            }
            // The shape kind stays; the group is not changed by an edit.
            mTypeGroup.setVisibility(View.GONE);
            mDialog.setOpenFence(mOpenFence);
        } else {
            setTitleName(R.string.layout_fence_add_title);
            // A new fence needs a group, so the group list is requested; an edit keeps its group
            // and skips the request.
            Solriria.getSession().listGroup(this);
        }
        // Runs for both add and edit, so the dialog's radius starts at 1000 or at the edited
        // fence's radius.
        mDialog.setRadius(mRadius);
        // The button is checked before the listener is set, so this first check does not call
        // onCheckedChanged. Any type other than 2, including 4, checks the round button.
        mTypeGroup.check(mFenceType == 2 ? R.id.type_polygon : R.id.type_round);
        mTypeGroup.setOnCheckedChangeListener(this);
        updateTimeText();
        drawFence();
    }

    private final TextWatcher mRadiusWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text that is not a number, such as an empty field while retyping "500", leaves both
            // the radius and the circle unchanged.
            try {
                mRadius = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
                return;
            }
            // Kept in the dialog too, which writes it back into the field when shown again.
            mDialog.setRadius(mRadius);
            drawFence();
        }
    };

    /**
     * Redraws the fence being placed; submit is enabled once the shape is complete.
     */
    private void drawFence() {
        boolean polygon = mFenceType == 2;
        mClear.setVisibility(polygon ? View.VISIBLE : View.GONE);
        // Submit needs at least 3 corners for a polygon or a centre for a round fence. A district
        // needs nothing, since its shape is not edited here. Two polygon taps leave submit
        // disabled, and the third enables it.
        mSubmit.setEnabled(mFenceType == 4 || (polygon ? mPoints.size() >= 3 : mCenter != null));
        // The clear and submit buttons are updated even before a map exists; only the overlays
        // wait for mAMap.
        if (mAMap == null) return;
        // Both overlays are removed first, so switching type never leaves the other shape drawn.
        if (mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }
        if (mPolygon != null) {
            mPolygon.remove();
            mPolygon = null;
        }
        // One or two corners still draw a partial polygon, so each tap shows at once; a district
        // draws nothing here.
        if (polygon && !mPoints.isEmpty()) {
            PolygonOptions options = new PolygonOptions()
                    .strokeColor(AMapFenceFactory.getStrokeColor())
                    .fillColor(AMapFenceFactory.getFillColor());
            for (LatLng p : mPoints) {
                options.add(p);
            }
            mPolygon = mAMap.addPolygon(options);
        } else if (mFenceType == 1 && mCenter != null) {
            mCircle = mAMap.addCircle(new CircleOptions().center(mCenter).radius(mRadius)
                    .strokeColor(AMapFenceFactory.getStrokeColor())
                    .fillColor(AMapFenceFactory.getFillColor()));
        }
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        if (mAMap == null) return;
        // A new round fence starts where the map looks.
        if (mCenter == null) {
            mCenter = mAMap.getCameraPosition().target;
            drawFence();
        }
        // The camera is fitted to whichever shape was drawn, with a 50-pixel margin around it.
        if (mCircle != null) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(AMapFenceFactory.calculateBounds(mCircle), 50));
        } else if (mPolygon != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng p : mPoints) {
                builder.include(p);
            }
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        super.onMapClick(latLng);
        // In district mode a tap changes nothing but still redraws.
        if (mFenceType == 2) {
            mPoints.add(latLng);
        } else if (mFenceType == 1) {
            mCenter = latLng;
            // A tapped centre has no known place name, so an address from an earlier search pick
            // or from the edited fence is dropped.
            mAddress = null;
        }
        drawFence();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching type keeps both the centre and the corners, so switching back shows the
        // earlier shape again.
        mFenceType = checkedId == R.id.type_polygon ? 2 : 1;
        drawFence();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                mDialog.show(getSupportFragmentManager(), "fence_add");
                break;
            case R.id.clear:
                // Nothing happens when no corner is left to undo.
                if (!mPoints.isEmpty()) {
                    mPoints.remove(mPoints.size() - 1);
                    drawFence();
                }
                break;
            case R.id.enter_time:
                pickTime(true);
                break;
            case R.id.out_time:
                pickTime(false);
                break;
            case R.id.time_confirm:
                // Back from the custom time window chosen in the dialog.
                mTimeLayout.setVisibility(View.GONE);
                mSearchLayout.setVisibility(View.VISIBLE);
                mDialog.setFenceTime(mEnterBeginTime, mEnterEndTime, mOutBeginTime, mOutEndTime);
                mDialog.show(getSupportFragmentManager(), "fence_add");
                break;
        }
    }

    /**
     * Asks for the begin and then the end of the enter or leave window.
     */
    private void pickTime(boolean enter) {
        // The end picker is opened from the begin picker's callback, so nothing is stored until
        // the end has also been chosen.
        new TimePickerBuilder(this, (begin, beginView) -> new TimePickerBuilder(this, (end, endView) -> {
            if (enter) {
                mEnterBeginTime = DateUtil.getHHmm(begin.getTime());
                mEnterEndTime = DateUtil.getHHmm(end.getTime());
            } else {
                mOutBeginTime = DateUtil.getHHmm(begin.getTime());
                mOutEndTime = DateUtil.getHHmm(end.getTime());
            }
            updateTimeText();
        }).setType(HOUR_MINUTE).build().show()).setType(HOUR_MINUTE).build().show();
    }

    private void updateTimeText() {
        mEnterTime.setText(getString(R.string.text_enter_time, mEnterBeginTime, mEnterEndTime));
        mOutTime.setText(getString(R.string.text_out_time, mOutBeginTime, mOutEndTime));
    }

    private void save() {
        // save returns without sending anything when the name or radius text is empty or the alarm
        // is negative.
        String name = mDialog.fenceName();
        if (TextUtils.isEmpty(name)) return;
        String radius = mDialog.fenceRadius();
        if (TextUtils.isEmpty(radius)) return;
        int alarm = mDialog.fenceAlarm();
        if (alarm < 0) return;
        AddFenceReq req = new AddFenceReq();
        req.setFenceName(name);
        req.setAlarm(alarm);
        req.setFenceType(mFenceType);
        req.setGroupCode(mDialog.groupCode());
        req.setAddress(mAddress);
        if (mFenceType == 2) {
            // "lng,lat;lng,lat;...", centred on the average of the corners.
            StringBuilder lngLats = new StringBuilder();
            double lat = 0;
            double lng = 0;
            for (LatLng p : mPoints) {
                if (lngLats.length() > 0) lngLats.append(';');
                lngLats.append(p.longitude).append(',').append(p.latitude);
                lat += p.latitude;
                lng += p.longitude;
            }
            req.setLngLats(lngLats.toString());
            req.setLat(lat / mPoints.size());
            req.setLng(lng / mPoints.size());
        } else if (mFenceType == 4) {
            // Type 4 only comes from an edited fence, so mOpenFence is set on this path.
            req.setAdcode(mOpenFence.getAdcode());
        } else {
            // The round radius is read from the dialog's text rather than from mRadius.
            req.setRadius(Integer.parseInt(radius));
            req.setLat(mCenter.latitude);
            req.setLng(mCenter.longitude);
        }
        // All day is sent as empty windows, so an edit can also clear them.
        boolean allDay = mDialog.isFenceTime1();
        // Otherwise each custom window is sent as the strings chosen in the pickers, or the
        // defaults and the edited fence's values if none were picked.
        req.setEnterBeginTime(allDay ? "" : mEnterBeginTime);
        req.setEnterEndTime(allDay ? "" : mEnterEndTime);
        req.setOutBeginTime(allDay ? "" : mOutBeginTime);
        req.setOutEndTime(allDay ? "" : mOutEndTime);
        showProgressLoading(false, false);
        if (mOpenFence != null) {
            // The same request carries the id, so the server updates instead of adding.
            req.setId(mOpenFence.getId());
            Solriria.getSession().updateFence(req, this);
        } else {
            Solriria.getSession().addFence(req, this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change with a non-empty trimmed keyword sends a request. An empty one hides the
        // list and sends nothing.
        String keyword = s.toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            mPoiList.setVisibility(View.GONE);
            return;
        }
        InputTipsReq req = new InputTipsReq();
        req.setKeyword(keyword);
        Solriria.getSession().inputTips(req, this);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        OpenTips tip = mPoiAdapter.getItem(position);
        mPoiList.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(this);
        LatLng latLng = new LatLng(tip.getLat(), tip.getLng());
        // Only a round fence takes the place as its centre and address. In polygon or district
        // mode the pick just moves the camera.
        if (mFenceType == 1) {
            mCenter = latLng;
            mAddress = tip.getName();
            drawFence();
        }
        if (mAMap != null) {
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        super.onResult(request, response);
        // A failed answer of any kind only shows its message, so a failed save keeps the screen
        // and its inputs open.
        if (!response.isSuccess()) {
            ToastUtil.warning(this, response.getMessage());
            return;
        }
        if (response instanceof InputTipsResp) {
            // An answer for an older keyword is dropped.
            if (!((InputTipsReq) request).getKeyword().equals(mSearch.getText().toString().trim())) return;
            OpenInputTips data = ((InputTipsResp) response).getData();
            // Missing data clears the list, which is then hidden by the item count check.
            mPoiAdapter.setNewData(data == null ? null : data.getTips());
            mPoiList.setVisibility(mPoiAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        } else if (response instanceof ListGroupResp) {
            List<OpenGroup> groups = ((ListGroupResp) response).getData();
            // The dialog picks the first group by default, so it needs at least one.
            if (groups != null && !groups.isEmpty()) {
                mDialog.setGroups(groups);
            }
        } else if (request instanceof AddFenceReq) {
            setResult(Constants.ReloadCode);
            finish();
            ToastUtil.success(this, response.getMessage());
        }
    }
}
