/*
 * Supplies the storage-name keys of SyPlatformConfig from fixed defaults, adding a prefix or
 * suffix given to the constructor so that different publisher packages get distinct names. Only
 * the protocol keys, the shared-preference keys and syUrlConfig are implemented here; subclasses
 * must supply the remaining interface methods.
 */
package com.torritor.sy.sdk.core.platform;

/**
 * Platform config value provider. Subclass this to supply a publisher's values;
 * override any method to customize a single key.
 */
public abstract class AbstractSyPlatformConfig implements SyPlatformConfig {

    private static final String DEFAULT_PROTOCOL_SP_NAME = "AgreementResult-key-name";
    private static final String DEFAULT_PROTOCOL_AGREE_KEY = "userAgreementResult";
    private static final String DEFAULT_SY_URL_CONFIG = "sy-url-config";
    private static final String DEFAULT_BUSINESS_CACHE = "sy_business_cache_sp";
    private static final String DEFAULT_BUSINESS_LIST = "sy_business_list";
    private static final String DEFAULT_HOST_CACHE = "sy_host_cache_sp";
    private static final String DEFAULT_HOST_LIST = "sy_host_list";

    private final String prefix;
    private final String suffix;

    /**
     * Either argument may be null or empty, which turns off that decoration and returns the bare
     * default.
     */
    protected AbstractSyPlatformConfig(String preSpName, String postSpName) {
        this.prefix = preSpName;
        this.suffix = postSpName;
    }

    @Override
    public String protocolSpName() {
        return prefixed(DEFAULT_PROTOCOL_SP_NAME);
    }

    @Override
    public String protocolAgreeKey() {
        return prefixed(DEFAULT_PROTOCOL_AGREE_KEY);
    }

    @Override
    public String syUrlConfig() {
        return suffixed(DEFAULT_SY_URL_CONFIG);
    }

    @Override
    public String spBusinessCache() {
        return prefixed(DEFAULT_BUSINESS_CACHE);
    }

    @Override
    public String spBusinessList() {
        return prefixed(DEFAULT_BUSINESS_LIST);
    }

    @Override
    public String spHostCache() {
        return prefixed(DEFAULT_HOST_CACHE);
    }

    @Override
    public String spHostList() {
        return prefixed(DEFAULT_HOST_LIST);
    }

    /**
     * Prepends the prefix and an underscore unless the name already starts with them, so applying
     * it twice changes nothing; e.g. prefix "ab" turns "sy_host_list" into "ab_sy_host_list".
     */
    private String prefixed(String spName) {
        return isEmpty(prefix) || isEmpty(spName) || spName.startsWith(prefix + "_") ? spName : prefix + "_" + spName;
    }

    /**
     * Appends a hyphen and the suffix unless they are already there; e.g. suffix "x" gives
     * "sy-url-config-x". Only syUrlConfig uses this form.
     */
    private String suffixed(String spName) {
        return isEmpty(suffix) || isEmpty(spName) || spName.endsWith("-" + suffix) ? spName : spName + "-" + suffix;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
