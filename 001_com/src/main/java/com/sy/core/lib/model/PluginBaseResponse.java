/*
 * Generic response envelope: numeric code, message, success flag and a typed data payload.
 */
package com.sy.core.lib.model;

public class PluginBaseResponse<T> {
    public int code;
    public String msg;
    public boolean success;
    public T data;
}
