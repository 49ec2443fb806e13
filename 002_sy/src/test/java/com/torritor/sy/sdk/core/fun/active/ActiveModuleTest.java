/*
 * Checks that flash tab ids recorded through the event utilities are kept once each, in first-seen
 * order, so a repeated id adds nothing.
 */
package com.torritor.sy.sdk.core.fun.active;

import static org.junit.Assert.assertEquals;

import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.ListUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActiveModuleTest {

    @Test
    public void flashTabsThePageReportsShownComeBackOnceEachForTheNextPage() {
        // The WxSDK singleton is created before SyGlobalUtils.event() is used.
        WxSDK.getInstance();
        // as ThirdWebFragment's setActionFloatParams handler, then its loadBefore
        SyGlobalUtils.event().setAlreadyShowFlashId("tab1");
        SyGlobalUtils.event().setAlreadyShowFlashId("tab2");
        // tab1 is already held, so this call leaves the list as tab1, tab2.
        SyGlobalUtils.event().setAlreadyShowFlashId("tab1");
        assertEquals("tab1,tab2", ListUtil.toString(SyGlobalUtils.event().getShowFlashIds(), ""));
    }
}
