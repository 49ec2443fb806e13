/*
 * Holds a process-wide plugin Resources set through setPluginResources and serves lookups from it.
 * Value lookups by id go through getResource, which tries the plugin first and then the caller's
 * host resources, and caches every result that is not a drawable. Name lookups turn a name and
 * type into an id with getIdentifier under a fixed package and cache the non-zero ids. Replacing
 * the resources clears both caches. Other helpers build contexts and inflaters that read from the
 * plugin resources.
 */
package com.plugin.sy.base.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件资源读取工具类
 */
public class PluginEntry {

    private final static String TAG = "sy-sdk-hotfix-res";

    /**
     * Volatile so that resources set on one thread are seen by lookups on other threads.
     */
    private static volatile Resources mPluginResources;
    private static final String PLUGIN_PACKAGE_NAME = "com.torritor.sy.plugin"; // 插件包名

    // 缓存优化
    private static final Map<Integer, Object> sResourceCache = new ConcurrentHashMap<>();
    /**
     * Mirrors whether mPluginResources is non-null and gates getResource.
     */
    private static volatile boolean isPluginResourceLoaded = false;

    /**
     * Keys have the form type/name, for example "drawable/logo"; only ids other than 0 are stored.
     */
    private static final Map<String, Integer> sResIdCache = new ConcurrentHashMap<>();

    public static Resources getPluginResources() {
        return mPluginResources;
    }

    /**
     * Both caches are cleared because the cached values and ids came from the previous Resources.
     */
    public static void setPluginResources(Resources resources) {
        mPluginResources = resources;
        isPluginResourceLoaded = (resources != null);
        sResourceCache.clear();
        sResIdCache.clear();
        Log.d(TAG, "setPluginResources: " + resources + ", isLoaded=" + isPluginResourceLoaded);
    }

    public static boolean isPluginResourceLoaded() {
        return isPluginResourceLoaded;
    }

