/*
 * Mutable feedback input with chained setters. Every field starts null and nothing is checked, so
 * a caller can leave any part unset.
 */
package com.torritor.fx.sdk.core.entity;

import java.util.ArrayList;

/**
 * 反馈传入实体
 */
public class FxFeedBackBean {

    /**
     * 反馈分类
     */
    private String type;

    /**
     * 文本框中输入内容
     */
    private String content;

    /**
     * 联系方式
     */
    private String contact;

    /**
     * 图片列表
     */
    private ArrayList<String> images;

    /**
     * 可拓展字段
     */
    private Object extra;

    public String getType() {
        return type;
    }

    public FxFeedBackBean setType(String type) {
        this.type = type;
        return this;
    }

    public String getContent() {
        return content;
    }

    public FxFeedBackBean setContent(String content) {
        this.content = content;
        return this;
    }

    public String getContact() {
        return contact;
    }

    public FxFeedBackBean setContact(String contact) {
        this.contact = contact;
        return this;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later additions to that list show up here.
     */
    public FxFeedBackBean setImages(ArrayList<String> images) {
        this.images = images;
        return this;
    }

    public Object getExtra() {
        return extra;
    }

    /**
     * Accepts any object; its shape is up to the code that reads it.
     */
    public FxFeedBackBean setExtra(Object extra) {
        this.extra = extra;
        return this;
    }
}
