/*
 * Read-only response with no setters, so status, suitAge and content are filled when the response
 * is parsed and may each be null.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 适龄提醒：status 1 显示，suitAge 适龄年龄，content 提示文字
 */
public class SySuitAgeResp {
    private Integer status;
    private Integer suitAge;
    private String content;

    public Integer getStatus() {
        return status;
    }

    public Integer getSuitAge() {
        return suitAge;
    }

    public String getContent() {
        return content;
    }
}
