/*
 * Hands out the SDK's Gson and converts objects to and from JSON with it.
 */
package com.torritor.sy.sdk.core.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public interface GsonFactory {

    /**
     * The SDK's Gson.
     */
    Gson make();

    String toJson(Object object);

    <T> T from(String json, Class<T> type) throws JsonSyntaxException;
}
