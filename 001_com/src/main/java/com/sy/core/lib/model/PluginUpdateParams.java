/*
 * Carries the parameters of a plugin update request: the app key, channel, game id, game and
 * plugin version codes, package name, a JSON body and the oaid. Instances can only be made through
 * the nested Builder. Its chained setters collect values, and build() copies them into a new
 * object that exposes getters but no setters. A Builder can be reused, because each build takes a
 * snapshot of its current fields.
 */
package com.sy.core.lib.model;

public class PluginUpdateParams {
    private String appkey;
    private String channel;
    private String contractGameId;  // 游戏的唯一标识
    private String versionCode;     // 游戏版本号
    private String pluginVersionCode; // 插件版本号
    private String packageName; // 游戏包名
    private String jsonBody;
    private String oaid;// 设备唯一标识oaid

    /**
     * Copies all eight builder fields one by one; later changes to the builder do not affect an
     * object that is already built.
     */
    private PluginUpdateParams(Builder builder) {
        this.appkey = builder.appkey;
        this.channel = builder.channel;
        this.contractGameId = builder.contractGameId;
        this.versionCode = builder.versionCode;
        this.pluginVersionCode = builder.pluginVersionCode;
        this.packageName = builder.packageName;
        this.jsonBody = builder.jsonBody;
        this.oaid = builder.oaid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getChannel() {
        return channel;
    }

    public String getContractGameId() {
        return contractGameId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getPluginVersionCode() {
        return pluginVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public String getOaid() {
        return oaid;
    }

    @Override
    public String toString() {
        // Includes every field, the JSON body and oaid among them; an unset field prints as "null"
        // through string concatenation.
        return "Appkey: " + appkey  + ", Channel: " + channel +
                 ", ContractGameId: " + contractGameId + ", VersionCode: " + versionCode +
                 ", PluginVersionCode: " + pluginVersionCode + ", PackageName: " + packageName +
                 ", Json: "  + jsonBody + ", Oaid: " + oaid;

    }

    // Builder类用于构建PluginUpdateParams对象
    public static class Builder {
        /**
         * These mirror the outer fields; any value never set stays null and reaches the built
         * object as null.
         */
        private String appkey;
        private String channel;
        private String contractGameId;
        private String versionCode;
        private String pluginVersionCode;
        private String packageName;
        private String jsonBody;
        private String oaid;// 设备唯一标识oaid

        /**
         * Every setter returns the same Builder for chaining; calling one twice keeps only the
         * last value.
         */
        public Builder oaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder appkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder contractGameId(String contractGameId) {
            this.contractGameId = contractGameId;
            return this;
        }

        public Builder versionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder pluginVersionCode(String pluginVersionCode) {
            this.pluginVersionCode = pluginVersionCode;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Stores the JSON text unchanged, with no parsing or validation.
         */
        public Builder jsonBody(String json) {
            this.jsonBody = json;
            return this;
        }

        // build方法，返回构建好的PluginUpdateParams对象
        public PluginUpdateParams build() {
            // Each call returns a new instance, so two builds from one builder are separate
            // objects with equal fields.
            return new PluginUpdateParams(this);
        }
    }
}
