/*
 * Drives the SDK through the order its calls need. The login callback is set first, so the login
 * started later has somewhere to report. initPluginSdk then runs, and its finish callback is the
 * only place login, getSDkInfo and the role report start. Pay, feedback and the two show-flag
 * requests are sent only from a SUCCESS login result. onResume and onPause pass the activity to
 * the SDK after the platform's own handling.
 */
package com.sy.example;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.plugin.sy.base.core.fun.auth.Result;
import com.plugin.sy.base.core.fun.extra.SyFeedBackBean;
import com.plugin.sy.base.core.fun.report.Report;
import com.plugin.sy.base.core.model.PayInfo;
import com.plugin.sy.base.core.model.RoleMessage;
import com.sy.core.lib.WxSdkManager;
import com.sy.core.lib.listener.CallbackStatusListener;

import java.math.BigDecimal;

/**
 * The game's main screen: initialises the SDK, then logs in, reads the SDK info, reports the role and, once
 * logged in, pays, sends feedback and asks for the game menu and icon flags.
 */
public class ExampleActivity extends Activity {
    /**
     * Sharing the application's tag puts these lines under the tag that ExampleStart.printLog
     * prints as game output.
     */
    private static final String TAG = ExampleApplication.TAG;
    /** The game's app key, as its manifest's SY_APP_KEY */
    private static final String APP_KEY = "10086";

    /** The app's loader, as every context of the app hands out on a phone. */
    @Override
    public ClassLoader getClassLoader() {
        Application application = getApplication();
        // getApplication() is null until the activity is attached; until then the activity's own
        // loader is used.
        return application != null ? application.getClassLoader() : super.getClassLoader();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxSdkManager sdk = WxSdkManager.getInstance();
        // Registered before initPluginSdk so the login started in the init callback always finds a
        // callback to answer.
        sdk.setLoginCallBack((result, data, error, tokenChange) -> {
            Log.i(TAG, "login -> " + result + ", authInfo=" + data + ", error=" + error);
            // Any other result only logs, and no pay or flag request is sent.
            if (result == Result.SUCCESS) {
                PayInfo payInfo = new PayInfo().setOrderId("order-1").setProductId("gem60").setProductName("60 gems")
                        .setRoleId("r1").setRoleName("Hero").setServerId("s1").setAmount(new BigDecimal("6.00"))
                        .setRate(10).setNotifyUrl("https://game.example/pay/notify");
                sdk.pay(payInfo, (payResult, orderId) ->
                        Log.i(TAG, "pay -> " + payResult + ", orderId=" + orderId));
                sdk.submitFeedback(new SyFeedBackBean().setType("bug").setContent("The map stutters"),
                        new Answer<>("submitFeedback"));
                // Both flag requests take the game's app key, which must match the SY_APP_KEY in
                // the manifest.
                sdk.setGameMenuShowCallback(APP_KEY, new Answer<>("setGameMenuShowCallback"));
                sdk.setGameIconShowCallback(APP_KEY, new Answer<>("setGameIconShowCallback"));
            }
        });
        sdk.initPluginSdk(this, () -> {
            Log.i(TAG, "initSuccess -> onInitFinish");
            // Login and the ENTER_GAME report start only after init has finished.
            sdk.login();
            sdk.getSDkInfo((success, info, msg) ->
                    Log.i(TAG, "getSDkInfo -> success=" + success + ", info=" + info + ", msg=" + msg));
            RoleMessage role = new RoleMessage().setRoleId("r1").setRoleName("Hero").setServerId("s1")
                    .setServerName("Server 1").setLevel(1);
            sdk.report(Report.ENTER_GAME, role);
            Log.i(TAG, "report(ENTER_GAME) sent");
        });
    }

    /** Prints what a status call answered. */
    private static class Answer<T> implements CallbackStatusListener<T> {
        private final String call;

        Answer(String call) {
            this.call = call;
        }

        @Override
        public void success(T data) {
            Log.i(TAG, call + " -> success: " + data);
        }

        @Override
        public void fail(String code, String reason) {
            Log.i(TAG, call + " -> fail: " + code + " " + reason);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super first, then the SDK gets the activity.
        WxSdkManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WxSdkManager.getInstance().onPause(this);
    }
}
