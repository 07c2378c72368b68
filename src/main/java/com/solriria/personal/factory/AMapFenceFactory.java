/*
 * Loads one geofence by id from the server and draws it on the map the caller supplied: an AMap
 * when one is given, otherwise a Google map. requestData stores the maps, shows a loading
 * indicator and sends the request; onResult then sets the screen title to the fence name and adds
 * the overlays. On AMap, fence type 2 becomes a polygon built from its stored points, type 4 an
 * administrative district outline fetched by adcode, and any other type a circle; each of these
 * can add a centre marker with an info window, frames the camera and passes the overlay to the
 * listener. On a Google map a marker and a circle are drawn whatever the type, and the listener is
 * not called.
 */
package com.solriria.personal.factory;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.solriria.personal.activity.BaseActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetFenceFromIdReq;
import com.work.api.open.model.GetFenceFromIdResp;
import com.work.api.open.model.client.OpenFence;
import com.work.api.open.model.client.OpenLngLat;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AMapFenceFactory implements OnResultDataListener {

    /**
     * A non-null mAMap selects the AMap path everywhere in this class, and mGoogleMap is used only
     * when it is null.
     */
    protected AMap mAMap;
    protected GoogleMap mGoogleMap;

    private final BaseActivity mActivity;
    private OnFenceChangeListener mOnFenceChangeListener;
    private AMap.InfoWindowAdapter mInfoWindowAdapter;
    private GoogleMap.InfoWindowAdapter mGoogleInfoWindowAdapter;

    /**
     * The last fence loaded; it stays null until a successful response arrives.
     */
    private OpenFence mOpenFence;

    public void setOnFenceChangeListener(OnFenceChangeListener listener) {
        this.mOnFenceChangeListener = listener;
    }

    public AMapFenceFactory(BaseActivity activity) {
        this.mActivity = activity;
    }

    public void requestData(String fenceId, AMap aMap, GoogleMap googleMap) {
        this.mAMap = aMap;
        this.mGoogleMap = googleMap;
        mActivity.showProgressLoading(false, false);
        GetFenceFromIdReq req = new GetFenceFromIdReq();
        // The type string follows the map in use: "amap" when an AMap was given, else "google".
        req.setType(aMap != null? "amap" : "google");
        req.setId(fenceId);
        Solriria.getSession().getFenceFromId(req, this);
    }

    public OpenFence getOpenFence() {
        return mOpenFence;
    }

    private boolean isAMap() {
        return mAMap != null;
    }

    public void setInfoWindowAdapter(AMap.InfoWindowAdapter infoWindowAdapter) {
        this.mInfoWindowAdapter = infoWindowAdapter;
    }

    public void setGoogleInfoWindowAdapter(GoogleMap.InfoWindowAdapter googleInfoWindowAdapter) {
        this.mGoogleInfoWindowAdapter = googleInfoWindowAdapter;
    }

    /**
     * Adds a marker only when an AMap info window adapter has been set. Without a given centre it
     * averages the points, so (0,0), (0,2), (2,2) and (2,0) give (1,1).
     */
    private void centerMaker(List<LatLng> points, LatLng center) {
        if(mInfoWindowAdapter == null) return;
        MarkerOptions markerOption = new MarkerOptions();
        if(center == null && points != null) {
            double lanSum = 0;
            double lngSum = 0;
            for (LatLng p : points) {
                lanSum += p.latitude;
                lngSum += p.longitude;
            }
            center = new LatLng(lanSum / points.size(), lngSum / points.size());
        }
        markerOption.position(center);
        Marker marker = mAMap.addMarker(markerOption);
        // The adapter is set on the map before showInfoWindow, so the marker's window is built by
        // it.
        mAMap.setInfoWindowAdapter(mInfoWindowAdapter);
        marker.showInfoWindow();
    }

    public static int getStrokeColor() {
        // Opaque blue outline shared by every fence shape.
        return Color.rgb(45, 160, 240);
    }

    public static int getFillColor() {
        // Near-black fill with alpha 100 out of 255, so the map stays visible underneath.
        return Color.argb(100, 1, 1, 1);
    }

    /**
     * Builds an approximate box around the circle, taking one degree of latitude as about 111000 m
     * and shrinking the longitude degree by cos(latitude). A radius of 1110 m at latitude 60 gives
     * latRange 0.01 and lonRange 1110 / (111000 × 0.5) = 0.02.
     */
    public static LatLngBounds calculateBounds(Circle circle) {
        double radius = circle.getRadius();
        LatLng center = circle.getCenter();
        // 将米转换为经纬度范围
        double latRange = radius / 111000.0;
        double lonRange = radius / (111000.0 * Math.cos(Math.toRadians(center.latitude)));
        // 计算边界点
        double south = center.latitude - latRange;
        double north = center.latitude + latRange;
        double west = center.longitude - lonRange;
        double east = center.longitude + lonRange;
        // 创建地图边界
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }


    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        // The activity sees every response first, whether it succeeded or not.
        mActivity.onResult(request, response);
        if(response instanceof GetFenceFromIdResp && response.isSuccess()) {
            GetFenceFromIdResp resp = (GetFenceFromIdResp) response;
            mOpenFence = resp.getData();
            mActivity.setTitleName(mOpenFence.getFenceName());
            // Read once here and used by both circle branches.
            int radius = mOpenFence.getRadius();
            if(isAMap()) {
                // For type 2, every vertex goes into both the polygon and the bounds builder, so
                // the camera frames the whole shape with 50 px padding.
                if(mOpenFence.getFenceType() == 2) {
                    List<OpenLngLat> lngLats = mOpenFence.getLngLats();
                    final PolygonOptions polygonOption = new PolygonOptions();
                    polygonOption.strokeColor(getStrokeColor());
                    polygonOption.fillColor(getFillColor());
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (OpenLngLat p : lngLats) {
                        LatLng latLng = new LatLng(p.getLat(), p.getLng());
                        polygonOption.add(latLng);
                        builder.include(latLng);
                    }
                    Polygon polygon = mAMap.addPolygon(polygonOption);
                    // The centre marker sits at the average of the polygon's points.
                    centerMaker(polygonOption.getPoints(), null);
                    mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                    if (mOnFenceChangeListener != null) {
                        mOnFenceChangeListener.onAdded(mOpenFence, polygon);
                    }
                } else if(mOpenFence.getFenceType() == 4) {
                    // For type 4 the outline is not part of the fence: a district search by adcode
                    // returns the boundary with no sub-districts, and drawing happens later in its
                    // asynchronous callback.
                    DistrictSearch districtSearch = new DistrictSearch(mActivity);
                    DistrictSearchQuery districtQuery = new DistrictSearchQuery();
                    districtQuery.setKeywords(mOpenFence.getAdcode());
                    districtQuery.setShowBoundary(true);
                    districtQuery.setSubDistrict(0);
                    districtSearch.setQuery(districtQuery);

                    districtSearch.setOnDistrictSearchListener(districtResult -> {
                        if (districtResult.getAMapException().getErrorCode() == AMapException.CODE_AMAP_SUCCESS) {
                            String[] points = null;
                            LatLonPoint center = null;
                            // Only the result whose adcode equals the fence's adcode is used; if
                            // none matches, points stays null and nothing is drawn.
                            for (DistrictItem item : districtResult.getDistrict()) {
                                if(item.getAdcode().equals(mOpenFence.getAdcode())) {
                                    points = item.districtBoundary();
                                    center = item.getCenter();
                                    break;
                                }
                            }
                            if(points != null && points.length != 0) {
                                LatLngBounds.Builder districtLatLngBounds = new LatLngBounds.Builder();
                                int strokeColor = getStrokeColor();
                                int fillColor = getFillColor();
                                List<Polygon> countryPolygons = null;
                                // Each boundary string is one ring of points separated by ";",
                                // each written "lng,lat", so "116.4,39.9" becomes LatLng(39.9,
                                // 116.4), with latitude taken from the second field.
                                for (String poly : points) {
                                    String[] ps = poly.split(";");
                                    PolygonOptions options = new PolygonOptions();
                                    options.strokeColor(strokeColor);
                                    options.fillColor(fillColor);
                                    boolean first = true;
                                    LatLng startLatLng = null;
                                    for (String s : ps) {
                                        String[] lngLat = s.split(",");
                                        // The first point is remembered so it can be added again
                                        // after the loop.
                                        if(first) {
                                            startLatLng = new LatLng(Double.parseDouble(lngLat[1]),
                                                    Double.parseDouble(lngLat[0]));
                                            first = false;
                                        }
                                        LatLng latLng = new LatLng(Double.parseDouble(lngLat[1]),
                                                Double.parseDouble(lngLat[0]));
                                        districtLatLngBounds.include(latLng);
                                        options.add(latLng);
                                    }
                                    // close the ring with its first point
                                    if (startLatLng != null) {
                                        options.add(startLatLng);
                                    }
                                    // Each ring becomes its own polygon; all rings share one
                                    // bounds builder, so the camera covers every part, and the
                                    // listener receives the List of polygons.
                                    Polygon countryPolygon = mAMap.addPolygon(options);
                                    if(countryPolygons == null) {
                                        countryPolygons = new ArrayList<>();
                                    }
                                    countryPolygons.add(countryPolygon);
                                }
                                LatLng latLng = null;
                                if(center != null) {
                                    latLng = new LatLng(center.getLatitude(), center.getLongitude());
                                }
                                // The marker uses the centre from the search result, which is null
                                // when the result has none.
                                centerMaker(null, latLng);
                                mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(districtLatLngBounds.build(), 50));
                                if(mOnFenceChangeListener != null) {
                                    mOnFenceChangeListener.onAdded(mOpenFence, countryPolygons);
                                }
                            }
                        } else {
                            // A failed search shows its error as a warning, and nothing is drawn.
                            ToastUtil.warning(mActivity, districtResult.getAMapException().getErrorMessage());
                        }
                    });
                    districtSearch.searchDistrictAsyn();
                }else {
                    // Any other type draws a circle of the fence's radius in metres around its
                    // point, and the camera jumps without animation to the calculateBounds box.
                    LatLng latLng = new LatLng(mOpenFence.getLat(), mOpenFence.getLng());
                    final CircleOptions circleOption = new CircleOptions();
                    circleOption.center(latLng);
                    circleOption.radius(radius);
                    circleOption.strokeColor(getStrokeColor());
                    circleOption.fillColor(getFillColor());
                    Circle circle = mAMap.addCircle(circleOption);
                    centerMaker(null, latLng);
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(calculateBounds(circle), 50));
                    if (mOnFenceChangeListener != null) {
                        mOnFenceChangeListener.onAdded(mOpenFence, circle);
                    }
                }
            }else {
                com.google.android.gms.maps.model.MarkerOptions markerOption = new com.google.android.gms.maps.model.MarkerOptions();
                com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(mOpenFence.getLat(), mOpenFence.getLng());
                markerOption.position(latLng);
                // Hue 210 on the 0–360 colour wheel gives a blue default pin; the camera is
                // centred on the point at zoom 12.
                markerOption.icon(BitmapDescriptorFactory.defaultMarker(210));
                mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 12));
                com.google.android.gms.maps.model.Marker marker = mGoogleMap.addMarker(markerOption);
                // The info window is shown only when a Google adapter was set and the marker was
                // actually added.
                if(mGoogleInfoWindowAdapter != null) {
                    mGoogleMap.setInfoWindowAdapter(mGoogleInfoWindowAdapter);
                    if(marker != null) marker.showInfoWindow();
                }

                // The Google circle uses the same colours and radius, with no bounds fit and no
                // listener callback.
                final com.google.android.gms.maps.model.CircleOptions circleOption = new com.google.android.gms.maps.model.CircleOptions();
                circleOption.center(latLng);
                circleOption.radius(radius);
                circleOption.strokeColor(getStrokeColor());
                circleOption.fillColor(getFillColor());
                mGoogleMap.addCircle(circleOption);
            }
        }
    }

    /**
     * The overlay is a Circle, a Polygon or a List of Polygons, depending on fence type, so
     * receivers must check which one they got.
     */
    public interface OnFenceChangeListener {
        void onAdded(OpenFence fence, Object overlay);
    }
}
