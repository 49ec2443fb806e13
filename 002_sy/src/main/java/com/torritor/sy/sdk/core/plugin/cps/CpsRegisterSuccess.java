package com.torritor.sy.sdk.core.plugin.cps;

import java.io.Serializable;

/**
 * cps 上报参数封装
 */
public class CpsRegisterSuccess implements Serializable {
}
