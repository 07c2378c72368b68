/*
 * A plain mutable holder with no checks. Each field keeps the last value given to its setter, so
 * string fields are null and versionCode is 0 until they are set.
 */
package com.solriria.personal.model;

/**
 * The common parameters sent with every request (ApiClient.ApiConfig.paramObj).
 */
public class UserApi {
    private String token;
    private String store;
    private String packageName;
    private String version;
    /**
     * A numeric build number, kept separate from the version string.
     */
    private int versionCode;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
