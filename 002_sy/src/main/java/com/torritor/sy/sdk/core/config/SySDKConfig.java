package com.torritor.sy.sdk.core.config;

import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.entity.SDKConfigType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.SDKInterfaceCallback;

/**
 * SDK activity rules. No source of the corp-WeChat activity rule (server config or endpoint)
 * exists yet, so the activity is never offered after a payment.
 */
public class SySDKConfig {

    private volatile SDKConfigType currentShowActivityRule;

    public SySDKConfig(ConfigFactory configFactory, UtilFactory utilFactory, ConfigParams configParams) {
    }

    public boolean checkPaySuccessCorpWechatFirst() {
        return false;
    }

    public boolean checkPaySuccessCorpWechatSecond(Double chargeSumMoney) {
        return false;
    }

    /**
     * Not reached while checkPaySuccessCorpWechatFirst is false; there is no charge-sum endpoint.
     */
    public void getUserChargeSumMoney(String userId, SDKInterfaceCallback<Double> callback) {
    }

    public void setCurrentShowActivityRuleJson(SDKConfigType type) {
        currentShowActivityRule = type;
    }
}
