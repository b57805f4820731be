// Stand-in for the Gism (UC) ad-tracking SDK: an event, its name and its key/value pairs.
package com.gism.sdk.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class GismEvent {
    private final String name;
    private final Map<String, String> values;

    GismEvent(String name, Map<String, String> values) {
        this.name = name;
        this.values = values;
    }

    @Override
    public String toString() {
        return name + values;
    }

    public static class Builder {
        protected String name;
        private final Map<String, String> values = new LinkedHashMap<>();

        protected Builder(String name) {
            this.name = name;
        }

        public Builder putKeyValue(String key, String value) {
            values.put(key, value);
            return this;
        }

        public GismEvent build() {
            return new GismEvent(name, new LinkedHashMap<>(values));
        }
    }
}
