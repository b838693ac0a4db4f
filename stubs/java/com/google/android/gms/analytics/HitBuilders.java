/*
 * Stand-in for the Google Analytics hit builders: a screen view hit is a map of its parameters.
 */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> params = new TreeMap<String, String>();

        public ScreenViewBuilder() {
            params.put("t", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            params.put("cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new TreeMap<String, String>(params);
        }
    }
}
