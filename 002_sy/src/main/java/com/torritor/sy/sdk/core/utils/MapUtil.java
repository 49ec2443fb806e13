/*
 * Fluent builder for a String-keyed HashMap, e.g. builder().put("a", 1).put("b", 2).build().
 */
package com.torritor.sy.sdk.core.utils;

import java.util.HashMap;
import java.util.Map;

public class MapUtil {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, Object> map = new HashMap<>();

        public Builder put(String key, Object value) {
            // A repeated key overwrites, so the last put wins.
            map.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            // Returns the builder's own map, not a copy, so later puts change it.
            return map;
        }
    }
}
