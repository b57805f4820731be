// Stand-in for the ByteDance AppLog SDK (InitConfig): the settings AppLog.init is given.
package com.bytedance.applog;

public class InitConfig {
    private final String aid;
    private final String appName;
    private String channel;

    public InitConfig(String aid, String appName) {
        this.aid = aid;
        this.appName = appName;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enable) {
    }

    public void setImeiEnable(boolean enable) {
    }

    public void setAutoTrackEnabled(boolean enable) {
    }

    public void setLogEnable(boolean enable) {
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "aid=" + aid + " appName=" + appName + " channel=" + channel;
    }
}
