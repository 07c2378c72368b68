/*
 * Carries two strings, an activity name and a button, each with a plain setter and getter and no
 * checks, so a value never set stays null.
 */
package com.work.api.open.model;

public class ActivityLogReq extends BaseReq {
    private String activityName;
    private String button;
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
    public String getActivityName() {
        return activityName;
    }
    public void setButton(String button) {
        this.button = button;
    }
    public String getButton() {
        return button;
    }
}
