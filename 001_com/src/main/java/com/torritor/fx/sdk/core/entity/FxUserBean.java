/*
 * Holds the current user's id, name and extra info, plus session flags for SDK init, user-info
 * setup, game entry, payment permission and the pay-environment query. All of this lives in one
 * lazily created, process-wide instance. Setters return that instance so calls can be chained.
 * Only the creation of the instance is guarded; the fields themselves are plain, unsynchronised
 * values.
 */
package com.torritor.fx.sdk.core.entity;

public class FxUserBean {

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile FxUserBean INSTANCE;
    private String fxUserId;
    private String fxUserName;
    private String extInfo;
    private boolean isFxNewVersion = false; // 是否是发行新版本
    /**
     * Starts true, so payment counts as allowed until something calls setCanPay(false); every
     * other flag starts false.
     */
    private boolean isCanPay = true; // 是否可以使用支付
    private boolean isQueryPayEnv = false; //查询支付特征码是否完成，默认未完成
    private boolean isInit = false; //SDK是否init初始化
    private boolean isInitUserInfo = false; //是否已初始化用户信息
    private boolean isEnterGame = false; //是否已进入游戏

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private FxUserBean() {

    }

    public static FxUserBean getInstance() {
        // The outer check skips the lock once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from creating two instances.
        if (null == INSTANCE) {
            synchronized (FxUserBean.class) {
                if (null == INSTANCE) {
                    INSTANCE = new FxUserBean();
                }
            }
        }
        return INSTANCE;
    }

    public String getFxUserId() {
        return fxUserId;
    }

    public FxUserBean setFxUserId(String fxUserId) {
        this.fxUserId = fxUserId;
        return this;
    }

    public String getFxUserName() {
        return fxUserName;
    }

    public FxUserBean setFxUserName(String fxUserName) {
        this.fxUserName = fxUserName;
        return this;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public FxUserBean setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    public boolean isFxNewVersion() {
        return isFxNewVersion;
    }

    public FxUserBean setFxNewVersion(boolean fxNewVersion) {
        isFxNewVersion = fxNewVersion;
        return this;
    }

    public boolean isCanPay() {
        return isCanPay;
    }

    public FxUserBean setCanPay(boolean canPay) {
        isCanPay = canPay;
        return this;
    }

    public boolean isQueryPayEnv() {
        return isQueryPayEnv;
    }

    public FxUserBean setQueryPayEnv(boolean queryPayEnv) {
        isQueryPayEnv = queryPayEnv;
        return this;
    }

    public boolean isInit() {
        return isInit;
    }

    public FxUserBean setIsInit(boolean init) {
        isInit = init;
        return this;
    }

    public boolean isInitUserInfo() {
        return isInitUserInfo;
    }

    public FxUserBean setInitUserInfo(boolean initUserInfo) {
        isInitUserInfo = initUserInfo;
        return this;
    }

    public boolean isEnterGame() {
        return isEnterGame;
    }

    public FxUserBean setEnterGame(boolean enterGame) {
        isEnterGame = enterGame;
        return this;
    }
}
