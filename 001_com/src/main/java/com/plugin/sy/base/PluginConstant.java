/*
 * Collects the constants shared by the plugin layer: log tags, preference file names and keys,
 * status and report codes, data keys, meta-data keys and event names, plus a queue capacity, a
 * dispatch interval and a load-failure threshold. Every field is a static final primitive or
 * String set from a literal. That makes each one a compile-time constant, which Java copies into
 * the classes that use it, so a changed value only takes effect in code that is recompiled against
 * it.
 */
package com.plugin.sy.base;

public class PluginConstant {
    /**
     * The four log tags share the "sy-sdk-" prefix; the resource and native-library tags extend
     * "sy-sdk-hotfix" with "-res" and "-so".
     */
    public static final String TAG = "sy-sdk-hotfix";
    public static final String TAG_PLUGIN = "sy-sdk-plugin";
    public static final String TAG_RES = "sy-sdk-hotfix-res";
    public static final String TAG_SO = "sy-sdk-hotfix-so";
    /**
     * Pairs with EVENT_DISPATCH_INTERVAL_MS: if one event were sent per interval, a full queue of
     * 200 would take 200 × 50 = 10000 ms to drain.
     */
    public static final int EVENT_QUEUE_CAPACITY = 200;
    public static final long EVENT_DISPATCH_INTERVAL_MS = 50L;
    public static final String PLUGIN_SY_SP_NAME = "Plugin-sy-sp-name";
    public static final String SP_KEY_PLUGIN_VERSION = "sp_key_plugin_version";
    public static final String SY_PLUGIN_VERSION_NAME = "sy-plugin-version";
    public static final String SP_KEY_PLUGIN_LAST_LOADED_DEX_MD5 = "sp_key_plugin_last_loaded_dex_md5";
    public static final String SP_KEY_PLUGIN_LAST_LOADED_RES_MD5 = "sp_key_plugin_last_loaded_res_md5";
    public static final String SP_KEY_PLUGIN_LOAD_FAIL_COUNT = "sp_key_plugin_load_fail_count";
    public static final String SP_KEY_PLUGIN_LIVE_DIRTY = "sp_key_plugin_live_dirty";
    public static final String SP_KEY_LAST_SDK_VERSION = "sp_key_last_sdk_version";
    public static final String SP_KEY_PLUGIN_RECORD_ID = "sp_key_plugin_record_id";
    public static final String VALUE_UNZIP_NEW_PLUGIN_SUCCESS_STATUS = "unzip_new_plugin_success_status";
    public static final String VALUE_UNZIP_DEFAULT_PLUGIN_SUCCESS_STATUS = "unzip_default_plugin_success_status";
    /**
     * Status values are compared as strings, and several share one literal: "1" is used here, in
     * VALUE_PLUGIN_LIVE_DIRTY and in VALUE_PLUGIN_CANCEL_FAILED_REPORT_STATUS. A stored value
     * alone therefore cannot tell these meanings apart; only the key it was read under can.
     */
    public static final String VALUE_PLUGIN_UPDATE_STATUS = "1";
    public static final String VALUE_PLUGIN_LOAD_SUCCESS_STATUS = "plugin_load_success_status";
    public static final String VALUE_PLUGIN_LOAD_FAIL_STATUS = "plugin_load_fail_status";
    public static final String VALUE_PLUGIN_DOWNLOAD_SUCCESS_STATUS = "download_success_status";
    public static final String VALUE_PLUGIN_LIVE_DIRTY = "1";
    public static final String SP_KEY_PLUGIN_CANCEL_STATUS = "sp_key_plugin_cancel_status";
    public static final String SP_KEY_PLUGIN_CANCEL_LOAD_STATUS = "sp_key_plugin_cancel_load_status";
    public static final String SP_KEY_PLUGIN_NETWORK_LOAD_STATUS = "sp_key_plugin_network_load_status";
    /**
     * Uses the same literal "3" as VALUE_PLUGIN_LOAD_THRESHOLD_RESET_REPORT_STATUS.
     */
    public static final String VALUE_PLUGIN_CANCEL_STATUS = "3";
    /**
     * The report statuses "0" to "3" are strings, not ints, so they must be matched with equals on
     * the string form rather than compared as numbers.
     */
    public static final String VALUE_PLUGIN_CANCEL_FAILED_REPORT_STATUS = "1";
    public static final String VALUE_PLUGIN_LOAD_FAILED_REPORT_STATUS = "0";
    public static final String VALUE_PLUGIN_LOAD_ERROR_REPORT_STATUS = "2";
    /**
     * Kept as an int, unlike the string statuses around it, so it is compared numerically.
     */
    public static final int PLUGIN_LOAD_FAIL_THRESHOLD = 3;
    public static final String VALUE_PLUGIN_LOAD_THRESHOLD_RESET_REPORT_STATUS = "3";
    public static final String SP_KEY_PLUGIN_LOAD_ID = "sp_key_plugin_load_id";
    public static final String SP_KEY_PLUGIN_OAID = "sp_key_plugin_oaid";
    public static final String SP_KEY_PLUGIN_CHANNEL_NAME = "sp_key_plugin_channel_name";
    /**
     * Data field keys are case-sensitive, so "userId" and "userid" would be different keys.
     */
    public static final String KEY_DATA_RESTART_LOGIN = "restartLogin";
    public static final String KEY_DATA_USERNAME = "userName";
    public static final String KEY_DATA_USERID = "userId";
    public static final String KEY_DATA_TOKEN = "token";
    public static final String KEY_DATA_IS_LOGOUT_CALLBACK = "isLogoutCallback";
    /**
     * Meta-data keys are upper-case literals that must match exactly, unlike the lower-case
     * "sp_key_" preference keys above.
     */
    public static final String KEY_META_DATA_PLUGIN_CHANNEL_ID = "AAPS_CHANNEL_TYPE";
    public static final String KEY_META_DATA_PLUGIN_APP_KEY = "SY_APP_KEY";
    public static final String KEY_META_DATA_PLUGIN_CONTRACT_ID = "SY_PLUGIN_CONTRACT_ID";
    /**
     * The RSA public key (X.509 DER in base64, or PEM) that a downloaded plugin package's
     * signature is checked with.
     */
    public static final String KEY_META_DATA_PLUGIN_PUBLIC_KEY = "SY_PLUGIN_PUBLIC_KEY";
    /**
     * Every event name begins with "sy-plugin-", and they mix camelCase and hyphenated tails such
     * as "showStimulateAd" and "open-link". Names must be matched exactly, including odd casing
     * such as "getSDkInfo" in EVENT_SY_PLUGIN_GET_SDK_INFO.
     */
    public static final String EVENT_SY_PLUGIN_LOGIN = "sy-plugin-login";
    public static final String EVENT_SY_PLUGIN_REPORT = "sy-plugin-report";
    public static final String EVENT_SY_PLUGIN_PAY = "sy-plugin-pay";
    public static final String EVENT_SY_PLUGIN_LOGOUT = "sy-plugin-logout";
    public static final String EVENT_SY_PLUGIN_CANCELLATION = "sy-plugin-cancellationAccount";
    public static final String EVENT_SY_PLUGIN_DEBUG_MODE = "sy-plugin-debugMode";
    public static final String EVENT_SY_PLUGIN_INIT_USER_INFO = "sy-plugin-initUserInfo";
    public static final String EVENT_SY_PLUGIN_SWITCH_ACCOUNT = "sy-plugin-switchAccount";
    public static final String EVENT_SY_PLUGIN_SHOW_VIP_CUSTOMER_WINDOW = "sy-plugin-showVipCustomerWindow";
    public static final String EVENT_SY_PLUGIN_IS_VIP = "sy-plugin-isVip";
    public static final String EVENT_SY_PLUGIN_GET_SDK_INFO = "sy-plugin-getSDkInfo";
    public static final String EVENT_SY_PLUGIN_GET_DEVICE_ID = "sy-plugin-getDeviceId";
    public static final String EVENT_SY_PLUGIN_SHOW_STIMULATE_AD = "sy-plugin-showStimulateAd";
    public static final String EVENT_SY_PLUGIN_SHOW_STIMULATE_AD_RELOAD = "sy-plugin-showStimulateAdReload";
    public static final String EVENT_SY_PLUGIN_PRELOAD_STIMULATE_AD = "sy-plugin-preloadStimulateAd";
    public static final String EVENT_SY_PLUGIN_FEEDBACK = "sy-plugin-feedback";
    public static final String EVENT_SY_PLUGIN_DATA_REPORT = "sy-plugin-data-report";
    public static final String EVENT_SY_PLUGIN_OPEN_LINK = "sy-plugin-open-link";
    public static final String EVENT_SY_PLUGIN_GET_GAME_MENU_SHOW = "sy-plugin-get-game-menu-show";
    public static final String EVENT_SY_PLUGIN_GET_GAME_ICON_SHOW = "sy-plugin-get-game-icon-show";
    public static final String EVENT_SY_PLUGIN_FLOAT_POPUP_SHOW = "sy-plugin-float-popup-show";
    public static final String EVENT_SY_PLUGIN_FLOAT_POPUP_DISMISS = "sy-plugin-float-popup-dismiss";
    public static final String EVENT_SY_PLUGIN_GAME_BEHAVIOR_REPORT = "sy-plugin-game-behavior-report";
    public static final String EVENT_SY_PLUGIN_SPLASH_VIEW = "sy-plugin-splash-view";
    /**
     * Lifecycle event names use a camelCase tail after the prefix, while EVENT_SY_PLUGIN_EXIT_APP
     * is hyphenated.
     */
    public static final String EVENT_SY_PLUGIN_ON_CREATE = "sy-plugin-onCreate";
    public static final String EVENT_SY_PLUGIN_ON_START = "sy-plugin-onStart";
    public static final String EVENT_SY_PLUGIN_ON_RESUME = "sy-plugin-onResume";
    public static final String EVENT_SY_PLUGIN_ON_PAUSE = "sy-plugin-onPause";
    public static final String EVENT_SY_PLUGIN_ON_STOP = "sy-plugin-onStop";
    public static final String EVENT_SY_PLUGIN_ON_DESTROY = "sy-plugin-onDestroy";
    public static final String EVENT_SY_PLUGIN_ON_BACK_PRESSED = "sy-plugin-onBackPressed";
    public static final String EVENT_SY_PLUGIN_ON_RESTART = "sy-plugin-onRestart";
    public static final String EVENT_SY_PLUGIN_EXIT_APP = "sy-plugin-exit-app";
}
