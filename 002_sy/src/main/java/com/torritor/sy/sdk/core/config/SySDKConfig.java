/*
 * Holds the current activity rule and answers the pay-success corp-WeChat checks. Both checks
 * return false whatever they are given, and the constructor keeps none of its arguments.
 */
package com.torritor.sy.sdk.core.config;

import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.entity.SDKConfigType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.SDKInterfaceCallback;

/**
 * SDK activity rules. The corp-WeChat activity is never offered after a payment.
 */
public class SySDKConfig {

    /**
     * volatile so that a rule written on one thread is visible on other threads.
     */
    private volatile SDKConfigType currentShowActivityRule;

    public SySDKConfig(ConfigFactory configFactory, UtilFactory utilFactory, ConfigParams configParams) {
    }

    public boolean checkPaySuccessCorpWechatFirst() {
        return false;
    }

    /**
     * The amount is ignored, null included.
     */
    public boolean checkPaySuccessCorpWechatSecond(Double chargeSumMoney) {
        return false;
    }

    /**
     * Does nothing; not reached while checkPaySuccessCorpWechatFirst is false.
     */
    public void getUserChargeSumMoney(String userId, SDKInterfaceCallback<Double> callback) {
    }

    public void setCurrentShowActivityRule(SDKConfigType type) {
        currentShowActivityRule = type;
    }
}
