/*
 * Lists stops and lets each row place or remove a marker for that stop on an AMap. mStopMarker
 * maps a stop id to its marker, and it backs each row's switch state, the dialog's count and bulk
 * removal. Tapping a switch either builds a marker from an inflated view and moves the camera to
 * it, or removes the existing marker. Either way, MapStopDialog then updates its count. setAMap
 * must be called before any marker is added, since addStop draws through getAMap.
 */
package com.solriria.personal.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.solriria.personal.dialog.MapStopDialog;
import com.work.api.open.model.client.OpenStop;
import com.work.util.SizeUtils;
import com.work.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class MapStopAdapter extends BaseQuickAdapter<OpenStop, BaseViewHolder> {

    /**
     * This stays null until setAMap is called.
     */
    private AMap mAMap;
    private final HashMap<String, Marker> mStopMarker = new HashMap<>();
    private final MapStopDialog mMapStopDialog;


    public MapStopAdapter(List<OpenStop> data, MapStopDialog mapStopDialog) {
        super(R.layout.adapter_map_stop, data);
        mMapStopDialog = mapStopDialog;
    }

    @Override
    protected void convert(BaseViewHolder helper, OpenStop item) {
        helper.setText(R.id.name, item.getSortName());
        StringBuilder remark = new StringBuilder();
        remark.append(item.getAddress());
        if (!TextUtils.isEmpty(item.getRemark())) {
            remark.append("\n").append(item.getRemark());
        }
        helper.setText(R.id.remark, remark);
        helper.setText(R.id.group_name, item.getGroupName());

        SwitchCompat view = helper.getView(R.id.switch_view);
        // Stops lacking a latitude or longitude hide the switch, because addStop parses both
        // strings as doubles.
        if (TextUtils.isEmpty(item.getLat()) || TextUtils.isEmpty(item.getLng())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // The checked state comes from mStopMarker, so a recycled row shows whether its own stop
        // has a marker.
        view.setChecked(mStopMarker.get(item.getId()) != null);
        view.setOnClickListener(v -> {
            Marker marker = mStopMarker.get(item.getId());
            if (marker == null) {
                marker = addStop(item, null);
                // addStop returns null only for a null stop, so for any listed stop the camera
                // moves to the new marker.
                if (marker != null) {
                    getAMap().moveCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
                    ToastUtil.success(getContext(), R.string.toast_add_stop_success);
                }
            } else {
                marker.remove();
                mStopMarker.remove(item.getId());
                ToastUtil.success(getContext(), R.string.toast_remove_stop_success);
            }
            // The count is refreshed after either branch, once mStopMarker already reflects the
            // change.
            mMapStopDialog.updateNumber();
        });
    }

    /**
     * Created on the first new marker and reused for every later one.
     */
    private LayoutInflater mInflater;

    private Marker addStop(OpenStop cur, MarkerOptions mo) {
        if (cur == null) {
            return null;
        }
        // Given options, as in reloadStopMarker, are reused as they are. With null options, a
        // fresh icon and position are built from the stop.
        MarkerOptions markerOptions = mo;
        if (mo == null) {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(getContext());
            }
            View view = mInflater.inflate(R.layout.map_mark_car, null);
            TextView tv = view.findViewById(R.id.plate_no);
            tv.setText(cur.getSortName());
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2da0f0));
            ImageView carImage = view.findViewById(R.id.image_car);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) carImage.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The car image is forced to 30 by 30 dp inside the marker view, whatever the layout
            // sets.
            layoutParams.height = SizeUtils.dp2px(getContext(), 30);
            layoutParams.width = SizeUtils.dp2px(getContext(), 30);
            carImage.setLayoutParams(layoutParams);
            carImage.setImageResource(R.drawable.express);
            markerOptions = new MarkerOptions();
            // The inflated view becomes the marker icon here, so its text, color and image must
            // already be set by this point.
            markerOptions.icon(BitmapDescriptorFactory.fromView(view));
            LatLng latLng = new LatLng(Double.parseDouble(cur.getLat()),
                    Double.parseDouble(cur.getLng()));
            markerOptions.position(latLng);
        }
        Marker marker = getAMap().addMarker(markerOptions);
        // Storing the stop on the marker lets reloadStopMarker rebuild it later from the marker
        // alone.
        marker.setObject(cur);
        // Adding a stop that already has an entry overwrites that entry with the new marker.
        mStopMarker.put(cur.getId(), marker);
        return marker;
    }

    /**
     * Draws every recorded stop again on the current map, using the old marker's options and
     * stored stop. Each entry is replaced by its new marker; overwriting existing keys is not a
     * structural change, so the key loop stays valid.
     */
    public void reloadStopMarker() {
        for (String id : mStopMarker.keySet()) {
            Marker marker = mStopMarker.get(id);
            if (marker == null) {
                continue;
            }
            addStop((OpenStop) marker.getObject(), marker.getOptions());
        }
    }

    public void removeAllStop() {
        for (String id : mStopMarker.keySet()) {
            Marker marker = mStopMarker.get(id);
            if (marker == null) {
                continue;
            }
            marker.remove();
        }
        // The map is cleared only after the loop so the key iteration is not disturbed, then every
        // row is rebound so all switches show off.
        mStopMarker.clear();
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Unlike removeAllStop, this neither rebinds rows nor updates the dialog's count.
     */
    public void removeStop(String id) {
        Marker marker = mStopMarker.get(id);
        if (marker != null) {
            marker.remove();
            mStopMarker.remove(id);
        }
    }

    /**
     * This is the live map rather than a copy, so callers see and can change the same marker
     * record.
     */
    public HashMap<String, Marker> getStopMarker() {
        return mStopMarker;
    }

    public void setAMap(AMap AMap) {
        this.mAMap = AMap;
    }

    public AMap getAMap() {
        return mAMap;
    }
}
