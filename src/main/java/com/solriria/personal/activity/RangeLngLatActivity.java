/*
 * Shows one vehicle's route on the AMap map and replays it with a moving car marker. When the view
 * starts, it scales the marker bitmaps, sets the date range to today, and sends a request. If the
 * launch intent does not carry a nonzero lat and lng, it asks for a travel track by id; otherwise
 * it asks for the vehicle's points between the chosen dates and times. Only a successful
 * GetRangeLngLatsResp is drawn: onResult fills the four stats and the title, builds a new car
 * marker and MovingPointOverlay, then calls addVehicleLngLats. The play-back button's tag (0 idle,
 * 1 playing) is shared by onClick, switchBack and move.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.solriria.personal.R;
import com.solriria.personal.dialog.CalendarDialog;
import com.solriria.personal.utils.DateUtil;
import com.solriria.personal.view.ShadowDrawable;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetRangeLngLatsReq;
import com.work.api.open.model.GetRangeLngLatsResp;
import com.work.api.open.model.GetTravelTrackReq;
import com.work.api.open.model.client.OpenLngLat;
import com.work.api.open.model.client.OpenRange;
import com.work.util.SizeUtils;
import com.work.util.StringUtils;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class RangeLngLatActivity extends MapViewActivity implements View.OnClickListener, MovingPointOverlay.MoveListener {
    /**
     * Intent extra keys; launcherRangeLngLat writes them, and requestLngLats and
     * onCustomTitleRight read them with a default of 0.
     */
    private final static String LAT = "lat";
    private final static String LNG = "lng";
    /**
     * Marker icons scaled once in onInitValue and reused for every response; mCar is the replay
     * car, sized separately.
     */
    private Bitmap mStartMap;
    private Bitmap mEndMap;
    private Bitmap mStopMap;
    private Bitmap mCar;
    /**
     * Car marker moved by mMovePointOverlay; each successful range response replaces it.
     */
    private Marker mMoveCar;
    private View mRangeDateLayout;
    private TextView mRangeSTime;
    private TextView mRangeETime;
    private TextView mRangeDate;
    /**
     * Time pickers and the calendar dialog are built on first tap and reused after that.
     */
    private TimePickerView mSTimePicker;
    private TimePickerView mETimePicker;
    private CalendarDialog mDate;
    /**
     * Date part of the range request; each is joined with the matching time text in
     * requestLngLats.
     */
    private String mStartDate;
    private String mEndDate;
    private TextView mMaxSpeed;
    private TextView mRunTime;
    private TextView mAvgSpeed;
    private TextView mRunMileage;
    private TextView mPlayBack;
    /**
     * Set only in onResult, so addVehicleLngLats, play back and move all depend on a range
     * response having arrived first.
     */
    private MovingPointOverlay mMovePointOverlay;
    /**
     * Points of the last drawn response; move indexes this list with the overlay's index.
     */
    private List<OpenLngLat> mLatLngs;
    /**
     * Maps each drawn LatLng back to its point so the start and end markers can show the point's
     * time; insertion order is kept.
     */
    private HashMap<LatLng, OpenLngLat> mLatLngMap;

    /**
     * Looks up the stats, play-back button and date-filter views that the rest of the activity
     * fills and listens to.
     */
    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mMaxSpeed = findViewById(R.id.max_speed);
        mRunTime = findViewById(R.id.run_time);
        mAvgSpeed = findViewById(R.id.avg_speed);
        mRunMileage = findViewById(R.id.run_mileage);
        mPlayBack = findViewById(R.id.play_back);
        mRangeDateLayout = findViewById(R.id.range_date_layout);
        mRangeSTime = findViewById(R.id.s_time);
        mRangeETime = findViewById(R.id.e_time);
        mRangeDate = findViewById(R.id.date);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        // Tag 0 means idle; onClick reads it to choose start or stop, and switchBack keeps it in
        // step with the button's look.
        mPlayBack.setTag(0);
        mPlayBack.setOnClickListener(this);
        mRangeDateLayout.setOnClickListener(this);
        mRangeDate.setOnClickListener(this);
        mRangeSTime.setOnClickListener(this);
        mRangeETime.setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        // Start and end icons get 20dp width, the stop icon 30dp, and all three get 30dp height
        // from scaleBitmap.
        mStartMap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_map_start);
        mStartMap = scaleBitmap(mStartMap, 20);

        mEndMap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_map_end);
        mEndMap = scaleBitmap(mEndMap, 20);

        mStopMap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_map_stop);
        mStopMap = scaleBitmap(mStopMap, 30);

        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_car_blue);

        // The car is scaled here rather than in scaleBitmap because it needs an 18x32dp size, not
        // a 30dp height. With a 72px-wide source and 36px for 18dp, kWidth is 0.5.
        float scaleWidth = SizeUtils.dp2px(this, 18f);
        float scaleHeight = SizeUtils.dp2px(this, 32f);

        float kWidth = scaleWidth / mBitmap.getWidth();
        float kHeight = scaleHeight / mBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(kWidth, kHeight);

        mCar = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);

        // Matches the idle tag 0 set above.
        playBackShadow(R.color.defaultColorPrimary);

        // The first request covers today to today, with whatever the two time views show.
        mStartDate = DateUtil.getYYYY_MM_DD(System.currentTimeMillis());
        mEndDate = mStartDate;

        mRangeDate.setText(getString(R.string.text_range_lng_lat_date, mStartDate, mEndDate));

        requestLngLats();
    }

    /**
     * Rebuilds the rounded, shadowed background of the play-back button with the given fill color;
     * switchBack uses it for the idle and playing looks.
     */
    private void playBackShadow(int id) {
        ShadowDrawable shadowDrawable = new ShadowDrawable.Builder()
                .setShape(2)
                .setBgColor(ContextCompat.getColor(this, id))
                .setShapeRadius(SizeUtils.dp2px(this, 8f))
                .setShadowColor(ContextCompat.getColor(this, R.color.color_992979FF))
                .setShadowRadius(SizeUtils.dp2px(this, 2f))
                .setOffsetX(SizeUtils.dp2px(this, 1f))
                .setOffsetY(SizeUtils.dp2px(this, 1f))
                .builder();
        ShadowDrawable.setShadowDrawable(mPlayBack, shadowDrawable);
    }

    /**
     * Scales to dp width and a fixed 30dp height, with no aspect ratio kept. A 60x60 source with
     * dp 20 at 3px per dp gives kWidth 60/60 = 1 and kHeight 90/60 = 1.5, so the result is 60x90.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int dp) {
        float scaleWidth = SizeUtils.dp2px(this, dp);
        float scaleHeight = SizeUtils.dp2px(this, 30f);

        float kWidth = scaleWidth / bitmap.getWidth();
        float kHeight = scaleHeight / bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(kWidth, kHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Resets the screen before each request: it hides play back, clears every map overlay and
     * marker, and puts the placeholder text into all four stats.
     */
    private void requestLngLats() {
        mPlayBack.setVisibility(View.GONE);
        mAMap.clear();

        String nan = getString(R.string.text_nan);
        mMaxSpeed.setText(StringUtils.getTextHeight(getString(R.string.text_travel_report_max_speed, nan),
                nan, ContextCompat.getColor(this, R.color.color_333333)));

        mRunTime.setText(StringUtils.getTextHeight(getString(R.string.text_travel_report_travel_time, nan),
                nan, ContextCompat.getColor(this, R.color.color_333333)));

        mAvgSpeed.setText(StringUtils.getTextHeight(getString(R.string.text_travel_report_avg_speed, nan),
                nan, ContextCompat.getColor(this, R.color.color_333333)));

        mRunMileage.setText(StringUtils.getTextHeight(getString(R.string.text_travel_report_travel, nan),
                nan, ContextCompat.getColor(this, R.color.color_333333)));

        Intent intent = getIntent();
        // Missing extras come back as 0, which sends the request down the travel-track branch
        // below.
        double lat = intent.getDoubleExtra(LAT, 0d);
        double lng = intent.getDoubleExtra(LNG, 0d);
        String id = intent.getStringExtra("RangeLngLatActivity");

        showProgressLoading(false, false);

        // Without a full coordinate pair the id refers to a recorded trip track
        if (lat == 0 || lng == 0) {
            GetTravelTrackReq request = new GetTravelTrackReq();
            request.setId(id);
            Solriria.getSession().getTravelTrack(request, this);
        } else {
            GetRangeLngLatsReq request = new GetRangeLngLatsReq();
            request.setVehicleId(id);

            // The time views hold hour and minute text, so ":00" adds seconds: "08:30" becomes
            // "<mStartDate> 08:30:00".
            String startTime = mRangeSTime.getText().toString() + ":00";
            String endTime = mRangeETime.getText().toString() + ":00";

            request.setStartTime(mStartDate + " " + startTime);
            request.setEndTime(mEndDate + " " + endTime);

            // The answer comes back through onResult.
            Solriria.getSession().getRangeLngLats(request, RangeLngLatActivity.this);
        }
    }

    /**
     * Only range mode, where lat is nonzero, gets the date-filter icon; its click opens the date
     * layout through onRightClickListener.
     */
    @Override
    public View onCustomTitleRight(TextView titleName) {
        double lat = getIntent().getDoubleExtra(LAT, 0d);
        if (lat == 0) {
            return super.onCustomTitleRight(titleName);
        }
        ImageView imageView = new ImageView(this);
        imageView.setPadding(SizeUtils.dp2px(this, 15f), SizeUtils.dp2px(this, 10f),
                0, SizeUtils.dp2px(this, 10f));
        imageView.setImageResource(R.mipmap.nav_date_filter);
        return imageView;
    }

    @Override
    public void onRightClickListener(View view) {
        super.onRightClickListener(view);
        mRangeDateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Expects at least one point: first is the first point and last the last, and both get markers.
     */
    private void addVehicleLngLats(List<OpenLngLat> lngLats) {
        // The map is reused across responses and cleared so points from an earlier route do not
        // give wrong marker times.
        if (mLatLngMap == null) {
            mLatLngMap = new LinkedHashMap<>();
        } else {
            mLatLngMap.clear();
        }

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        PolylineOptions polylineOptions = new PolylineOptions();
        List<Integer> colorValue = new ArrayList<>();
        // The gradient needs one color per point; colorValue is filled in the same order as the
        // polyline points.
        polylineOptions.useGradient(true);
        polylineOptions.width(SizeUtils.dp2px(this, 8f));
        LatLng first = null;
        LatLng last = null;

        for (OpenLngLat lngLat : lngLats) {
            double lat = lngLat.getLat();
            double lng = lngLat.getLng();
            last = new LatLng(lat, lng);
            polylineOptions.add(last);
            int speed = lngLat.getSpeed();
            int stopType = lngLat.getStopType();
            // Speed picks one of four color buckets: 45 falls in the "> 40" bucket, and exactly 20
            // is not "> 20", so it gets the last bucket.
            if (speed > 60) {
                colorValue.add(ContextCompat.getColor(this, R.color.color_0033FF));
            } else if (speed > 40) {
                colorValue.add(ContextCompat.getColor(this, R.color.color_66FF66));
            } else if (speed > 20) {
                colorValue.add(ContextCompat.getColor(this, R.color.color_FFCC33));
            } else {
                colorValue.add(ContextCompat.getColor(this, R.color.color_FF0033));
            }
            // Only the first point is kept as first, while last ends as the final point; both are
            // non-null only if the list is not empty.
            if (first == null) {
                first = last;
            }
            boundsBuilder.include(last);
            // Stop points get their own marker. The title is the stop's start, found by going
            // timeInterval seconds back from the point's time, so an interval of 300 gives a time
            // 300000 ms earlier.
            if (stopType == 1) {
                long timeInterval = lngLat.getTimeInterval();
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(last);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mStopMap));
                Marker marker = mAMap.addMarker(markerOptions);
                long longTime = DateUtil.getLongTime(lngLat.getTime());
                marker.setTitle(getString(R.string.text_range_s_date, DateUtil.getMM_DD_HH_mm(longTime - timeInterval * 1000)));
                marker.setSnippet(getString(R.string.text_range_e_date, DateUtil.getMM_DD_HH_mm(longTime)));
            }
            mLatLngMap.put(last, lngLat);
        }

        // The overlay replays exactly the drawn points in list order, which is what lets move
        // index mLatLngs. The car stays hidden until play back starts.
        mMovePointOverlay.setPoints(polylineOptions.getPoints());
        mMovePointOverlay.setVisible(false);
        polylineOptions.colorValues(colorValue);

        mAMap.addPolyline(polylineOptions);

        // Marks the start point, with the point's time as the snippet when the map lookup finds
        // it.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(first);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mStartMap));
        Marker marker = mAMap.addMarker(markerOptions);
        marker.setTitle(getString(R.string.text_range_s_time));
        OpenLngLat openLngLat = mLatLngMap.get(first);
        if (openLngLat != null) {
            marker.setSnippet(openLngLat.getTime());
        }

        // Marks the end point the same way with the end icon.
        markerOptions = new MarkerOptions();
        markerOptions.position(last);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mEndMap));
        marker = mAMap.addMarker(markerOptions);
        marker.setTitle(getString(R.string.text_range_e_time));
        openLngLat = mLatLngMap.get(last);
        if (openLngLat != null) {
            marker.setSnippet(openLngLat.getTime());
        }
        // Fits the camera to all the points with 30dp padding.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), SizeUtils.dp2px(this, 30f)));

        // Play back appears only once a route is drawn, so an empty response leaves it hidden from
        // requestLngLats.
        mPlayBack.setVisibility(View.VISIBLE);
    }

    /**
     * Failed responses show a warning toast. Successful responses of any other type only reach the
     * superclass.
     */
    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        super.onResult(request, response);
        if (response.isSuccess()) {
            if (response instanceof GetRangeLngLatsResp) {
                OpenRange trip = ((GetRangeLngLatsResp) response).getData();
                String max = getString(R.string.text_travel_report_km_h, trip.getMaxSpeed());
                mMaxSpeed.setText(StringUtils.getTextHeight(getString(R.string.text_travel_report_max_speed, max),
                        max, ContextCompat.getColor(this, R.color.color_333333)));

                // The travel time is cast to long before multiplying, so seconds become
                // milliseconds without int overflow: 3900 gives 3900000 ms.
                String travelTime = DateUtil.formatDayHoursMinutesDuring((long) trip.getTravelTime() * 1000L);
                mRunTime.setText(StringUtils.getTextHeight(getString(R.string.text_travel_report_travel_time, travelTime),
                        travelTime, ContextCompat.getColor(this, R.color.color_333333)));

                String avg = getString(R.string.text_travel_report_km_h, trip.getAvgSpeed());
                mAvgSpeed.setText(StringUtils.getTextHeight(getString(R.string.text_travel_report_avg_speed, avg),
                        avg, ContextCompat.getColor(this, R.color.color_333333)));

                // The distance is divided by 1000 with integer division before the km text: 12500
                // is shown as 12.
                String mileage = getString(R.string.text_travel_report_km, String.valueOf(trip.getTotalDistance() / 1000));
                mRunMileage.setText(StringUtils.getTextHeight(getString(R.string.text_travel_report_travel, mileage),
                        mileage, ContextCompat.getColor(this, R.color.color_333333)));

                String title = trip.getDriverName() + "-" + trip.getPlateNo();
                setTitleName(title);

                // Ends any earlier replay and puts the button back to idle, so the tag matches the
                // new overlay.
                if (mMovePointOverlay != null) {
                    mMovePointOverlay.destroy();
                    switchBack(0);
                }
                // A centered anchor puts the middle of the car icon on the route point.
                mMoveCar = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mCar))
                        .anchor(0.5f, 0.5f));
                mMoveCar.setToTop();
                mMovePointOverlay = new MovingPointOverlay(mAMap, mMoveCar);
                // The replay lasts totalDistance / 1000 seconds: 12500 gives 12 seconds, and under
                // 1000 gives 0.
                mMovePointOverlay.setTotalDuration(trip.getTotalDistance() / 1000);

                mMovePointOverlay.setMoveListener(this);
                mLatLngs = trip.getLngLats();
                // An empty or null list leaves the map cleared and play back hidden.
                if (mLatLngs != null && !mLatLngs.isEmpty()) {
                    addVehicleLngLats(mLatLngs);
                }
            }
        } else {
            ToastUtil.warning(this, response.getMessage());
        }
    }

    /**
     * Pass lat or lng as 0 to open a travel track by id; pass both nonzero to open vehicle range
     * mode with the date filter.
     */
    public static void launcherRangeLngLat(BaseActivity activity, String id, double lat, double lng) {
        Intent intent = new Intent(activity, RangeLngLatActivity.class);
        intent.putExtra("RangeLngLatActivity", id);
        intent.putExtra(LAT, lat);
        intent.putExtra(LNG, lng);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before destroy, so move is not called on a finishing activity.
        if (mMovePointOverlay != null) {
            mMovePointOverlay.setMoveListener(null);
            mMovePointOverlay.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the layout's background closes the filter without a new request.
            case R.id.range_date_layout:
                mRangeDateLayout.setVisibility(View.GONE);
                break;
            case R.id.s_time:
                if (mSTimePicker == null) {
                    // The type flags follow pickerview's year, month, day, hour, minute, second
                    // order, so only hour and minute are shown.
                    mSTimePicker = new TimePickerBuilder(this, (date, v) ->
                            mRangeSTime.setText(DateUtil.getHHmm(date.getTime())))
                            .setType(new boolean[] {false, false, false, true, true, false})
                            .build();
                }
                mSTimePicker.show();
                break;
            case R.id.e_time:
                if (mETimePicker == null) {
                    mETimePicker = new TimePickerBuilder(this, (date, v) ->
                            mRangeETime.setText(DateUtil.getHHmm(date.getTime())))
                            .setType(new boolean[] {false, false, false, true, true, false})
                            .build();
                }
                mETimePicker.show();
                break;
            case R.id.date:
                if (mDate == null) {
                    mDate = CalendarDialog.newInstance(RangeLngLatActivity.this, true);
                    mDate.setOnCalendarDateListener(new CalendarDialog.OnCalendarDateListener() {
                        @Override
                        public void onSelectRangeDate(String start, String end) {
                            super.onSelectRangeDate(start, end);
                            mDate.dismiss();
                            mStartDate = start;
                            mEndDate = end;
                            mRangeDate.setText(getString(R.string.text_range_lng_lat_date, start, end));
                        }
                    });
                }
                mDate.show(getSupportFragmentManager(), "date");
                break;
            // Sends a new request with the current dates and times, then closes the filter.
            case R.id.confirm:
                requestLngLats();
                mRangeDateLayout.setVisibility(View.GONE);
                break;
            case R.id.play_back:
                // Tag 0 starts the smooth move and shows the car; tag 1 stops it. Either way,
                // switchBack flips the tag and the button's look.
                int tag = (int) mPlayBack.getTag();
                if (tag == 0) {
                    mMovePointOverlay.startSmoothMove();
                    mMovePointOverlay.setVisible(true);
                    switchBack(1);
                } else {
                    mMovePointOverlay.stopMove();
                    switchBack(0);
                }
                break;
        }
    }

    /**
     * Tag 1 means playing and shows the pause text on the red fill; any other value means idle.
     */
    private void switchBack(int tag) {
        mPlayBack.setTag(tag);
        if (tag == 1) {
            playBackShadow(R.color.color_ff5555);
            mPlayBack.setText(R.string.text_range_play_back_pause);
        } else {
            playBackShadow(R.color.defaultColorPrimary);
            mPlayBack.setText(R.string.text_range_play_back);
        }
    }

    @Override
    public void move(double curDistance) {
        OpenLngLat lngLat = mLatLngs.get(mMovePointOverlay.getIndex());
        if (lngLat != null) {
            mMoveCar.setTitle(getString(R.string.text_vehicle_speed, String.valueOf(lngLat.getSpeed())));
            mMoveCar.setSnippet(lngLat.getTime());
        }
        // Keeps the car's info window open so its speed and time stay visible during the replay.
        if (!mMoveCar.isInfoWindowShown()) {
            mMoveCar.showInfoWindow();
        }
        // A distance of 0 is taken as the end of the replay. switchBack is posted to the button's
        // view so the reset runs on the UI thread.
        if (curDistance == 0) {
            mPlayBack.post(new Runnable() {
                @Override
                public void run() {
                    switchBack(0);
                }
            });
        }
    }

    /**
     * Supplies this screen's layout to the base activity.
     */
    @Override
    public int onCustomContentId() {
        return R.layout.activity_rangelnglat;
    }
}
