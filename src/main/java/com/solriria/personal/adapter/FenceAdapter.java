/*
 * Lists geofences and, when given a MapFenceDialog, lets each row show or hide that fence on the
 * map. mFenceOverlays maps a fence id to the overlay the AMapFenceFactory listener delivered,
 * which is a Polygon, a Circle or a list of Polygons. It is the record of which fences are drawn:
 * row labels, removal and the dialog's count all read it. Showing a fence asks the factory for its
 * data, and the overlay arrives later through the listener, which stores it and updates the count.
 * Without a dialog, rows only describe the fence and link to its vehicle list.
 */
package com.solriria.personal.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Polygon;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.solriria.personal.activity.BaseActivity;
import com.solriria.personal.activity.FenceDetailActivity;
import com.solriria.personal.activity.FenceVehicleActivity;
import com.solriria.personal.dialog.MapFenceDialog;
import com.solriria.personal.factory.AMapFenceFactory;
import com.solriria.personal.utils.DateUtil;
import com.work.api.open.model.client.OpenFence;
import com.work.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class FenceAdapter extends BaseQuickAdapter<OpenFence, BaseViewHolder> {

    /**
     * Keyed by fence id. An entry is added only when the factory listener reports a drawn overlay,
     * and it is dropped when that overlay is taken off the map.
     */
    private final HashMap<String, Object> mFenceOverlays = new HashMap<>();

    private final MapFenceDialog mMapFenceDialog;
    /**
     * This is null exactly when mMapFenceDialog is null. convert returns before the switch is
     * wired in that case, so the click code never reaches a null factory.
     */
    private final AMapFenceFactory mMapFenceFactory;

    public FenceAdapter(List<OpenFence> data, MapFenceDialog mapFenceDialog) {
        super(R.layout.adapter_fence, data);
        mMapFenceDialog = mapFenceDialog;
        // The fence list screen has no map: no overlays to draw there.
        if (mapFenceDialog == null) {
            mMapFenceFactory = null;
            return;
        }
        // The factory's callback below is the only place entries enter mFenceOverlays.
        mMapFenceFactory = new AMapFenceFactory(mapFenceDialog.mMapManagerFragment.mActivity);
        mMapFenceFactory.setOnFenceChangeListener((openFence, o) -> {
            // A second tap before the first drawing came draws the fence again: the older
            // overlay goes, so the one recorded is the only one on the map.
            removeAMapOverlay(mFenceOverlays.put(openFence.getId(), o));
            ToastUtil.success(getContext(), R.string.toast_add_stop_success);
            // The dialog recounts only after the put above, so the new fence is included in the
            // number.
            mapFenceDialog.updateNumber();
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, OpenFence item) {
        helper.setText(R.id.plate_no, item.getFenceName());
        TextView group = helper.getView(R.id.group_name);
        // Rows without a group hide the group label entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(item.getGroupName())) {
            group.setVisibility(View.GONE);
        } else {
            group.setVisibility(View.VISIBLE);
            group.setText(item.getGroupName());
        }
        // The location line is reset to visible first, because a recycled row may have been a
        // polygon row that hid it.
        helper.setVisible(R.id.location, true);
        // Type 2 shows the polygon label with no location line. Type 4 shows the district label
        // with the address. Any other value is treated as a round fence, showing the address and
        // radius together.
        switch (item.getFenceType()) {
            case 2:
                helper.setText(R.id.type, R.string.text_polygon);
                helper.setVisible(R.id.location, false);
                break;
            case 4:
                helper.setText(R.id.type, R.string.text_district);
                helper.setText(R.id.location, item.getAddress());
                break;
            default:
                helper.setText(R.id.type, R.string.text_round);
                helper.setText(R.id.location, getContext().getString(R.string.text_fence_location, item.getAddress(), item.getRadius()));
                break;
        }
        int alarm = item.getAlarm();
        // The alarm code is turned into text by FenceDetailActivity.AlarmContent, then embedded in
        // the text_fence_in_out string.
        String alarmTxt = FenceDetailActivity.AlarmContent(getContext(), alarm);
        helper.setText(R.id.in_out, getContext().getString(R.string.text_fence_in_out, alarmTxt));
        // The dialog's activity is used when a dialog exists; otherwise the row view's context is
        // used. Either one is cast to BaseActivity, so it must be one.
        helper.getView(R.id.check_vehicle).setOnClickListener(v -> FenceVehicleActivity.launcherFenceDetail((BaseActivity) (mMapFenceDialog == null ? v.getContext() : mMapFenceDialog.getActivity()),
                item.getId(), item.getFenceName()));
        TextView enter = helper.getView(R.id.enter_content);
        TextView out = helper.getView(R.id.out_content);
        String enterBeginTime = item.getEnterBeginTime();
        String enterEndTime = item.getEnterEndTime();
        String outBeginTime = item.getOutBeginTime();
        String outEndTime = item.getOutEndTime();
        // An empty enter start time shows the all-times text and hides the exit line. Otherwise
        // both the enter and the exit window are shown.
        if (TextUtils.isEmpty(enterBeginTime)) {
            out.setVisibility(View.GONE);
            enter.setText(R.string.text_fence_time_all);
        } else {
            out.setVisibility(View.VISIBLE);
            // When the begin time compares later than the end time, the window runs into the next
            // day, so the end is shown with a "+1/" prefix. The exit window below follows the same
            // rule.
            enter.setText(DateUtil.getLongTime(enterBeginTime) > DateUtil.getLongTime(enterEndTime) ? getContext().getString(R.string.text_enter_time, enterBeginTime, "+1/" + enterEndTime)
                    : getContext().getString(R.string.text_enter_time, enterBeginTime, enterEndTime));
            out.setText(DateUtil.getLongTime(outBeginTime) > DateUtil.getLongTime(outEndTime) ? getContext().getString(R.string.text_out_time, outBeginTime, "+1/" + outEndTime)
                    : getContext().getString(R.string.text_out_time, outBeginTime, outEndTime));
        }
        TextView switchView = helper.getView(R.id.switch_view);
        // Without a map there is nothing to toggle, so the switch is hidden and the rest of the
        // binding is skipped.
        if (mMapFenceDialog == null) {
            switchView.setVisibility(View.GONE);
            return;
        }
        // The label is taken from mFenceOverlays rather than the view, so recycled rows show the
        // right state.
        switchView.setText(mFenceOverlays.get(item.getId()) != null ? R.string.label_hidden : R.string.label_show);
        switchView.setOnClickListener(v -> {
            Object o = mFenceOverlays.get(item.getId());
            // The label flips at once, but the map entry appears only when the factory listener
            // fires after requestData.
            if (o == null) {
                switchView.setText(R.string.label_hidden);
                // Both the AMap and the Google map handles of the dialog's fragment are passed,
                // and the factory does the drawing.
                mMapFenceFactory.requestData(item.getId(), mMapFenceDialog.mMapManagerFragment.mAMap, mMapFenceDialog.mMapManagerFragment.mGoogleMap);
            } else {
                switchView.setText(R.string.label_show);
                // The overlay leaves the map before its entry is dropped, and the count is updated
                // last so it sees the removal.
                removeAMapOverlay(o);
                mFenceOverlays.remove(item.getId());
                mMapFenceDialog.updateNumber();
                ToastUtil.success(getContext(), R.string.toast_remove_stop_success);
            }
        });
    }

    public void removeAllFences() {
        // Overlays are removed while walking the keys, and the map is cleared only after the loop,
        // because removing entries inside the loop would break the key iteration.
        for (String id : mFenceOverlays.keySet()) {
            removeAMapOverlay(mFenceOverlays.get(id));
        }
        mFenceOverlays.clear();
        // Rebinds every row so each switch label reads show again.
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Unlike removeAllFences, rows are not rebound here and the dialog count is not updated.
     */
    public void removeFence(String id) {
        Object overlay = mFenceOverlays.get(id);
        if (overlay != null) {
            removeAMapOverlay(overlay);
            mFenceOverlays.remove(id);
        }
    }

    /**
     * Handles exactly the types mFenceOverlays may hold; any other object stays on the map.
     */
    private void removeAMapOverlay(Object o) {
        if (o instanceof Polygon) {
            ((Polygon) o).remove();
        } else if (o instanceof Circle) {
            ((Circle) o).remove();
        } else if (o instanceof List) {
            for (Polygon polygon : (List<Polygon>) o) {
                polygon.remove();
            }
        }
    }

    /**
     * This is the live map rather than a copy, so a caller that edits it changes what this adapter
     * treats as drawn.
     */
    public HashMap<String, Object> getFenceOverlays() {
        return mFenceOverlays;
    }
}
