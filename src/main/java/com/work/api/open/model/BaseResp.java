package com.work.api.open.model;

import com.http.network.model.ResponseWork;

public class BaseResp extends ResponseWork {
    /**
     * The server's success code.
     */
    public static final int SUCCESS_CODE = 0;
    private int code;
    public int getCode() {
        return code;
    }
    /**
     * True only when the call went through and the server answered with the success code.
     */
    @Override
    public boolean isSuccess() {
        return super.isSuccess() && code == SUCCESS_CODE;
    }
}
