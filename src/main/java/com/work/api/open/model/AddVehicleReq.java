/*
 * Holds one vehicle's record as strings: id, plate number, name, icon, model, total travel, imei,
 * three limits and a remark. Each has a setter and getter with no checks.
 */
package com.work.api.open.model;

public class AddVehicleReq extends BaseReq {
    /**
     * id stays null when never set, and nothing in this class reads it.
     */
    private String id;
    private String plateNo;
    private String vehicleName;
    /**
     * vehicleIcon is a plain string and is not checked against any set of icons.
     */
    private String vehicleIcon;
    private String vehicleModel;
    /**
     * totalTravel and the three limits below are strings, not numbers, so no unit, range or parse
     * is applied; "120" and "abc" are both kept as given.
     */
    private String totalTravel;
    private String imei;
    private String speedLimit;
    private String fatigueLimit;
    private String stopLimit;
    /**
     * remark is free text with no length check.
     */
    private String remark;
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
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
    public void setVehicleIcon(String vehicleIcon) {
        this.vehicleIcon = vehicleIcon;
    }
    public String getVehicleIcon() {
        return vehicleIcon;
    }
    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }
    public String getVehicleModel() {
        return vehicleModel;
    }
    public void setTotalTravel(String totalTravel) {
        this.totalTravel = totalTravel;
    }
    public String getTotalTravel() {
        return totalTravel;
    }
    public void setImei(String imei) {
        this.imei = imei;
    }
    public String getImei() {
        return imei;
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
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getRemark() {
        return remark;
    }
}
