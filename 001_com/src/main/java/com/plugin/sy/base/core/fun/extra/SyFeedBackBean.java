/*
 * Feedback payload built with chained setters. Every getter substitutes a non-null default, so
 * readers never receive null from it.
 */
package com.plugin.sy.base.core.fun.extra;

import java.util.ArrayList;

/**
 * 反馈传入实体
 */
public class SyFeedBackBean {

    /**
     * 文本框中输入内容
     **/
    private String content;

    /**
     * 可拓展字段
     **/
    private Object extra;

    /**
     * 图片列表
     **/
    private ArrayList<String> images;

    /**
     * 联系方式
     */
    private String contact;
    /**
     * 反馈分类
     */
    private String type;

    public String getType() {
        return type == null ? "" : type;
    }

    public SyFeedBackBean setType(String type) {
        this.type = type;
        return this;
    }


    public String getContent() {
        return content == null ? "" : content;
    }

    public SyFeedBackBean setContent(String content) {
        this.content = content;
        return this;
    }

    public String getContact() {
        return contact == null ? "" : contact;
    }

    public SyFeedBackBean setContact(String contact) {
        this.contact = contact;
        return this;
    }

    /**
     * When images is unset, each call returns a fresh empty list, so adding to it stores nothing
     * in the bean. Once set, the caller's own list is returned and shared.
     */
    public ArrayList<String> getImages() {
        return images == null ? new ArrayList<>() : images;
    }

    public SyFeedBackBean setImages(ArrayList<String> images) {
        this.images = images;
        return this;
    }

    /**
     * A null extra yields a new plain Object on each call, so two calls return different objects
     * and identity comparisons between them fail.
     */
    public Object getExtra() {
        return extra == null ? new Object() : extra;
    }

    public SyFeedBackBean setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

}
