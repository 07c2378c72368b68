/*
 * Shows a bottom panel for one tracked vehicle and runs the actions a user can start from it.
 * setFragment and setOpenVehicle must be called before the panel is shown, because onResume closes
 * the panel when no vehicle is set and most click handlers use the host fragment's activity.
 * setOpenVehicle starts an address lookup and, when the fragment's map has a usable own position,
 * a distance lookup. updateOpenVehicleInfo fills the text views from the shared mOpenVehicle.
 * Server replies for lookups, share tokens, oil switching and sound recording all come back
 * through onResult, which updates the stored vehicle and refreshes only the affected rows.
 */
package com.solriria.personal.dialog;

import android.content.res.Resources;
import android.location.Location;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solriria.personal.R;
import com.solriria.personal.activity.WebHighActivity;
import com.solriria.personal.factory.ShareWxFactory;
import com.solriria.personal.fragment.MapManagerFragment;
import com.solriria.personal.utils.DateUtil;
import com.solriria.personal.utils.MapsUtils;
import com.solriria.personal.utils.Util;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.AdLogReq;
import com.work.api.open.model.ComputeDistanceReq;
import com.work.api.open.model.ComputeDistanceResp;
import com.work.api.open.model.GetAddressesReq;
import com.work.api.open.model.GetAddressesResp;
import com.work.api.open.model.GetShareTokenReq;
import com.work.api.open.model.GetShareTokenResp;
import com.work.api.open.model.SetOilStatusReq;
import com.work.api.open.model.SoundRecordingReq;
import com.work.api.open.model.SoundRecordingResp;
import com.work.api.open.model.client.OpenLngLat;
import com.work.api.open.model.client.OpenShare;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.SharedUtils;
import com.work.util.StringUtils;
import com.work.util.ToastUtil;
import com.workstation.view.MaterialMenuDrawable;
import com.workstation.view.MaterialMenuView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The dialog is its own click listener and its own network result listener, so every request it
 * sends is answered in onResult.
 */
