/*
 * Request body for submitFeedback. All values are set in the constructor, and Gson serializes the
 * fields by name.
 */
package com.torritor.sy.sdk.core.http.entity;

import com.plugin.sy.base.core.fun.extra.SyFeedBackBean;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

import java.util.List;

/**
 * 意见反馈请求：反馈内容同 SyFeedBackBean，未登录时不带用户
 */
public class SyFeedbackReq {
    private final String appKey;
    private Integer userId;
    private String accessToken;
    private final String type;
    private final String content;
    private final String contact;
    private final List<String> images;
    private final Object extra;

    public SyFeedbackReq(String appKey, SyUserInfo user, SyFeedBackBean bean) {
        this.appKey = appKey;
        // With no user, userId and accessToken stay null.
        if (user != null) {
            this.userId = user.getUserId();
            this.accessToken = user.getAccessToken();
        }
        // A null bean throws NullPointerException here. The list and extra are stored as the bean
        // returns them.
        this.type = bean.getType();
        this.content = bean.getContent();
        this.contact = bean.getContact();
        this.images = bean.getImages();
        this.extra = bean.getExtra();
    }
}
