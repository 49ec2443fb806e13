/*
 * Keeps up to five recent logins of each kind in private SharedPreferences, with one JSON array
 * under the name key and one under the phone key. Each kind has public save, get and clear methods
 * that delegate to generic helpers. These helpers read the list, edit it and write it back as JSON
 * with apply(). Saving moves a matching entry to the front, so each list stays most-recent-first
 * without duplicates. Reads return the list as a JSON string, or an empty string when nothing is
 * stored or reading fails.
 */
package com.torritor.sy.sdk.core.web.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torritor.sy.sdk.core.web.bean.WebUserBean;
import com.torritor.sy.sdk.core.web.bean.WebUserTelBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * WebUser用戶相關工具類
 * 负责用戶信息的本地存储管理
 */
public class WebUserLocalUtil {
    private static final String TAG = "sy-WebUserLocalUtil";
    private static final String PREF_NAME = "sy_Web_UserPrefs";
    private static final String KEY_WEB_USER_BEAN = "sy_web_user_bean";
    private static final String KEY_WEB_USER_TEL_BEAN = "sy_web_user_tel_bean";
    /**
     * Cap enforced after each save; entries beyond it are dropped.
     */
    private static final int MAX_USERS = 5; // 最大存储用户数量
    private static final Gson gson = new Gson();

    private WebUserLocalUtil() {
        // 私有构造函数，防止实例化
    }

    /**
     * 获取SharedPreferences实例
     */
    private static SharedPreferences getPrefs(Context context) {
        // Always goes through the application context, so any Context passed in reaches the same
        // file.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存WebUserBean登录信息
     */
    public static void saveWebUser(Context context, WebUserBean webUserBean) {
        // An empty or null user name is ignored, and nothing is stored for it.
        if (TextUtils.isEmpty(webUserBean.getUser_name())) {
            return;
        }

        // Entries match by user name, so saving an existing name replaces its old entry.
        saveUser(context, webUserBean, KEY_WEB_USER_BEAN, WebUserBean.class,
                 user -> user.getUser_name().equals(webUserBean.getUser_name()));
    }

    /**
     * 获取用户登录信息
     */
    public static String getWebUsers(Context context) {
        return getUsers(context, KEY_WEB_USER_BEAN, WebUserBean.class);
    }

    /**
     * 清除用户登录信息
     */
    public static void clearWebUsers(Context context) {
        clearUsers(context, KEY_WEB_USER_BEAN);
    }

    /**
     * 保存WebUserTelBean登录信息
     */
    public static void saveWebUserTel(Context context, WebUserTelBean webUserTelBean) {
        // An empty or null phone number is ignored; otherwise entries are matched by phone number.
        if (TextUtils.isEmpty(webUserTelBean.getTel())) {
            return;
        }

        saveUser(context, webUserTelBean, KEY_WEB_USER_TEL_BEAN, WebUserTelBean.class,
                 user -> user.getTel().equals(webUserTelBean.getTel()));
    }

    /**
     * 获取用户登录信息
     */
    public static String getWebUserTels(Context context) {
        return getUsers(context, KEY_WEB_USER_TEL_BEAN, WebUserTelBean.class);
    }


    /**
     * 清除用户登录信息
     */
    public static void clearWebUserTels(Context context) {
        clearUsers(context, KEY_WEB_USER_TEL_BEAN);
    }

    /**
     * 通用的用户登录信息保存方法
     * @param context 上下文
     * @param userEntity 用户实体
     * @param key 存储键
     * @param clazz 用户实体类
     * @param duplicateChecker 重复检查函数
     */
    private static <T> void saveUser(Context context, T userEntity, String key, Class<T> clazz, DuplicateChecker<T> duplicateChecker) {
        try {
            // 获取现有的用户列表
            List<T> userList = getUsersList(context, key, clazz);

            // 检查是否已存在该用户
            userList.removeIf(duplicateChecker::isDuplicate);

            // 将新用户添加到列表开头
            userList.add(0, userEntity);

            // 如果用户数量超过最大限制，只保留前MAX_USERS个
            if (userList.size() > MAX_USERS) {
                // Example: stored [a,b,c,d,e] plus a new f gives [f,a,b,c,d,e], which is trimmed
                // to [f,a,b,c,d]. Re-saving c instead gives [c,a,b,d,e] with no trim.
                userList = userList.subList(0, MAX_USERS);
            }

            // 将用户列表转换为JSON并保存
            String userDataJson = gson.toJson(userList);
            // Any failure earlier in this method is logged, and the stored value is left
            // unchanged.
            getPrefs(context).edit().putString(key, userDataJson).apply();
        } catch (Exception e) {
            Log.e(TAG, "Error saving user data: " + e.getMessage(), e);
        }
    }

    /**
     * 通用的用户登录信息获取方法
     * @param context 上下文
     * @param key 存储键
     * @param clazz 用户实体类
     * @return JSON字符串格式的用户登录信息，如果不存在则返回空字符串
     */
    private static <T> String getUsers(Context context, String key, Class<T> clazz) {
        try {
            List<T> userList = getUsersList(context, key, clazz);

            // 如果没有用户数据，返回空字符串
            if (userList.isEmpty()) {
                // Callers get an empty string, not "[]", when there are no users.
                return "";
            }

            // 将列表转换为JSON字符串返回
            return gson.toJson(userList);
        } catch (Exception e) {
            Log.e(TAG, "Error getting user data: " + e.getMessage(), e);
            return "";
        }
    }

    /**
     * 获取用户列表
     * @param context 上下文
     * @param key 存储键
     * @param clazz 用户实体类
     * @return 用户列表
     */
    private static <T> List<T> getUsersList(Context context, String key, Class<T> clazz) {
        String userDataJson = getPrefs(context).getString(key, null);

        // A missing or empty stored value yields a new mutable list, which saveUser needs for
        // removeIf and add.
        if (userDataJson == null || userDataJson.isEmpty()) {
            return new ArrayList<>();
        }

        try {
            // 使用正确的泛型类型转换
            Type type = TypeToken.getParameterized(List.class, clazz).getType();
            return gson.fromJson(userDataJson, type);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Error parsing user data JSON: " + e.getMessage(), e);
            // 如果JSON解析失败，可能是存储的数据格式不正确，清除它
            getPrefs(context).edit().remove(key).apply();
            return new ArrayList<>();
        }
    }

    /**
     * 通用的用户登录信息清除方法
     * @param context 上下文
     * @param key 存储键
     */
    private static void clearUsers(Context context, String key) {
        try {
            // Removes only the given key; the other kind's list is kept.
            getPrefs(context).edit().remove(key).apply();
        } catch (Exception e) {
            Log.e(TAG, "Error clearing user data: " + e.getMessage(), e);
        }
    }

    /**
     * 清除所有用户数据
     * @param context 上下文
     */
    public static void clearAllUsers(Context context) {
        try {
            // Clears every key in this preferences file, which removes both the name list and the
            // phone list.
            getPrefs(context).edit().clear().apply();
        } catch (Exception e) {
            Log.e(TAG, "Error clearing all user data: " + e.getMessage(), e);
        }
    }

    /**
     * 用户重复检查接口
     */
    private interface DuplicateChecker<T> {
        /**
         * Returns true for a stored entry that the one being saved should replace.
         */
        boolean isDuplicate(T user);
    }
}
