// Stand-in for the AMap 3D map SDK's MovingPointOverlay: moves its marker along the given points
// at the even speed that covers the whole path in the total duration, in main-thread steps,
// reporting each step's remaining distance (0 at the end).
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MovingPointOverlay {

    private static final long FRAME_MS = 16;

    public interface MoveListener {
        /**
         * @param distance the distance in metres left to the last point
         */
        void move(double distance);
    }

    private final Marker mMarker;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mStep = this::step;
    private final List<LatLng> mPoints = new ArrayList<>();
    private double[] mLengths = new double[0];
    private double mTotal;
    private double mTravelled;
    private long mDurationMs;
    private long mLastStep;
    private int mIndex;
    private MoveListener mMoveListener;

    public MovingPointOverlay(AMap map, Marker marker) {
        mMarker = marker;
    }

    /**
     * Stops any move and puts the marker on the first point.
     */
    public void setPoints(List<LatLng> points) {
        stopMove();
        mPoints.clear();
        mPoints.addAll(points);
        mLengths = new double[Math.max(0, mPoints.size() - 1)];
        mTotal = 0;
        for (int i = 0; i < mLengths.length; i++) {
            mLengths[i] = AMapUtils.calculateLineDistance(mPoints.get(i), mPoints.get(i + 1));
            mTotal += mLengths[i];
        }
        mTravelled = 0;
        if (!mPoints.isEmpty()) {
            place();
        }
    }

    public void setTotalDuration(int seconds) {
        mDurationMs = seconds * 1000L;
    }

    public void setMoveListener(MoveListener listener) {
        mMoveListener = listener;
    }

    public void setVisible(boolean visible) {
        mMarker.setVisible(visible);
    }

    /**
     * Starts or resumes the move from where the marker is. At the end it stays there until new
     * points are set.
     */
    public void startSmoothMove() {
        if (mPoints.isEmpty()) return;
        stopMove();
        mLastStep = SystemClock.uptimeMillis();
        mHandler.post(mStep);
    }

    public void stopMove() {
        mHandler.removeCallbacks(mStep);
    }

    /**
     * The index of the point that starts the segment the marker is on; the last point's index
     * once it has arrived.
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * Stops the move, forgets the points and removes the marker from the map.
     */
    public void destroy() {
        stopMove();
        mPoints.clear();
        mLengths = new double[0];
        mTotal = 0;
        mMarker.remove();
    }

    private void step() {
        long now = SystemClock.uptimeMillis();
        mTravelled = mDurationMs <= 0 ? mTotal : Math.min(mTotal, mTravelled + mTotal * (now - mLastStep) / mDurationMs);
        mLastStep = now;
        place();
        if (mTravelled < mTotal) {
            mHandler.postDelayed(mStep, FRAME_MS);
        }
        if (mMoveListener != null) {
            mMoveListener.move(mTotal - mTravelled);
        }
    }

    private void place() {
        if (mLengths.length == 0) {
            mIndex = 0;
            mMarker.setPosition(mPoints.get(0));
            return;
        }
        int i = 0;
        double d = mTravelled;
        while (i < mLengths.length - 1 && d > mLengths[i]) {
            d -= mLengths[i];
            i++;
        }
        LatLng a = mPoints.get(i);
        LatLng b = mPoints.get(i + 1);
        double f = mLengths[i] > 0 ? Math.min(1d, d / mLengths[i]) : 1d;
        mIndex = mTravelled >= mTotal ? mPoints.size() - 1 : i;
        mMarker.setPosition(new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f));
    }
}
