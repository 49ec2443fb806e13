/*
 * Opens a container activity hosting PayFragment for one payment. The game's listener and order id
 * are kept in static fields so the fragment can deliver the result. payResult clears the listener
 * before calling it, which limits each pay to one callback whatever reports later.
 */
package com.torritor.sy.sdk.core.web.pay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.plugin.sy.base.core.fun.pay.PayResult;
import com.plugin.sy.base.core.model.PayInfo;
import com.torritor.sy.sdk.core.base.ContainerActivity;
import com.torritor.sy.sdk.core.fun.pay.PayResultListener;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.third.LoadConfig;

/**
 * 支付页面容器。每次 pay 只回调一次结果，结果带游戏订单号(cp_trade_no)；页面未给出结果就关闭视为取消
 */
public class PayActivity extends ContainerActivity {
    private static final String TAG = "sy-pay";

    private static PayResultListener payResultListener;
    private static String payOrderId;

    public static void pay(Activity activity, PayInfo payInfo, PayResultListener listener) {
        // 上一次支付还没有结果时按取消回调
        payResult(PayResult.CANCEL);
        payResultListener = listener;
        payOrderId = payInfo.getOrderId();
        ActUtil.startActivity(activity, PayActivity.class, payInfo);
    }

    static void payResult(PayResult result) {
        PayResultListener listener = payResultListener;
        // Clearing first means a second report, such as the CANCEL from onDestroy after
        // paySuccess, finds null and does nothing.
        payResultListener = null;
        if (listener != null) {
            Log.i(TAG, "payResult: " + result + " " + payOrderId);
            listener.payResult(result, payOrderId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayInfo payInfo = ActUtil.getSerializable(PayInfo.class, getIntent());
        if (payInfo == null) {
            Log.e(TAG, "支付参数为空");
            payResult(PayResult.FAILURE);
            finish();
            return;
        }
        // Posting to the container delays sizing and fragment setup until the container's message
        // queue runs.
        getContainer().post(() -> {
            smallContainer(LoadConfig.SizeType.NORMAL);
            // After recreation the fragment manager restores the old fragment, so a new one is
            // added only on first creation.
            if (savedInstanceState == null) {
                PayFragment fragment = new PayFragment();
                fragment.setArguments(ActUtil.makeBundle(payInfo));
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(getContainerId(), fragment)
                        .commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only a real finish counts; destruction for a configuration change reports nothing.
        if (isFinishing()) {
            payResult(PayResult.CANCEL);
        }
        super.onDestroy();
    }
}
