/*
 * Marks methods with report settings that stay visible to reflection at runtime: an active flag,
 * an int value and a list of report entries.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import com.plugin.sy.base.core.fun.report.Report;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SDK方法日志上报标记
 */

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SdkLog {

    boolean active() default false;

    int value ()default -1;

    ReportType[] reportType() default {};

    /**
     * Neither member has a default, so every ReportType entry must give both its report target and
     * its int type.
     */
    @interface ReportType {
        /**
         * 上报目标
         */
        Report report();

        /**
         * 参数类型
         */
        int type();
    }

}
