/*
 * Holds the risk-control values that SyHTProtectUtil and SyHTAntiCheatUtil read: two on/off
 * switches, the anti-cheat poll interval and two product ids. Each switch counts as on only when
 * it equals 1, and only when its matching product id is also non-empty.
 */
package com.torritor.sy.sdk.core.ht;

/**
 * 服务端下发的易盾安全防护与反作弊配置
 */
public class SyHTBean {

    /**
     * The default of 0 means off when the server sends nothing. SyHTProtectUtil reads this switch
     * together with yiDunProductId.
     */
    private Integer riskControlSwitch = 0;
    /**
     * SyHTAntiCheatUtil treats only 1 as on, and only together with a non-empty
     * yiDunAntiCheatProductId.
     */
    private Integer riskControlAntiCheatSwitch = 0;
    /**
     * Poll interval in seconds. SyHTAntiCheatUtil.startPoll turns polling on only for a non-null
     * value above 0.
     */
    private Integer yiDunAntiCheatTime = 0;
    private String yiDunProductId;
    private String yiDunAntiCheatProductId;
    private YdBusinessIdDTO yiDunBusinessIdMap;

    public Integer getRiskControlSwitch() {
        return riskControlSwitch;
    }

    public void setRiskControlSwitch(Integer riskControlSwitch) {
        this.riskControlSwitch = riskControlSwitch;
    }

    public Integer getRiskControlAntiCheatSwitch() {
        return riskControlAntiCheatSwitch;
    }

    public void setRiskControlAntiCheatSwitch(Integer riskControlAntiCheatSwitch) {
        this.riskControlAntiCheatSwitch = riskControlAntiCheatSwitch;
    }

    public Integer getYiDunAntiCheatTime() {
        return yiDunAntiCheatTime;
    }

    public void setYiDunAntiCheatTime(Integer yiDunAntiCheatTime) {
        this.yiDunAntiCheatTime = yiDunAntiCheatTime;
    }

    public String getYiDunProductId() {
        return yiDunProductId;
    }

    public void setYiDunProductId(String yiDunProductId) {
        this.yiDunProductId = yiDunProductId;
    }

    public String getYiDunAntiCheatProductId() {
        return yiDunAntiCheatProductId;
    }

    public void setYiDunAntiCheatProductId(String yiDunAntiCheatProductId) {
        this.yiDunAntiCheatProductId = yiDunAntiCheatProductId;
    }

    public void setYiDunBusinessIdMap(YdBusinessIdDTO yiDunBusinessIdMap) {
        this.yiDunBusinessIdMap = yiDunBusinessIdMap;
    }

    /**
     * Pair of business ids, one for registration and one for anti-cheating. SdkConfig carries the
     * same type.
     */
    public static class YdBusinessIdDTO {
        private String businessIdRegister;
        private String businessIdAntiCheating;

        public String getBusinessIdRegister() {
            return businessIdRegister;
        }

        public void setBusinessIdRegister(String businessIdRegister) {
            this.businessIdRegister = businessIdRegister;
        }

        public String getBusinessIdAntiCheating() {
            return businessIdAntiCheating;
        }

        public void setBusinessIdAntiCheating(String businessIdAntiCheating) {
            this.businessIdAntiCheating = businessIdAntiCheating;
        }
    }
}
