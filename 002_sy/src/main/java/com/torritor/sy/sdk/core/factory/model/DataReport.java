/*
 * Reporting contract for a model: reportedData takes a Report with the logged-in role,
 * reportGameBehaviorEvent takes a map of event fields, and sdkActive and activeForPermCheck do
 * nothing unless an implementation overrides them.
 */
package com.torritor.sy.sdk.core.factory.model;

import android.app.Activity;

import com.torritor.sy.sdk.core.factory.ModelFactory;
import com.plugin.sy.base.core.fun.report.Report;
import com.plugin.sy.base.core.model.RoleMessage;

import java.util.HashMap;

public interface DataReport extends ModelFactory {


    /**
     * @param roleMessage 当前登陆用户的角色信息
     */
    void reportedData(
            Report report,
            RoleMessage roleMessage
    );


    default void sdkActive(Activity activity) {
    }


    /**
     * 主动权限检查
     */
    default void activeForPermCheck(Activity activity) {
    }


    void reportGameBehaviorEvent(
            HashMap<String, Object> map
    );
}
