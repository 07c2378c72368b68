/*
 * Details of the latest app: text content, a version string, an int code and an app URL.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

public class OpenLatestApp extends ClientModel {
    private String content;
    private String version;
    /**
     * An int kept beside the version string and 0 until set. Nothing here ties the two together or
     * compares either one with the installed app.
     */
    private int code;
    private String appUrl;
    public void setContent(String content) {
        this.content = content;
    }
    public String getContent() {
        return content;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getVersion() {
        return version;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }
    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
    public String getAppUrl() {
        return appUrl;
    }
}
