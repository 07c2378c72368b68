// Stand-in for the JPush push SDK's JPushConfig: carries the app key given to JPushInterface.init.
package cn.jpush.android.data;

public class JPushConfig {

    private String jAppKey;

    public void setjAppKey(String appKey) {
        this.jAppKey = appKey;
    }

    public String getjAppKey() {
        return jAppKey;
    }
}
