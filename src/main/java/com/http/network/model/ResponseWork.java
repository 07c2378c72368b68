package com.http.network.model;

/**
 * Base of the response beans: transport result, message and the caller's keys.
 */
public abstract class ResponseWork {
    private boolean success;
    private String message;
    private Object[] positionParams;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The key the caller gave at that position; callers read only keys they gave.
     */
    public Object getPositionParams(int index) {
        return positionParams[index];
    }

    public void setPositionParams(Object... positionParams) {
        this.positionParams = positionParams;
    }
}
