/*
 * Content of the checkThirdSDK reply, filled by Gson. It holds login and display settings,
 * behavior reporting, channel ids and risk-control values that match SyHTBean's fields. Primitive
 * fields read 0 or false when missing, while boxed ones stay null, so readers must handle null for
 * those.
 */
package com.torritor.sy.sdk.core.http.entity;

import com.torritor.sy.sdk.core.ht.SyHTBean;

/**
 * SDK配置（checkThirdSDK）
 */
public class SdkConfig {
    // 登录方式
    private int loginType;
    // 合同游戏id
    private String tagsId;
    private String os;
    // 1 全屏
    private int fullScreen;
    /**
     * Boxed, so null means the server sent no value, and unboxing it directly would throw.
     */
    private Integer floatPosition;
    private Double shiftRatios;
    // 1 自动登录
    private int autoLogin;
    // 1 开启挖孔屏适配
    private Integer screenBangs;
    // 1 上报游戏行为
    private Integer behaviorEventType;
    private String ttID;
    private String ttChannelID;
    private Integer ksOaidEnable;
    /**
     * Matches SyHTBean's switch, where only 1 together with a non-empty yiDunProductId counts as
     * on.
     */
    private Integer riskControlSwitch;
    private Integer riskControlAntiCheatSwitch;
    /**
     * Matches SyHTBean.yiDunAntiCheatTime, where only values above 0 start polling.
     */
    private Integer yiDunAntiCheatTime;
    private String yiDunProductId;
    private String yiDunAntiCheatProductId;
    private SyHTBean.YdBusinessIdDTO yiDunBusinessIdMap;
    /**
     * A plain boolean that reads false when missing, unlike the two boxed status fields after it.
     */
    private boolean useYSdkDayStatus;
    private Integer ySdkDayStatus;
    private Integer ySdkStatus;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getTagsId() {
        return tagsId;
    }

    public String getOs() {
        return os;
    }

    public int getFullScreen() {
        return fullScreen;
    }

    public Integer getFloatPosition() {
        return floatPosition;
    }

    public Double getShiftRatios() {
        return shiftRatios;
    }

    public int getAutoLogin() {
        return autoLogin;
    }

    public Integer getScreenBangs() {
        return screenBangs;
    }

    public Integer getBehaviorEventType() {
        return behaviorEventType;
    }

    public String getTtID() {
        return ttID;
    }

    public String getTtChannelID() {
        return ttChannelID;
    }

    public Integer getKsOaidEnable() {
        return ksOaidEnable;
    }

    public Integer getRiskControlSwitch() {
        return riskControlSwitch;
    }

    public Integer getRiskControlAntiCheatSwitch() {
        return riskControlAntiCheatSwitch;
    }

    public Integer getYiDunAntiCheatTime() {
        return yiDunAntiCheatTime;
    }

    public String getYiDunProductId() {
        return yiDunProductId;
    }

    public String getYiDunAntiCheatProductId() {
        return yiDunAntiCheatProductId;
    }

    public SyHTBean.YdBusinessIdDTO getYiDunBusinessIdMap() {
        return yiDunBusinessIdMap;
    }

    public boolean getUseYSdkDayStatus() {
        return useYSdkDayStatus;
    }

    public Integer getySdkDayStatus() {
        return ySdkDayStatus;
    }

    public Integer getySdkStatus() {
        return ySdkStatus;
    }
}
