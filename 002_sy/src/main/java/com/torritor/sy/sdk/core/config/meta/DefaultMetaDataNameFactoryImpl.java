/*
 * An empty implementation, since MetaDataNameFactory declares no methods to provide.
 */
package com.torritor.sy.sdk.core.config.meta;

public class DefaultMetaDataNameFactoryImpl implements MetaDataNameFactory {
}
