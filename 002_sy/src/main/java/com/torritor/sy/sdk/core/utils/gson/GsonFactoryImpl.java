/*
 * Routes every call to the single Utils.gson, so make() returns the same instance each time and
 * all conversions share its settings.
 */
package com.torritor.sy.sdk.core.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torritor.sy.sdk.core.utils.Utils;

public class GsonFactoryImpl implements GsonFactory {

    @Override
    public Gson make() {
        return Utils.gson;
    }

    @Override
    public String toJson(Object object) {
        return Utils.gson.toJson(object);
    }

    @Override
    public <T> T from(String json, Class<T> type) throws JsonSyntaxException {
        return Utils.gson.fromJson(json, type);
    }
}
