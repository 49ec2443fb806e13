/*
 * Envelope that the Gson converter fills from each server reply. ret is boxed, so it stays null if
 * the reply omits it, and content takes the type the API method declares.
 */
package com.torritor.sy.sdk.core.http;

/**
 * 服务器响应外层 {"ret":int,"msg":String,"content":T}
 *
 * @param <T> content 类型
 */
public class SyResp<T> {
    private Integer ret;
    private String msg;
    private T content;

    public Integer getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
