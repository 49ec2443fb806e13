package com.torritor.sy.sdk.core.config.meta;

/**
 * Names of the meta-data the SDK reads.
 */
public interface MetaDataNameFactory {
}
