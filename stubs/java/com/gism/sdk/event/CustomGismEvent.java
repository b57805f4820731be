// Stand-in for the Gism (UC) ad-tracking SDK (CustomGismEvent): an app-defined event named by action().
package com.gism.sdk.event;

public class CustomGismEvent {

    public static class Builder extends GismEvent.Builder {
        public Builder() {
            super("custom");
        }

        public Builder action(String action) {
            name = action;
            return this;
        }
    }
}
