/*
 * Response whose data is one String, null unless populated.
 */
package com.work.api.open.model;

public class SoundRecordingResp extends BaseResp {
    private String data;
    public String getData() {
        return data;
    }
}
