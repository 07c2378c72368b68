/*
 * Holds the single URL of a file to download, unchecked and null until set.
 */
package com.work.api.open.model;

public class DownFileReq extends BaseReq {
    private String downloadUrl;
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
}
