/*
 * Answers app and device queries from manifest meta-data, the package manager, shared preferences
 * and plugins. Meta-data reads go through utilFactory.activity(), while package and system queries
 * use app(), which prefers the Application given to init. syncOAID is the only asynchronous path:
 * every OAID answer passes through one wrapper that stores it before delivering.
 */
package com.torritor.sy.sdk.core.utils.app.msg;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.plugin.sy.base.PluginConstant;
import com.plugin.sy.base.utils.DeviceUtil;
import com.torritor.sy.sdk.core.BuildConfig;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.entity.ThirdLoginExtraData;
import com.torritor.sy.sdk.core.listener.RequestOAIDCallback;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.custom.oaid.CustomOaid;
import com.torritor.sy.sdk.core.utils.Utils;

import java.util.Map;
import java.util.UUID;

public class BaseMessageFactoryImpl implements BaseMessageFactory {
    public static final String TAG = "sy-base-message";
    public static final String SP_LOCAL_UUID_KEY = "sy_local_uuid";

    private final UtilFactory utilFactory;
    private Application application;

    public BaseMessageFactoryImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    /**
     * Returns the same object typed as the interface, with no wrapping.
     */
    public static BaseMessageFactory make(BaseMessageFactoryImpl impl) {
        return impl;
    }

    @Override
    public void init(Application application) {
        this.application = application;
        // Calls appKey and channelId at once, so utilFactory.activity() and the market plugin must
        // already be usable.
        Log.d(TAG, "init: appKey=" + appKey() + " channelId=" + channelId());
    }

    private Application app() {
        // Before init, lookups use the UtilFactory's Application.
        return application != null ? application : utilFactory.application();
    }

    @Override
    public String appKey() {
        // Missing meta-data gives an empty string, not null.
        return utilFactory.activity().getMetaData(PluginConstant.KEY_META_DATA_PLUGIN_APP_KEY, "");
    }

    @Override
    public String appSecret() {
        return utilFactory.activity().getMetaData("SY_APP_SECRET", "");
    }

    @Override
    public String appName() {
        return app().getApplicationInfo().loadLabel(app().getPackageManager()).toString();
    }

    @Override
    public String channelId() {
        // A non-empty channel from the app-market plugin wins; null or empty falls through to
        // meta-data.
        String channel = AppMarket.singleInstance().channelIntercept();
        if (!TextUtils.isEmpty(channel)) return channel;
        return utilFactory.activity().getMetaData(PluginConstant.KEY_META_DATA_PLUGIN_CHANNEL_ID, "");
    }

    @Override
    public String getAppVersionName() {
        try {
            // Any lookup failure gives an empty version name instead of an exception.
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getPackageName() {
        return app().getPackageName();
    }

    @Override
    public String getSdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

    @Override
    public String androidId() {
        return DeviceUtil.getPluginDeviceId(app());
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public String imei() {
        try {
            TelephonyManager manager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // Needs READ_PHONE_STATE and is refused to apps since Android 10.
            return "";
        }
    }

    @Override
    public String oaid() {
        return DeviceUtil.getOaid(app());
    }

    /**
     * synchronized so two first-time callers cannot each generate and store a different id.
     */
    @Override
    public synchronized String localUUID() {
        SharedPreferences sp = utilFactory.activity().globalSP();
        String uuid = sp.getString(SP_LOCAL_UUID_KEY, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // next read already sees the id.
            sp.edit().putString(SP_LOCAL_UUID_KEY, uuid).apply();
        }
        return uuid;
    }

    @Override
    public int getSdkStatus() {
        try {
            // Missing meta-data defaults to "1", and a non-numeric value also maps to 1.
            return Integer.parseInt(utilFactory.activity().getMetaData("SY_SDK_STATUS", "1"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    @Override
    public Map<String, String> getExtraDataMap() {
        // androidId() is read twice, for deviceId and androidId; IP and Wi-Fi name come from the
        // HTTP util at call time.
        ThirdLoginExtraData data = new ThirdLoginExtraData()
                .setSdkVersion(getSdkVersion())
                .setDeviceName(Build.MODEL)
                .setDeviceId(androidId())
                .setAndroidSdkLevel(Build.VERSION.SDK_INT)
                .setAndroidVersion(Build.VERSION.RELEASE)
                .setImei(imei())
                .setIpAddr(utilFactory.http().ip())
                .setWifiName(utilFactory.http().getWifiName())
                .setChannelId(channelId())
                .setOaid(oaid())
                .setAndroidId(androidId())
                .setAppKey(appKey());
        // The Gson round trip turns the bean into a string map: numbers come back as text, e.g. 33
        // becomes "33", and null fields are left out because Gson skips nulls by default.
        return Utils.gson.fromJson(Utils.gson.toJson(data), new TypeToken<Map<String, String>>() {
        }.getType());
    }

    @Override
    public void syncOAID(RequestOAIDCallback callback) {
        RequestOAIDCallback save = oaid -> {
            if (!TextUtils.isEmpty(oaid)) {
                // Where the host's DeviceUtil.getOaid reads it.
                app().getSharedPreferences(PluginConstant.PLUGIN_SY_SP_NAME, Context.MODE_PRIVATE)
                        .edit().putString(PluginConstant.SP_KEY_PLUGIN_OAID, oaid).apply();
            }
            // An empty answer falls back to the stored value, so a plugin reporting "" yields
            // whatever oaid() reads now.
            callback.invoke(TextUtils.isEmpty(oaid) ? oaid() : oaid);
        };
        // The custom OAID plugin is asked first; true means it has taken over and will call save
        // itself, so the method returns.
        if (CustomOaid.safeOaidIntercept(save)) return;
        // Then the CPS SDK, under the same take-over rule.
        if (Cps.singleInstance().oaidIntercept(save::invoke)) return;
        // Neither took over: the stored OAID is delivered synchronously, passing through save like
        // any other answer.
        save.invoke(oaid());
    }
}
