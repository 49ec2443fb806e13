/*
 * Thin Gson wrappers that turn host event JSON into beans and turn beans back into JSON strings.
 */
package com.torritor.sy.hotfix.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

    /**
     * json 对象转化bean对象
     */
    public static <T> T parseJsonToBean(String json, Class<T> clas) {
        T data = null;
        try {
            Gson gson = new GsonBuilder().create();
            data = gson.fromJson(json, clas);
        } catch (Exception e) {
            // Any parse failure, such as malformed JSON or a type mismatch, is swallowed here, so
            // callers get null and must check for it.
            e.printStackTrace();
        }
        return data;

    }

    /**
     * 实体bean 对象转化json对象(不检查空)
     */
    public static String beanToJSONString(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

}
