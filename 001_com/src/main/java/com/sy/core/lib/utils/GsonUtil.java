/*
 * Converts JSON text to objects and objects to JSON with Gson, and flattens a string map into a
 * JSON object string through org.json.
 */
package com.sy.core.lib.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtil {

    /**
     * 解析Json字符串转成对象
     */
    public static <T> T parseJsonToBean(String jsonString, Class<T> cls) {
        // Any exception thrown while parsing is printed and swallowed, so the caller gets null in
        // that case.
        T bean = null;
        try {
            Gson gson = new GsonBuilder().create();
            bean = gson.fromJson(jsonString, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 将对象转换成Json字符串
     */
    public static String beanToJSONString(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * 将Map数据转为JSONObject，再转为String
     */
    public static String mapToJson(HashMap<String, String> map) {
        // A null or empty map yields "" rather than "{}". Otherwise each entry is put into the
        // JSONObject, and a failing put is printed and skipped.
        if (map == null || map.isEmpty()) {
            return "";
        }
        Iterator<String> keys = map.keySet().iterator();
        JSONObject jsonObject = new JSONObject();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                String value = map.get(key);
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

}
