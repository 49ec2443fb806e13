/*
 * Login result bean with three values fixed by the constructor and four optional ones set through
 * setters that return this, as in new FxAuthInfo(code, id, name).setChannel(c). Under Gson's
 * default settings an optional field left null is left out of the JSON, so ext_info appears only
 * after setExtInfo.
 */
package com.torritor.fx.sdk.core.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 登录结果，交给游戏的登录回调；序列化后的键名即账号回调 JSON 的键名
 */
public class FxAuthInfo {

    /**
     * 用于校验登录
     */
    @SerializedName("authorize_code")
    private final String authCode;

    @SerializedName("user_id")
    private final String userId;

    @SerializedName("user_name")
    private final String userName;

    @SerializedName("ext_info")
    private String extInfo;

    @SerializedName("xx_game_id")
    private String gameId;

    @SerializedName("xx_game_secret")
    private String gameSecret;

    @SerializedName("channel")
    private String channel;

    /**
     * There are no null checks; any of the three may be null, and a null one is then dropped from
     * the JSON like an unset optional field.
     */
    public FxAuthInfo(String authCode, String userId, String userName) {
        this.authCode = authCode;
        this.userId = userId;
        this.userName = userName;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public FxAuthInfo setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    public String getGameId() {
        return gameId;
    }

    public FxAuthInfo setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public FxAuthInfo setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public FxAuthInfo setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
