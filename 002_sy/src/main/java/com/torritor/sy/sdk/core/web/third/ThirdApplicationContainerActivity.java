/*
 * Opens third-party pages. load checks a LoadConfig and starts this activity with the config
 * attached. onCreate reads the config back, resizes the container to its size type and places a
 * ThirdWebFragment built from only the URL. The config must arrive through the intent, because an
 * activity started without one finishes immediately.
 */
package com.torritor.sy.sdk.core.web.third;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.sdk.core.base.ContainerActivity;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;

/**
 * 第三方业务页面容器，页面由 ThirdWebFragment 加载
 */
public class ThirdApplicationContainerActivity extends ContainerActivity {
    private static final String TAG = "sy-ThirdContainer";

    public static void load(Context context, LoadConfig loadConfig) {
        // A null config or an empty URL is only logged, so no activity is started.
        if (loadConfig == null || TextUtils.isEmpty(loadConfig.getUrl())) {
            Log.e(TAG, "加载的链接为空！");
            return;
        }
        ActUtil.startActivity(context, ThirdApplicationContainerActivity.class, loadConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadConfig config = ActUtil.getSerializable(LoadConfig.class, getIntent());
        // For example, when the activity is started directly without load, the intent carries no
        // config.
        if (config == null) {
            Log.e(TAG, "配置为空");
            finish();
            return;
        }
        // post defers the sizing and the fragment work until after onCreate has returned, onto the
        // container's message queue.
        getContainer().post(() -> {
            smallContainer(config.getSizeType());
            // On recreation the fragment manager restores the earlier fragment, and replacing it
            // here would throw away its state.
            if (savedInstanceState == null) {
                ThirdWebFragment fragment = new ThirdWebFragment();
                fragment.setArguments(ActUtil.makeBundle(config.getUrl()));
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(getContainerId(), fragment)
                        .commit();
            }
        });
    }
}