public class MapVehicleInfoDialog extends BaseDialog
implements View.OnClickListener,
OnResultDataListener {

    /**
     * Host fragment. It supplies the activity used for pickers, toasts and web pages, the map used
     * for the own position, and the progress indicator, so it must be set before any click or
     * reply is handled.
     */
    private MapManagerFragment mFragment;
    private TextView mVehicleInfo,mUpdateDate,mHeartbeatDate
            ,mStatus,mMiles,mLocation,mLngLat
            ,mValidity,mHourUsed,mNumSatellite;
    private View mHourUsedLayout,mRenew;
    private Button mMore;
    /**
     * Current vehicle, read by every row and action. setOpenVehicle replaces it, and lookup
     * replies write address and distance back into it.
     */
    private OpenVehicle mOpenVehicle;
    /**
     * Created on first use and then reused. Its confirm lambda reads mOpenVehicle when it runs, so
     * it always acts on the vehicle shown at that moment.
     */
    private EditorDialog mShareLocation;
    private EditorDialog mSoundDialog;
    private Button mSound;
    /**
     * Forwarded as the isMock query value when the range page is opened.
     */
    private boolean isMockData;
    /**
     * Starts true and is cleared the first time getAddress sees an own-position latitude at or
     * below zero.
     */
    private boolean isGpsOpenTips = true;

    @Override
    public void onInitView() {
        super.onInitView();
        mVehicleInfo = findViewById(R.id.vehicle_info);
        mUpdateDate = findViewById(R.id.update_date);
        mHeartbeatDate = findViewById(R.id.heartbeat_date);
        mValidity = findViewById(R.id.validate_date);
        mMiles = findViewById(R.id.miles);
        mHourUsedLayout = findViewById(R.id.hour_used_layout);
        mHourUsed = findViewById(R.id.hour_used);
        mStatus = findViewById(R.id.status);
        mLocation = findViewById(R.id.location);
        mLngLat = findViewById(R.id.lng_lat);
        mMore = findViewById(R.id.more);
        mSound = findViewById(R.id.sound);
        mRenew = findViewById(R.id.to_renew);
        mNumSatellite = findViewById(R.id.num_satellite);

        // The close control is drawn as an X and shares the onClick switch with the other buttons.
        MaterialMenuView view = findViewById(R.id.close);
        view.setState(MaterialMenuDrawable.IconState.X);
        view.setOnClickListener(this);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        findViewById(R.id.range).setOnClickListener(this);
        findViewById(R.id.share_location).setOnClickListener(this);
        findViewById(R.id.doc_text).setOnClickListener(this);
        View hourAd = findViewById(R.id.hour_used_ad);
        // The same preference key, with default true, also decides the ad_open value sent to the
        // renew and sound pages. When false, both reward-ad buttons are hidden.
        boolean zjAdOpen = SharedUtils.getBoolean("zjAdOpen",true);
        hourAd.setOnClickListener(this);
        hourAd.setVisibility(zjAdOpen ? View.VISIBLE:View.GONE);
        View validateAd = findViewById(R.id.validate_date_ad);
        validateAd.setVisibility(zjAdOpen ? View.VISIBLE:View.GONE);
        validateAd.setOnClickListener(this);

        mRenew.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mSound.setOnClickListener(this);
        // Together with onGravity, onDimAmount and widthRatio, this keeps the panel at the bottom
        // without dimming, so the map behind it stays visible.
        setFlagNotFocusable();
        setBackgroundTransparent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are refreshed each time the panel resumes, so changes made to mOpenVehicle while it
        // was hidden appear on return.
        updateOpenVehicleInfo();
    }

    /**
     * Builds every row from mOpenVehicle, then calls updateLatLng and updateAddress for the
     * coordinate and address rows. With no vehicle it closes the panel instead, so callers must
     * set a vehicle first.
     */
    public void updateOpenVehicleInfo() {
        if (mOpenVehicle == null){
            dismiss();
            return;
        }
        // The builder holds the title first and is reused for the mileage row further down, after
        // setLength(0).
        StringBuilder synthesis = new StringBuilder();
        synthesis.append(mOpenVehicle.getPlateNo());
        // The name is joined to the plate with a hyphen only when present. For example, plate A1
        // with name Van gives "A1-Van", and with no name just "A1".
        if(!TextUtils.isEmpty(mOpenVehicle.getVehicleName())){
            synthesis.append("-");
            synthesis.append(mOpenVehicle.getVehicleName());
        }
        mVehicleInfo.setText(synthesis);

        String time = DateUtil.formatZoomTime(mOpenVehicle.getTime());
        mUpdateDate.setText(StringUtils.getTextHeight(getString(R.string.text_update_date_time,time),time,ContextCompat.getColor(getDialogContext(),R.color.color_333333)));
        String heartBeat = DateUtil.formatZoomTime(mOpenVehicle.getHeartbeat());
        mHeartbeatDate.setText(StringUtils.getTextHeight(getString(R.string.text_heartbeat_time,heartBeat),heartBeat,ContextCompat.getColor(getDialogContext(),R.color.color_333333)));

        String validity = mOpenVehicle.getValidity();
        long days = DateUtil.formatDayNumber(validity);
        // The renew entry shows for any day count at or below 30, including zero and negative
        // values, and is hidden above that.
        if (days <= 30){
            mRenew.setVisibility(View.VISIBLE);
        } else {
            mRenew.setVisibility(View.GONE);
        }
        mValidity.setText(StringUtils.getTextHeight(getString(R.string.text_validity_date,validity),validity,ContextCompat.getColor(getDialogContext(),R.color.color_333333)));
        String hourUsed,hour = mOpenVehicle.getHour(),used = mOpenVehicle.getUsed();
        // Only the exact string "0" hides the hour row. A null or any other value shows it, filled
        // from hour and used.
        if ("0".equals(hour)){
            mHourUsedLayout.setVisibility(View.GONE);
        } else {
            mHourUsedLayout.setVisibility(View.VISIBLE);
            hourUsed = getString(R.string.text_hour_used_str,hour,used);
            mHourUsed.setText(StringUtils.getTextHeight(getString(R.string.text_hour_used,hourUsed),hourUsed,ContextCompat.getColor(getDialogContext(),R.color.color_333333)));
        }
        String str;
        int color;
        String speed = getString(R.string.text_travel_report_km_h,mOpenVehicle.getSpeed());
        int status = mOpenVehicle.getGpsStatus();
        // Time since the status change. It feeds the default and case 3 texts, and the variable is
        // reused later for the ACC time.
        String jetLag = DateUtil.getJetLag(DateUtil.getLongTime(DateUtil.formatZoomTime(mOpenVehicle.getStatusTime())));
        // This text is prepared before the switch as the fallback. Only the default branch keeps
        // it, with the orange color; cases 1 to 3 replace both the text and the color.
        str = getString(R.string.text_vehicle_status_4)+"("+jetLag+")";
        switch (status){
            default:
                color = R.color.color_ff9f42;
                break;
            case 1:
                str = getString(R.string.text_vehicle_status_1);
                color = R.color.color_333333;
                break;
            case 2:
                // Status 2 shows the current speed instead of a status word, in the green color.
                str = speed;
                color = R.color.color_40d4b6;
            break;
            case 3:
                str = getString(R.string.text_vehicle_status_3)+"("+jetLag+")";
                color = R.color.color_ff5555;
            break;
        }

        /*
         * ACC
         * */
        String acc = "";
        // ACC "0" adds a plain label. ACC "1" adds a label with the time since the ACC change. Any
        // other value adds nothing, so no separator is written for it.
        if ("0".equals(mOpenVehicle.getAcc())){
            acc = getString(R.string.text_vehicle_acc_0);
        } else if ("1".equals(mOpenVehicle.getAcc())){
            jetLag = DateUtil.getJetLag(DateUtil.getLongTime(
                    DateUtil.formatZoomTime(mOpenVehicle.getAccTime())));
            acc = getString(R.string.text_vehicle_acc_1, jetLag);
        }
        // Each optional part below is added after a " | " separator only when it is non-empty. The
        // whole string is then colored with the color chosen in the switch.
        if (!TextUtils.isEmpty(acc)){
            str += " | ";
            str += acc;
        }

        String voltage = mOpenVehicle.getVoltage();
        if (!TextUtils.isEmpty(voltage)){
            str += " | ";
            str += getString(R.string.text_voltage_item,voltage);
        }

        String batteryVoltage = mOpenVehicle.getBatteryVoltage();
        if (!TextUtils.isEmpty(batteryVoltage)){
            str += " | ";
            str += getString(R.string.text_battery_voltage,batteryVoltage);
        }

        String oilVolume = mOpenVehicle.getOilVolume();
        if (!TextUtils.isEmpty(oilVolume)){
            str += " | ";
            str += getString(R.string.text_oil_volume,oilVolume);

            // Main and vice tank volumes are added, with no separator, only when the total volume
            // and both tank values are present.
            String mainOilVolume = mOpenVehicle.getMainOilVolume();
            String viceOilVolume = mOpenVehicle.getViceOilVolume();
            if (!TextUtils.isEmpty(mainOilVolume)&&!TextUtils.isEmpty(viceOilVolume)){
                String textMain = getString(R.string.text_oil_main,mainOilVolume);
                String textVice = getString(R.string.text_oil_vice,viceOilVolume);
                str+=textMain+textVice;
            }
        }

        String oil = mOpenVehicle.getDegree1();
        if (!TextUtils.isEmpty(oil)){
            str += " | ";
            str += getString(R.string.text_oil_degree1,oil);
        }
        mStatus.setText(StringUtils.getTextHeight(getString(R.string.text_vehicle_status,str),str, ContextCompat.getColor(getDialogContext(),color) ));

        // The title is already set, so the builder is cleared here and reused for the mileage
        // line.
        synthesis.setLength(0);
        // Both mileages go through kmUnit, so values above 1000 meters show as kilometers with one
        // decimal.
        String totalMiles = kmUnit( mOpenVehicle.getTotalMiles() );
        String todayMiles = kmUnit( mOpenVehicle.getTodayMiles() );
        str = getString(R.string.text_vehicle_miles,totalMiles,todayMiles);
        synthesis.append(str);

        String todayVol = mOpenVehicle.getTodayVol();
        if (!TextUtils.isEmpty(todayVol)){
            str = getString(R.string.text_vehicle_vol,todayVol);
            synthesis.append(str);
        }
        mMiles.setText(synthesis);

        updateLatLng();
        // Tapping the coordinates, like tapping the address, opens an external map for the vehicle
        // position.
        mLngLat.setOnClickListener(this);
        int oilStatus = mOpenVehicle.getOilStatus();
        int deviceType = mOpenVehicle.getImeiDeviceType();
        // Bit 1024, 8192 or 32768 or an oil status above zero shows the More button. The menu built
        // in onClick lists items for oil status 1 or 2 and for bits 1024, 8192 and 32768, so keep
        // the two sets of checks in step.
        if ((deviceType & 1024) > 0 || oilStatus > 0 || (deviceType & 8192) > 0 || (deviceType & 32768) > 0){
            mMore.setVisibility(View.VISIBLE);
        } else {
            mMore.setVisibility(View.GONE);
        }
        // Bit 0x100 (256) of the device type alone controls whether the sound button is shown.
        if ((deviceType & 0x100) > 0){
            mSound.setVisibility(View.VISIBLE);
        } else {
            mSound.setVisibility(View.GONE);
        }

        // The satellite row is shown only when the count text is non-empty. Its number is passed
        // as the highlighted part of the label.
        if (!TextUtils.isEmpty(mOpenVehicle.getNumSatellite())){
            mNumSatellite.setVisibility(View.VISIBLE);
            mNumSatellite.setText(StringUtils.getTextHeight(
                    getString(R.string.text_vehicle_num_satellite, mOpenVehicle.getNumSatellite()),
                    mOpenVehicle.getNumSatellite(), ContextCompat.getColor(getDialogContext(),R.color.color_333333)));
        }else {
            mNumSatellite.setVisibility(View.GONE);
        }

        updateAddress();
    }

    /**
     * Values above 1000 are rounded to tenths of a kilometer. For example, 12345 becomes
     * 12345/100f = 123.45, rounded to 123, divided by 10 gives "12.3km". Exactly 1000 stays
     * "1000m", and 1001 becomes "1.0km".
     */
    private String kmUnit(long meters){
        if (meters > 1000){
            return Math.round(meters/100f)/10f + "km";
        }
        return meters +"m";
    }

    /**
     * Called from the full refresh and from the address reply. It returns early when the vehicle
     * or the view is not ready yet, so a reply that arrives before onInitView does not touch a
     * missing view.
     */
    private void updateAddress(){
        if (mOpenVehicle == null || mLocation == null){
            return;
        }
        String address = mOpenVehicle.getAddress();
        mLocation.setText(StringUtils.getTextHeight(getString(R.string.text_vehicle_location,address),address,ContextCompat.getColor(getDialogContext(),R.color.color_2da0f0)));
        mLocation.setOnClickListener(this);
    }

    /**
     * Longitude and latitude are joined with a full-width comma. Only the coordinate pair is
     * highlighted, and a distance, when known, is added after a space. With no distance the text
     * ends in that space.
     */
    private void updateLatLng(){
        String lngLat = mOpenVehicle.getLng()+"，"+mOpenVehicle.getLat();
        String distance = mOpenVehicle.getDistance();
        if (!TextUtils.isEmpty(distance)){
            // The stored distance is already formatted by kmUnit in onResult, so only the label
            // template is added here.
            distance = getString(R.string.text_vehicle_distance,distance);
        }
        String str = lngLat + " "+distance;
        mLngLat.setText(StringUtils.getTextHeight(getString(R.string.text_vehicle_lng_lat,str),lngLat,ContextCompat.getColor(getDialogContext(),R.color.color_2da0f0)));
    }

    @Override
    public int onGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public float onDimAmount() {
        return 0f;
    }

    /**
     * Returns this so it can be chained with other setup calls when the panel is created.
     */
    public MapVehicleInfoDialog setFragment(MapManagerFragment mFragment) {
        this.mFragment = mFragment;
        return this;
    }

    /**
     * Carries the previous address and distance onto the new object so the panel keeps showing
     * them until fresh lookups return. Address and distance are requested again unless both
     * coordinates match the previous vehicle. mFragment must already be set,
     * because getAddress reads mFragment.mAMap.
     */
    public void setOpenVehicle(OpenVehicle openVehicle) {
        // A first vehicle always triggers lookups. A later one triggers them only when latitude or
        // longitude changed.
        boolean isNetwork = true;
        if (mOpenVehicle != null){
            // The old address and distance are copied in before the old object is replaced, so the
            // rows do not go blank while new lookups are pending.
            openVehicle.setAddress(mOpenVehicle.getAddress());
            openVehicle.setDistance(mOpenVehicle.getDistance());
            if (mOpenVehicle.getLat() == openVehicle.getLat() && mOpenVehicle.getLng() == openVehicle.getLng()){
                isNetwork = false;
            }
        }
        mOpenVehicle = openVehicle;
        if (isNetwork)
            getAddress();
    }

    @Override
    public void onClick(View view) {
        // All clickable views share this switch, and each case uses mOpenVehicle as it is at click
        // time.
        switch (view.getId()){
            case R.id.close:
                dismiss();
                break;
            case R.id.doc_text:
                WebHighActivity.startWebView(getDialogContext(),"https://doc.fleet.example/monitor/#%E5%A6%82%E4%BD%95%E6%9F%A5%E7%9C%8B%E8%BD%A6%E8%BE%86%E5%AE%9A%E4%BD%8D");
                break;
            case R.id.to_renew:
                // The renew page gets the plate as its search keyword and the current ad
                // preference.
                WebHighActivity.startWebView(getDialogContext(), "https://h5.fleet.example/#/pages/shop/renew"
                        + "?keyword="+mOpenVehicle.getPlateNo()
                        +"&ad_open="+ SharedUtils.getBoolean("zjAdOpen",true));
                break;
            case R.id.hour_used_ad:
            case R.id.validate_date_ad:
                AdLogReq reward = new AdLogReq();
                reward.setVehicleId(mOpenVehicle.getVehicleId());
                // The validity ad is logged with type 2 and the hour ad with type 1. The tapped
                // view is passed on to the ad loader.
                reward.setType(view.getId() == R.id.validate_date_ad ? 2:1);
                Util.loadRewardedAd(mFragment.mActivity,reward,view);
                break;
            case R.id.lng_lat:
            case R.id.location:
                MapsUtils.canMaps(mFragment.mActivity,String.valueOf(mOpenVehicle.getLat()),
                        String.valueOf(mOpenVehicle.getLng()),mOpenVehicle.getAddress());
                break;
            case R.id.range:
                if (mOpenVehicle != null)
                    WebHighActivity.startWebView(mFragment.mActivity,"https://h5.fleet.example/#/pages/maps/range?vehicleId="+mOpenVehicle.getVehicleId()+"&isMock="+isMockData);
                break;
            case R.id.more:
                // The menu entries are built from the same oil status and device-type bits that
                // decided whether this button is visible.
                if (mOpenVehicle == null) return;
                int oilStatus = mOpenVehicle.getOilStatus();
                int deviceType = mOpenVehicle.getImeiDeviceType();
                List<String> items = new ArrayList<>();
                Resources resources = mFragment.mActivity.getResources();
                String oil1 = resources.getString(R.string.text_oil_1);
                String oil2 = resources.getString(R.string.text_oil_2);
                // Only one oil entry is added: oil1 for status 1 or oil2 for status 2.
                if (oilStatus == 1){
                    items.add(oil1);
                } else if (oilStatus == 2){
                    items.add(oil2);
                }
                String config1 = resources.getString(R.string.text_config_1);
                String config2 = resources.getString(R.string.text_config_2);
                if ((deviceType & 1024) > 0){
                    items.add(config1);
                    items.add(config2);
                }
                String callConfig = resources.getString(R.string.text_student_1);
                if ((deviceType & 8192) > 0||(deviceType & 32768) > 0){
                    items.add(callConfig);
                }
                // The list length changes with the vehicle, so the chosen entry is matched by its
                // label instead of its position.
                mFragment.mActivity.showPickerPopup(items, (parent, itemView, position, id) -> {
                    String label = items.get(position);
                    if (label.equals(oil1) || label.equals(oil2)){
                        vehicleOil();
                    } else if (label.equals(config1)){
                        WebHighActivity.startWebView(mFragment.mActivity
                                ,"https://h5.fleet.example/#/module/jimi/config?vehicleId="
                                        +mOpenVehicle.getVehicleId()+"&plateNo="+ mOpenVehicle.getPlateNo());
                    } else if (label.equals(config2)){
                        WebHighActivity.startWebView(mFragment.mActivity
                                ,"https://h5.fleet.example/#/module/jimi/send?vehicleId="
                                        +mOpenVehicle.getVehicleId()+"&plateNo="+ mOpenVehicle.getPlateNo());
                    } else if (label.equals(callConfig)){
                        // When both bits 8192 and 32768 are set, 8192 wins and the student
                        // configuration page opens.
                        if ((deviceType & 8192) > 0){
                            WebHighActivity.startWebView(mFragment.mActivity
                                    , "https://h5.fleet.example/#/module/student/config"+"?vehicleId="
                                            +mOpenVehicle.getVehicleId()+"&plateNo="+ mOpenVehicle.getPlateNo());
                        } else {
                            WebHighActivity.startWebView(mFragment.mActivity
                                    , "https://h5.fleet.example/#/module/call/config"+"?vehicleId="
                                            +mOpenVehicle.getVehicleId()+"&plateNo="+ mOpenVehicle.getPlateNo());
                        }
                    }
                });
                break;
            case R.id.share_location:
                if (mShareLocation == null){
                    mShareLocation = new EditorDialog();
                    mShareLocation.setTitleResId(R.string.text_map_share_location)
                            .setEditorHintResId(R.string.hint_map_share_location)
                            .setOnConfirmListener(confirmView -> {
                                // The entered text is read as a number of hours. For example, "2"
                                // adds 2*3600*1000 = 7,200,000 ms to the current time, and that
                                // end time is sent as a formatted date string.
                                String hour = mShareLocation.value();
                                // Empty input shows an error and leaves the editor open. Only a
                                // non-empty value closes it and sends the request.
                                if (TextUtils.isEmpty(hour)){
                                    ToastUtil.error(getDialogContext(),R.string.toast_map_share_location);
                                    return;
                                }
                                mShareLocation.dismiss();
                                long time = Long.parseLong(hour) * 3600 * 1000 + System.currentTimeMillis();
                                String dateString = DateUtil.getYYYY_MM_dd_HH_mm_ss(new Date(time));
                                GetShareTokenReq req = new GetShareTokenReq();
                                req.setEndTime(dateString);
                                req.setVehicleId(mOpenVehicle.getVehicleId());
                                mFragment.showProgressLoading();
                                // The token reply reaches onResult, which uses this request's end
                                // time in the share title.
                                Solriria.getSession().getShareToken(req,this);
                            });
                }
                mShareLocation.show(getChildFragmentManager(),"share_location");
                break;
            case R.id.sound:
                // Picker positions 0, 1 and 2 open the configuration page, start a recording and
                // stop a recording. Position 3 and any later entry open the recordings page.
                String[] sounds = getResources().getStringArray(R.array.sound_array);
                mFragment.mActivity.showPickerPopup(sounds, (parent, itemView, position, id) -> {
                    if (position == 0){
                        WebHighActivity.startWebView(mFragment.mActivity,"https://h5.fleet.example/#/pages/sound/config?vehicleId="+mOpenVehicle.getVehicleId()+"&plateNo="+ mOpenVehicle.getPlateNo()+"&ad_open="+SharedUtils.getBoolean("zjAdOpen",true));
                    } else if (position == 1){
                        if (mSoundDialog == null){
                            // The recording editor is created once with a default of 10 and then
                            // reused. Its confirm handler reads the seconds from the confirm
                            // view's tag.
                            mSoundDialog = new EditorDialog()
                                    .setTitleResId(R.string.label_sound_title)
                                    .setDefaultValue(String.valueOf(10))
                                    .setEditorHintResId(R.string.hint_sound);
                            mSoundDialog.setOnConfirmListener(confirmView -> {
                                String second = (String) confirmView.getTag();
                                if (TextUtils.isEmpty(second)){
                                    ToastUtil.error(mFragment.mActivity,R.string.hint_sound);
                                    return;
                                }
                                mSoundDialog.dismiss();
                                mFragment.showProgressLoading(false,false);
                                SoundRecordingReq req = new SoundRecordingReq();
                                req.setVehicleId(mOpenVehicle.getVehicleId());
                                req.setSecond(second);
                                Solriria.getSession().soundRecording(req,this);
                            });
                        }
                        mSoundDialog.show(getChildFragmentManager(),"sound");
                    } else if (position == 2){
                        new ConfirmDialog()
                                .setContent(R.string.text_stop_sound)
                                .setOnConfirmListener(confirmView -> {
                            mFragment.mActivity.showProgressLoading(false,false);
                            SoundRecordingReq req = new SoundRecordingReq();
                            req.setVehicleId(mOpenVehicle.getVehicleId());
                            // Stopping uses the same recording request with a length of "0", after
                            // a confirmation.
                            req.setSecond("0");
                            Solriria.getSession().soundRecording(req,this);
                        }).show(getChildFragmentManager(),"stop_sound");
                    } else {
                        if (mOpenVehicle != null)
                            WebHighActivity.startWebView(mFragment.mActivity,"https://h5.fleet.example/#/pages/sound/sound"+"?vehicleId="+mOpenVehicle.getVehicleId()+"&plateNo="+ mOpenVehicle.getPlateNo()+"&ad_open="+SharedUtils.getBoolean("zjAdOpen",true));
                    }
                });
                break;
        }
    }

    /**
     * Switches the oil state to the other value after a confirmation: status 1 sends 2, and status
     * 2 sends 1. Any other status does nothing. The success toast comes from onResult.
     */
    private void vehicleOil() {
        int oilStatus = mOpenVehicle.getOilStatus();
        if (oilStatus == 1){
            new ConfirmDialog()
                    .setContent(R.string.text_oil_1_confirm)
                    .setOnConfirmListener(confirmView -> {
                        SetOilStatusReq req = new SetOilStatusReq();
                        req.setStatus(2);
                        req.setVehicleId(mOpenVehicle.getVehicleId());
                        mFragment.showProgressLoading();
                        Solriria.getSession().setOilStatus(req,this);
                    }).show(getChildFragmentManager(),"oil");
        } else if (oilStatus == 2) {
            new ConfirmDialog().setContent(R.string.text_oil_2_confirm)
                    .setOnConfirmListener(confirmView -> {
                        SetOilStatusReq req = new SetOilStatusReq();
                        req.setStatus(1);
                        req.setVehicleId(mOpenVehicle.getVehicleId());
                        mFragment.showProgressLoading();
                        Solriria.getSession().setOilStatus(req,this);
                    }).show(getChildFragmentManager(),"oil");
        }
    }

    /**
     * The address request is always sent. The distance request is sent only when the fragment's
     * map exists, reports a position, and that latitude is above zero.
     */
    private void getAddress() {
        GetAddressesReq req = new GetAddressesReq();
        req.setLats(String.valueOf(mOpenVehicle.getLat()));
        req.setLngs(String.valueOf(mOpenVehicle.getLng()));
        Solriria.getSession().getAddressesSingle(req,this);
        if (mFragment.mAMap != null){
            Location location = mFragment.mAMap.getMyLocation();
            if (location == null){
                return;
            }
            // A latitude at or below zero counts as no usable own position, so no distance is
            // requested.
            if (location.getLatitude() <= 0){
                if (isGpsOpenTips){
                    isGpsOpenTips = false;
                }
                return;
            }
            // Distance is measured from the user's own position to the vehicle, and the reply is
            // given in meters.
            ComputeDistanceReq distance = new ComputeDistanceReq();
            distance.setStartLat(location.getLatitude());
            distance.setStartLng(location.getLongitude());
            distance.setEndLat(mOpenVehicle.getLat());
            distance.setEndLng(mOpenVehicle.getLng());
            Solriria.getSession().computeDistance(distance,this);
        }
    }

    public OpenVehicle getOpenVehicle() {
        return mOpenVehicle;
    }

    public void setMockData(boolean mockData) {
        isMockData = mockData;
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        // Every reply is passed to the activity first. Then only the types this panel requested
        // are handled, and failures show the server message.
        mFragment.mActivity.onResult(request,response);
        if (response.isSuccess()){
            if (response instanceof GetAddressesResp){
                List<OpenLngLat> addresses = (( GetAddressesResp) response).getData();
                // Only the first result is used. An empty list or a null first entry leaves the
                // old address in place.
                if (!addresses.isEmpty()){
                    OpenLngLat addressesData = addresses.get(0);
                    if (addressesData != null){
                        mOpenVehicle.setAddress(addressesData.getAddress());
                        updateAddress();
                    }
                }
            } else if (response instanceof ComputeDistanceResp){
                long meters = (( ComputeDistanceResp)response).getData();
                // The meters are stored already formatted, so updateLatLng only wraps the text in
                // its label.
                mOpenVehicle.setDistance(kmUnit(meters));
                updateLatLng();
            } else if (response instanceof GetShareTokenResp){
                OpenShare data = (( GetShareTokenResp) response).getData();
                // The end time comes from the original request, because the reply carries only
                // share data.
                GetShareTokenReq req = (GetShareTokenReq) request;
                String titleText = getDialogContext().getResources()
                        .getString(R.string.text_share_wx_location,mOpenVehicle.getPlateNo(),req.getEndTime());
                ShareWxFactory.getInstance(mFragment.mActivity).shareVehicleLocation(data, titleText);
            } else if (request instanceof SetOilStatusReq){
                ToastUtil.success(mFragment.mActivity,R.string.toast_oil_success);
            } else if (response instanceof SoundRecordingResp){
                // The recording reply's data is shown as an info toast.
                String message = (( SoundRecordingResp)response).getData();
                ToastUtil.info(mFragment.mActivity,message);
            }
        } else {
            ToastUtil.error(mFragment.mActivity,response.getMessage());
        }
    }

    @Override
    public float widthRatio() {
        return 1f;
    }

}
