/*
 * One vehicle record, used for list rows, as the base of OpenGroupNode and inside OpenMockData. It
 * extends OpenStickyData, so it can sit in a letter-indexed list. It holds identity, icon data,
 * the last position and status, device readings, mileage, driver and limit settings, and the
 * parent group. getSortName returns plateNo, so the sort letter comes from the plate number;
 * OpenGroupNode overrides it to use its own name.
 */
package com.work.api.open.model.client;

import java.util.Map;

public class OpenVehicle extends OpenStickyData {
    /**
     * id and vehicleId are two separate strings; the class keeps them apart and never copies one
     * into the other.
     */
    private String id;
    private String vehicleId;
    private String plateNo;
    private String vehicleName;
    private String vehicleModel;
    private String remark;
    private String imei;
    /**
     * vehicleIcon, vehicleIconName and vehicleIconUrl describe the icon as three independent
     * strings; setting one does not change the others.
     */
    private String vehicleIcon;
    private String vehicleIconName;
    private String vehicleIconUrl;
    /**
     * Icon URLs keyed by string, kept beside the single vehicleIconUrl. It is null until set, and
     * the setter keeps the caller's map rather than a copy.
     */
    private Map<String, String> vehicleIconUrlObj;
    /**
     * Primitive doubles, so an unset position reads as 0.0, 0.0 rather than null, and a reader
     * cannot tell it from a real fix at those coordinates.
     */
    private double lat;
    private double lng;
    /**
     * gpsStatus, direction and isDoing are ints that hold 0 until set; this class does not
     * interpret their values.
     */
    private int gpsStatus;
    private int direction;
    private int isDoing;
    /**
     * Speed is a string here, while OpenLngLat keeps speed as an int, so values moved between the
     * two need converting.
     */
    private String speed;
    /**
     * time, heartbeat, statusTime and accTime are stored as strings with no parsing or format
     * check, so comparing or ordering them needs converting first.
     */
    private String time;
    private String heartbeat;
    private String statusTime;
    private String accTime;
    private String acc;
    /**
     * Device readings such as the voltages, the oil volumes, degree1, todayVol and numSatellite
     * are strings. They are kept as set, and any maths on them needs parsing first.
     */
    private String voltage;
    private String batteryVoltage;
    private String oilVolume;
    private String mainOilVolume;
    private String viceOilVolume;
    private String degree1;
    private String todayVol;
    private String numSatellite;
    /**
     * Mileage is held as a long, not an int, so large totals do not overflow; both totals start at
     * 0.
     */
    private long totalMiles;
    private long todayMiles;
    /**
     * hour, used and validity are plain strings, null until set, with no parsing here.
     */
    private String hour;
    private String used;
    private String validity;
    /**
     * oilStatus and imeiDeviceType are ints, 0 until set; this class stores them but does not
     * decode them.
     */
    private int oilStatus;
    private int imeiDeviceType;
    private String driverName;
    private String driverPhone;
    private String totalTravel;
    /**
     * The speed, fatigue and stop limits are strings, and nothing here checks them against speed
     * or any other reading.
     */
    private String speedLimit;
    private String fatigueLimit;
    private String stopLimit;
    private String status;
    private String address;
    /**
     * The only field with a start value: distance begins as the empty string, not null, so
     * getDistance is null-free until someone passes null to setDistance.
     */
    private String distance = "";
    /**
     * parentId and parentName are strings, null until set, and nothing in this class keeps them in
     * step with each other.
     */
    private String parentId;
    private String parentName;
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
    public String getVehicleId() {
        return vehicleId;
    }
    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }
    public String getPlateNo() {
        return plateNo;
    }
    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }
    public String getVehicleName() {
        return vehicleName;
    }
    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }
    public String getVehicleModel() {
        return vehicleModel;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getRemark() {
        return remark;
    }
    public void setImei(String imei) {
        this.imei = imei;
    }
    public String getImei() {
        return imei;
    }
    public void setVehicleIcon(String vehicleIcon) {
        this.vehicleIcon = vehicleIcon;
    }
    public String getVehicleIcon() {
        return vehicleIcon;
    }
    public void setVehicleIconName(String vehicleIconName) {
        this.vehicleIconName = vehicleIconName;
    }
    public String getVehicleIconName() {
        return vehicleIconName;
    }
    public void setVehicleIconUrl(String vehicleIconUrl) {
        this.vehicleIconUrl = vehicleIconUrl;
    }
    public String getVehicleIconUrl() {
        return vehicleIconUrl;
    }
    /**
     * Stores the given map itself, so later changes by the caller show through
     * getVehicleIconUrlObj.
     */
    public void setVehicleIconUrlObj(Map<String, String> vehicleIconUrlObj) {
        this.vehicleIconUrlObj = vehicleIconUrlObj;
    }
    public Map<String, String> getVehicleIconUrlObj() {
        return vehicleIconUrlObj;
    }
    public void setLat(double lat) {
        this.lat = lat;
    }
    public double getLat() {
        return lat;
    }
    public void setLng(double lng) {
        this.lng = lng;
    }
    public double getLng() {
        return lng;
    }
    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }
    public int getGpsStatus() {
        return gpsStatus;
    }
    public void setDirection(int direction) {
        this.direction = direction;
    }
    public int getDirection() {
        return direction;
    }
    public void setIsDoing(int isDoing) {
        this.isDoing = isDoing;
    }
    public int getIsDoing() {
        return isDoing;
    }
    public void setSpeed(String speed) {
        this.speed = speed;
    }
    public String getSpeed() {
        return speed;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getTime() {
        return time;
    }
    public void setHeartbeat(String heartbeat) {
        this.heartbeat = heartbeat;
    }
    public String getHeartbeat() {
        return heartbeat;
    }
    public void setStatusTime(String statusTime) {
        this.statusTime = statusTime;
    }
    public String getStatusTime() {
        return statusTime;
    }
    public void setAccTime(String accTime) {
        this.accTime = accTime;
    }
    public String getAccTime() {
        return accTime;
    }
    public void setAcc(String acc) {
        this.acc = acc;
    }
    public String getAcc() {
        return acc;
    }
    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }
    public String getVoltage() {
        return voltage;
    }
    public void setBatteryVoltage(String batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }
    public String getBatteryVoltage() {
        return batteryVoltage;
    }
    public void setOilVolume(String oilVolume) {
        this.oilVolume = oilVolume;
    }
    public String getOilVolume() {
        return oilVolume;
    }
    public void setMainOilVolume(String mainOilVolume) {
        this.mainOilVolume = mainOilVolume;
    }
    public String getMainOilVolume() {
        return mainOilVolume;
    }
    public void setViceOilVolume(String viceOilVolume) {
        this.viceOilVolume = viceOilVolume;
    }
    public String getViceOilVolume() {
        return viceOilVolume;
    }
    public void setDegree1(String degree1) {
        this.degree1 = degree1;
    }
    public String getDegree1() {
        return degree1;
    }
    public void setTodayVol(String todayVol) {
        this.todayVol = todayVol;
    }
    public String getTodayVol() {
        return todayVol;
    }
    public void setNumSatellite(String numSatellite) {
        this.numSatellite = numSatellite;
    }
    public String getNumSatellite() {
        return numSatellite;
    }
    public void setTotalMiles(long totalMiles) {
        this.totalMiles = totalMiles;
    }
    public long getTotalMiles() {
        return totalMiles;
    }
    public void setTodayMiles(long todayMiles) {
        this.todayMiles = todayMiles;
    }
    public long getTodayMiles() {
        return todayMiles;
    }
    public void setHour(String hour) {
        this.hour = hour;
    }
    public String getHour() {
        return hour;
    }
    public void setUsed(String used) {
        this.used = used;
    }
    public String getUsed() {
        return used;
    }
    public void setValidity(String validity) {
        this.validity = validity;
    }
    public String getValidity() {
        return validity;
    }
    public void setOilStatus(int oilStatus) {
        this.oilStatus = oilStatus;
    }
    public int getOilStatus() {
        return oilStatus;
    }
    public void setImeiDeviceType(int imeiDeviceType) {
        this.imeiDeviceType = imeiDeviceType;
    }
    public int getImeiDeviceType() {
        return imeiDeviceType;
    }
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
    public String getDriverName() {
        return driverName;
    }
    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }
    public String getDriverPhone() {
        return driverPhone;
    }
    public void setTotalTravel(String totalTravel) {
        this.totalTravel = totalTravel;
    }
    public String getTotalTravel() {
        return totalTravel;
    }
    public void setSpeedLimit(String speedLimit) {
        this.speedLimit = speedLimit;
    }
    public String getSpeedLimit() {
        return speedLimit;
    }
    public void setFatigueLimit(String fatigueLimit) {
        this.fatigueLimit = fatigueLimit;
    }
    public String getFatigueLimit() {
        return fatigueLimit;
    }
    public void setStopLimit(String stopLimit) {
        this.stopLimit = stopLimit;
    }
    public String getStopLimit() {
        return stopLimit;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getStatus() {
        return status;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }
    /**
     * Accepts any string, including null, which replaces the empty-string start value.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }
    public String getDistance() {
        return distance;
    }
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    public String getParentId() {
        return parentId;
    }
    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
    public String getParentName() {
        return parentName;
    }
    /**
     * Returns plateNo as it stands, so a vehicle with no plate gives a null sort name.
     */
    @Override
    public String getSortName() {
        return plateNo;
    }
}
