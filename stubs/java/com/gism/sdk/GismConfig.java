// Stand-in for the Gism (UC) ad-tracking SDK (GismConfig): the settings GismSDK.init is given.
package com.gism.sdk;

import android.app.Application;

public class GismConfig {
    String appId;
    String appName;
    String appChannel;

    public static Builder newBuilder(Application application) {
        return new Builder();
    }

    public static class Builder {
        private final GismConfig c = new GismConfig();

        public Builder appID(String appId) {
            c.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            c.appName = appName;
            return this;
        }

        public Builder appChannel(String appChannel) {
            c.appChannel = appChannel;
            return this;
        }

        public GismConfig build() {
            return c;
        }
    }
}
