/*
 * Collects app, channel, network and device attributes from the UtilFactory helpers and Android
 * Build fields into an SdkInfo, then hands it to the caller's SdkInfoCallback. getSDkInfo fills
 * the typed fields, and setSdkExtra adds a wider string map of the same and further values as the
 * extra payload before the callback runs. All of this runs synchronously on the calling thread.
 */
package com.torritor.sy.sdk.core.fun.init;

import android.os.Build;
import android.util.Log;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.plugin.sy.base.core.fun.init.SdkInfo;

import java.util.HashMap;

/**
 * 获取SDKInfo 工作类
 */
public class SdkInfoModelImpl implements SdkInfoModel {
    private final UtilFactory utilFactory;

    public SdkInfoModelImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void getSDkInfo(SdkInfoCallback sdkInfoCallback) {
        Log.d("sy-SdkInfoModelImpl", "getSDkInfo: start");
        // The oaid is read once here for the typed field, and setSdkExtra queries it again for the
        // map.
        String oaid = utilFactory.base().oaid();
        // idfv and idfa are set to the literal text "null", not to a null reference.
        SdkInfo sdkInfo = new SdkInfo()
                .setAppKey(utilFactory.base().appKey())
                .setChannel(utilFactory.base().channelId())
                .setInIp(utilFactory.http().ip())
                .setDeviceType(Build.MODEL)

                .setNetwork(utilFactory.http().netWorkType())
                .setOp(utilFactory.http().getOperator())

                .setOs("android")
                .setOsVersion(Build.VERSION.RELEASE)
                .setGameVersion(utilFactory.base().getAppVersionName())

                .setSdkVersion(utilFactory.base().getSdkVersion())
                .setIdfv("null")
                .setAndroidId(utilFactory.base().androidId())

                .setImei(utilFactory.base().imei())
                .setIdfa("null")
                .setOaid(oaid);
        // The extra map is attached before the log line and the callback, so both see the complete
        // object.
        setSdkExtra(sdkInfo);

        Log.i("sy-SdkInfoModelImpl", "getSDkInfo: " + sdkInfo.toString());
        // Success is reported unconditionally once building finishes; an exception from any getter
        // above escapes this method before the callback is reached.
        sdkInfoCallback.loadMsg(true, sdkInfo, "success");
    }

    private void setSdkExtra(SdkInfo sdkInfo) {
        HashMap extra = new HashMap<>();
        // If any getter throws, the catch only logs it, and the map still attached below holds
        // every entry put before the failure. For example, an error in outerNetIp leaves only the
        // first four keys.
        try {
            extra.put("appKey", utilFactory.base().appKey());
            extra.put("appVersionName", utilFactory.base().getAppVersionName());
            extra.put("packageName", utilFactory.base().getPackageName());
            extra.put("appName", utilFactory.base().appName());
            extra.put("onip", utilFactory.http().outerNetIp());
            extra.put("inip", utilFactory.http().ip());
            extra.put("network", utilFactory.http().netWorkType());
            extra.put("op", utilFactory.http().getOperator());
            extra.put("os", "android");
            extra.put("uuid", utilFactory.base().localUUID());
            extra.put("child_os", "android");
            extra.put("osVersion", Build.VERSION.RELEASE);
            extra.put("androidId", utilFactory.base().androidId());
            extra.put("imei", utilFactory.base().imei());
            extra.put("oaid", utilFactory.base().oaid());
            extra.put("idfa", "null");
            extra.put("idfv", "null");
            extra.put("deviceType", Build.MODEL);
            extra.put("brand", Build.BRAND);
            extra.put("board", Build.BOARD);
            extra.put("device", Build.DEVICE);
            extra.put("hardware", Build.HARDWARE);
            extra.put("product", Build.PRODUCT);
            extra.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
            extra.put("mac", "null");
            extra.put("sdkVersion", utilFactory.base().getSdkVersion());
        } catch (Exception e) {
            Log.e("sy-SdkInfoModelImpl", "setSdkExtra: ", e);
        }
        sdkInfo.setExtra(extra);
    }
}
