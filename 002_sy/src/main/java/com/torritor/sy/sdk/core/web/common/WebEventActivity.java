/*
 * Hosts a single web event page in a container Activity. The static load methods debounce callers,
 * check the LoadConfig and start the Activity with the config as an extra. onCreate reads it back,
 * applies the requested orientation and, after the container lays out, sizes the container and
 * attaches a WebEventFragment holding the URL. The fragment is also kept in a static field, so the
 * callback overload of load can inspect the most recent page's load state 2 seconds later.
 */
package com.torritor.sy.sdk.core.web.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.sdk.core.base.ContainerActivity;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.third.LoadConfig;

/**
 * Web事件页面Activity
 * 用于加载和管理web事件页面
 */
public class WebEventActivity extends ContainerActivity {
    public static final String TAG = "sy-WebEventActivity";
    private static final long CLICK_OFFSET_TIME = 1000L;

    private static long invokeTime = 0L;
    /**
     * Shared across instances and replaced by each new Activity creation. The delayed check reads
     * whichever fragment was created last.
     */
    private static WebEventFragment fragment;

    public static void load(Context context, LoadConfig loadConfig, CallbackListener<Boolean> loadSuccessCbk) {
        // The check runs 2000 ms later on the main thread even when the load call below is
        // rejected by the debounce. In that case it reports on the previous fragment, if any.
        new Handler(context.getMainLooper()).postDelayed(() -> {
            try {
                WebEventFragment currentFragment = fragment;
                if (null == currentFragment) {
                    Log.e(TAG, "fragment is null");
                    loadSuccessCbk.invoke(false);
                } else {
                    SDKWebView sdkWebView = (SDKWebView) currentFragment.getSDKWebView();
                    if (null == sdkWebView) {
                        Log.e(TAG, "sdkWebView is null");
                        loadSuccessCbk.invoke(false);
                    } else {
                        loadSuccessCbk.invoke(sdkWebView.isWebViewLoadSuccess());
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "run: e = " + e.getMessage());
            }
        }, 2000);
        load(context, loadConfig);
    }

    public static void load(Context context, LoadConfig loadConfig) {
        //防点击，防重复调用
        long current = System.currentTimeMillis();
        // The timestamp is updated even on rejection, so calls repeated less than 1000 ms apart
        // keep extending the window. For example, calls at 0, 800 and 1600 ms all return after the
        // first.
        if (current - invokeTime <= CLICK_OFFSET_TIME) {
            invokeTime = current;
            return;
        } else {
            invokeTime = current;
        }

        if (loadConfig == null) {
            Log.e(TAG, "配置为空");
            return;
        }

        if (TextUtils.isEmpty(loadConfig.getUrl())) {
            Log.e(TAG, "加载的链接为空！");
            return;
        }

        ActUtil.startActivity(context, WebEventActivity.class, loadConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        LoadConfig config = ActUtil.getSerializable(LoadConfig.class, getIntent());
        if (config == null) {
            Log.e(TAG, "配置为空");
            this.finish();
            return;
        }

        initSplitScreen(config);
        //获取父容器，并设置比例
        getContainer().post(() -> {
            //设置尺寸及动画类型
            smallContainer(config.getSizeType());
            //获取web页面url
            String url = config.getUrl();
            // On recreation the fragment manager restores the existing fragment, so a new one is
            // made only on first creation.
            if (savedInstanceState == null) {
                fragment = new WebEventFragment();
                fragment.setArguments(ActUtil.makeBundle(url));
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(getContainerId(), fragment)
                        .commit();
            }
        });
    }

    /**
     * 初始化拼屏配置
     * 根据横竖屏状态设定屏幕方向为在横或竖
     */
    private void initSplitScreen(LoadConfig config) {
        try {
            // Values other than the two below leave the orientation unchanged. A null status makes
            // the String switch throw, and the catch below logs it.
            switch (config.getOrientationStatus()) {
                case "landscape":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case "portrait":
                    //竖屏，支持上下翻转
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "initSplitScreen: 初始化拼屏配置失败", e);
        }
    }
}
