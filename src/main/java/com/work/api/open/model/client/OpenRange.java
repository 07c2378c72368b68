/*
 * Summary of one trip: maxSpeed and avgSpeed as strings, travelTime and totalDistance as ints, the
 * driver name, the plate number and the lngLats points of the route. Because the speeds are
 * strings while time and distance are ints, any arithmetic on the speeds needs parsing first. The
 * ints hold 0 until set.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;
import java.util.List;

public class OpenRange extends ClientModel {
    private String maxSpeed;
    private String avgSpeed;
    private int travelTime;
    private int totalDistance;
    private String driverName;
    private String plateNo;
    /**
     * Null until set. The setter stores the caller's list itself, so later changes to that list
     * show here.
     */
    private List<OpenLngLat> lngLats;
    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }
    public String getMaxSpeed() {
        return maxSpeed;
    }
    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }
    public String getAvgSpeed() {
        return avgSpeed;
    }
    public void setTravelTime(int travelTime) {
        this.travelTime = travelTime;
    }
    public int getTravelTime() {
        return travelTime;
    }
    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }
    public int getTotalDistance() {
        return totalDistance;
    }
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
    public String getDriverName() {
        return driverName;
    }
    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }
    public String getPlateNo() {
        return plateNo;
    }
    public void setLngLats(List<OpenLngLat> lngLats) {
        this.lngLats = lngLats;
    }
    public List<OpenLngLat> getLngLats() {
        return lngLats;
    }
}
