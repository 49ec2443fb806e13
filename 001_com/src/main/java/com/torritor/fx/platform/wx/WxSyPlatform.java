/*
 * Adds nothing to BaseSyPlatform; all behaviour comes from the base class.
 */
package com.torritor.fx.platform.wx;

import com.torritor.fx.platform.sy.base.BaseSyPlatform;

public class WxSyPlatform extends BaseSyPlatform {

}