    /**
     * 获取插件自己的LayoutInflater，带完整主题支持 - 异常安全
     */
    public static LayoutInflater getPluginLayoutInflater(Context hostContext) {
        if (hostContext == null) {
            Log.e(TAG, "getPluginLayoutInflater: context is null");
            return null;
        }

        // Without plugin resources there is nothing to inflate from, so null is returned rather
        // than a host-only inflater.
        if (mPluginResources == null) {
            Log.e(TAG, "getPluginLayoutInflater: mPluginResources is null");
            return null;
        }

        try {
            LayoutInflater baseInflater;
            // The Class overload of getSystemService exists from API 23. There, the system
            // inflater is first cloned onto a ContextThemeWrapper with theme 0. On older versions,
            // or when that overload returns null, LayoutInflater.from is used. In both cases the
            // result is cloned again onto PluginContextThemeWrapper, whose resources and theme
            // drive the inflation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 安全获取系统服务，防止返回null
                LayoutInflater systemInflater = hostContext.getSystemService(LayoutInflater.class);
                if (systemInflater != null) {
                    baseInflater = systemInflater.cloneInContext(new ContextThemeWrapper(hostContext, 0));
                } else {
                    // fallback方案
                    baseInflater = LayoutInflater.from(hostContext);
                }
            } else {
                baseInflater = LayoutInflater.from(hostContext);
            }

            return baseInflater.cloneInContext(new PluginContextThemeWrapper(hostContext, 0, mPluginResources));

        } catch (Exception e) {
            Log.e(TAG, "getPluginLayoutInflater failed: " + e.getMessage(), e);
            return null; // 返回null而不是抛出异常
        }
    }

    /**
     * 通用资源获取方法 - 缓存+错误处理，确保不抛异常
     */
    public static <T> T getResource(Context context, int id) {
        // Because of this flag, when no plugin resources are set nothing is looked up, not even
        // the host resources, and null is returned.
        if (context == null || !isPluginResourceLoaded) {
            Log.e(TAG, "Invalid params! context or id is null：context=" + context + ", isPluginResourceLoaded=" + isPluginResourceLoaded);
            return null;
        }

        // 检查缓存
        @SuppressWarnings("unchecked")
        T cached = (T) sResourceCache.get(id);
        // The cache is keyed by id alone. A value found in host resources is therefore returned
        // for that id on later calls, until setPluginResources clears the cache. Drawables are
        // not cached: each view needs an instance of its own (bounds, state, callback).
        if (cached != null) {
            return cached;
        }

        // 尝试从插件资源获取
        if (mPluginResources != null) {
            try {
                // T comes from the caller and is not checked here. For example, getString on a
                // color id gets an Integer, and the ClassCastException appears at that caller.
                T value = (T) resolveResource(mPluginResources, id, false, context);
                if (value != null) {
                    if (!(value instanceof Drawable)) sResourceCache.put(id, value);
                    return value;
                }
            } catch (Resources.NotFoundException e) {
                // A miss or error in the plugin falls through to the context's own resources for
                // the same id.
                Log.w(TAG, "Plugin resource not found. Fallback to Context resource, id=" + id, e);
            } catch (Exception e) {
                Log.e(TAG, "Error get plugin resource. Fallback to Context resource, id=" + id, e);
            }
        }

        // fallback：宿主资源
        try {
            // isHost set to true makes resolveResource use ContextCompat with the context's theme
            // for drawables and colors.
            T value = (T) resolveResource(context.getResources(), id, true, context);
            if (value != null) {
                if (!(value instanceof Drawable)) sResourceCache.put(id, value);
                return value;
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Context resource not found either, id=" + id, e);
        } catch (Exception e) {
            Log.e(TAG, "Error get context resource, id=" + id, e);
        }

        // Reached when neither source produced a value or both threw.
        return null;
    }

    /**
     * 资源类型解析 - 异常安全
     */
    private static Object resolveResource(Resources resources, int id, boolean isHost, Context context) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, references are followed to the final value, and its type
        // decides how the value is loaded.
        resources.getValue(id, value, true);

        switch (value.type) {
            case TypedValue.TYPE_NULL:
                return null;
            case TypedValue.TYPE_STRING:
                // Host string values are returned as text. For the plugin, a string value is first
                // tried as a drawable, since a file-based drawable resolves to a string holding
                // its path. Only NotFoundException falls back to getString.
                if (isHost) {
                    return resources.getString(id);
                } else {
                    try {
                        Drawable drawable = resources.getDrawable(id, null);
                        if (drawable != null) return drawable;
                    } catch (Resources.NotFoundException ignored) {}
                    return resources.getString(id);
                }
            // A reference still left after resolution is loaded as a drawable; NotFoundException
            // gives null.
            case TypedValue.TYPE_REFERENCE:
                try {
                    return isHost ? ContextCompat.getDrawable(context, id) : resources.getDrawable(id, null);
                } catch (Resources.NotFoundException e) {
                    return null;
                }
            // The first and last color constants alias the ARGB8 and RGB4 types, so these four
            // labels cover all four integer color types. Host colors are resolved with the
            // context's theme, plugin colors with no theme.
            case TypedValue.TYPE_FIRST_COLOR_INT:
            case TypedValue.TYPE_LAST_COLOR_INT:
            case TypedValue.TYPE_INT_COLOR_RGB8:
            case TypedValue.TYPE_INT_COLOR_ARGB4:
                return isHost ? Integer.valueOf(ContextCompat.getColor(context, id)) : getColor(resources, id, null);
            case TypedValue.TYPE_DIMENSION:
                // Returned as a Float in pixels, scaled by the resources' display metrics.
                return resources.getDimension(id);
            case TypedValue.TYPE_INT_BOOLEAN:
                return resources.getBoolean(id);
            default:
                // Any other type is returned as the CharSequence from getText.
                return resources.getText(id);
        }
    }

    /**
     * Resources.getColor(int, Theme) exists from API 23; older versions use the one-argument form.
     * The caller passes a null theme, so theme attributes are not applied.
     */
    private static Integer getColor(Resources res, int id, Resources.Theme theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return res.getColor(id, theme);
        } else {
            return res.getColor(id);
        }
    }

    /**
     * The typed entry points keep getResource's plugin-then-host order, caching and null result,
     * and throw ClassCastException when the id holds another kind of value.
     */
    public static Drawable getDrawable(Context context, int id) {
        return getResource(context, id);
    }

    public static String getString(Context context, int id) {
        return getResource(context, id);
    }

    public static Integer getColor(Context context, int id) {
        return getResource(context, id);
    }

    public static Context getPluginContext(Context context) {
        if (context == null) {
            Log.e(TAG, "getPluginContext: context is null");
            return null;
        }

        // getPluginResources is read on every call instead of being captured, so a later
        // setPluginResources is seen. Without plugin resources, the host context's resources and
        // assets are used.
        return new ContextThemeWrapper(context, 0) {
            @Override
            public Resources getResources() {
                Resources pluginRes = getPluginResources();
                return pluginRes != null ? pluginRes : context.getResources();
            }

            @Override
            public AssetManager getAssets() {
                Resources pluginRes = getPluginResources();
                return pluginRes != null ? pluginRes.getAssets() : context.getAssets();
            }
        };
    }

    /**
     * 获取尺寸资源（安全版本）
     */
    public static float getDimensionSafe(Context context, int id, float defaultValue) {
        // Not cached and not gated by the loaded flag: it tries the plugin, then the host if a
        // context is given, then defaultValue. Only NotFoundException is caught.
        Resources pluginRes = getPluginResources();
        if (pluginRes != null) {
            try {
                return pluginRes.getDimension(id);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "插件资源中未找到dimension: 0x" + Integer.toHexString(id));
            }
        }

        if (context != null) {
            try {
                return context.getResources().getDimension(id);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "宿主资源中未找到dimension: 0x" + Integer.toHexString(id));
            }
        }

        return defaultValue;
    }

    /**
     * 获取资源（安全版本，带默认值）
     */
    public static <T> T getResourceSafe(Context context, int id, T defaultValue) {
        // A null from getResource, whether from a miss, an error or missing plugin resources,
        // becomes defaultValue.
        T result = getResource(context, id);
        return result != null ? result : defaultValue;
    }

    // ==================== 普通资源ID获取 ====================
    /**
     * 根据资源名称和类型获取资源ID
     */
    public static int getResId(String resName, String type) {
        // Null arguments return 0. It looks only in the plugin resources under the fixed package,
        // never in the host, and returns 0 when no plugin resources are set. Misses are not
        // cached, so a missing name repeats getIdentifier on every call.
        if (resName == null || type == null) return 0;

        String key = type + "/" + resName;
        Integer cachedId = sResIdCache.get(key);
        if (cachedId != null) {
            return cachedId;
        }

        int id = 0;
        if (mPluginResources != null) {
            id = mPluginResources.getIdentifier(resName, type, PLUGIN_PACKAGE_NAME);
        }

        if (id != 0) {
            sResIdCache.put(key, id);
        }
        return id;
    }

    /**
     * 根据drawable名称获取资源ID
     */
    public static int getDrawableId(String drawableName) {
        // These wrappers fix the type part of the lookup; a result of 0 means not found.
        return getResId(drawableName, "drawable");
    }

    /**
     * 根据layout名称获取资源ID
     */
    public static int getLayoutId(String layoutName) {
        return getResId(layoutName, "layout");
    }

    /**
     * 根据id名称获取资源ID
     */
    public static int getId(String idName) {
        return getResId(idName, "id");
    }

    /**
     * 根据string名称获取资源ID
     */
    public static int getStringId(String stringName) {
        return getResId(stringName, "string");
    }

    /**
     * 根据color名称获取资源ID
     */
    public static int getColorId(String colorName) {
        return getResId(colorName, "color");
    }

    /**
     * 根据style名称获取资源ID
     */
    public static int getStyleId(String styleName) {
        return getResId(styleName, "style");
    }

    /**
     * 根据anim名称获取资源ID
     */
    public static int getAnimId(String animName) {
        return getResId(animName, "anim");
    }

    // ==================== 便捷方法 ====================
    /**
     * 根据名称获取Drawable（自动转换）
     */
    public static Drawable getDrawableByName(Context context, String drawableName) {
        // An id of 0 stops here with null. A plugin id can still resolve to a host value through
        // getResource's fallback.
        int resId = getDrawableId(drawableName);
        if (resId != 0) {
            return getDrawable(context, resId);
        }
        return null;
    }

    /**
     * 根据名称获取String（自动转换）
     */
    public static String getStringByName(Context context, String stringName) {
        int resId = getStringId(stringName);
        if (resId != 0) {
            return getString(context, resId);
        }
        return null;
    }

    /**
     * 根据名称获取Color（自动转换）
     */
    public static Integer getColorByName(Context context, String colorName) {
        int resId = getColorId(colorName);
        if (resId != 0) {
            return getColor(context, resId);
        }
        return null;
    }

    /**
     * 根据尺寸资源名称获取资源ID
     * @param dimenName 尺寸资源名称（如"button_height", "margin_large"等）
     * @return 资源ID，未找到返回0
     */
    public static int getDimenId(String dimenName) {
        return getResId(dimenName, "dimen");
    }

    /**
     * 根据尺寸资源名称直接获取尺寸值（安全版本）
     * @param dimenName 尺寸资源名称
     * @param defaultValue 默认值（单位：像素）
     * @return 尺寸值
     */
    public static float getDimensionByName(String dimenName, float defaultValue) {
        // Reads only from the plugin, with no host fallback and no value cache, unlike
        // getDimensionSafe.
        int resId = getDimenId(dimenName);
        if (resId != 0 && mPluginResources != null) {
            try {
                return mPluginResources.getDimension(resId);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "getDimensionByName: 资源未找到 " + dimenName);
            }
        }
        return defaultValue;
    }

    public static int getDrawableIdByName(String drawableName) {
        return getDrawableId(drawableName);
    }
}
