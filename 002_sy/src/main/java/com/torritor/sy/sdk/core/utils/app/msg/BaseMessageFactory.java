/*
 * Declares the app identity values (key, secret, name, channel, version, package) and device
 * values (ids, IMEI, OAID, install id) the SDK sends with requests, plus an OAID refresh that
 * reports through a callback. init takes the Application that implementations may read from.
 */
package com.torritor.sy.sdk.core.utils.app.msg;

import android.app.Application;

import com.torritor.sy.sdk.core.listener.RequestOAIDCallback;

import java.util.Map;

/**
 * App and device values.
 */
public interface BaseMessageFactory {

    void init(Application application);

    /**
     * meta-data SY_APP_KEY.
     */
    String appKey();

    /**
     * meta-data SY_APP_SECRET.
     */
    String appSecret();

    String appName();

    /**
     * The app market's channel when it names one, else meta-data AAPS_CHANNEL_TYPE.
     */
    String channelId();

    String getAppVersionName();

    String getPackageName();

    String getSdkVersion();

    String androidId();

    String imei();

    /**
     * The last OAID delivered by syncOAID.
     */
    String oaid();

    /**
     * A random id kept for this installation.
     */
    String localUUID();

    /**
     * 1 is the own platform, any other value a third-party (app market) SDK.
     */
    int getSdkStatus();

    /**
     * Device values sent with a third-party login.
     */
    Map<String, String> getExtraDataMap();

    /**
     * Asks the OAID plugin, then the CPS SDK, for the OAID; without either the cached one is
     * delivered.
     */
    void syncOAID(RequestOAIDCallback callback);
}
