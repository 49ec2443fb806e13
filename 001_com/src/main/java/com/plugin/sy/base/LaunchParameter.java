/*
 * Mutable holder for what a plugin receives at launch: the application, the host's observable and
 * bridge, a class loader, the SDK callback interface and string parameters. Every field starts
 * null and is read and written through plain accessors that do no checking.
 */
package com.plugin.sy.base;

import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * 插件启动时传递的参数
 */
public class LaunchParameter {
    /**
     * Only a weak reference is kept, so its get() may return null once nothing else holds the
     * Application strongly.
     */
    private WeakReference<Application> applicationWeakReference;
    private HostObservable hostObservable;
    private HostToPluginBridge hostToPluginBridge;
    private ClassLoader classLoader;
    private SDKInterface sdkInterface;
    private String[] params;

    public WeakReference<Application> getApplicationWeakReference() {
        return applicationWeakReference;
    }

    public void setApplicationWeakReference(WeakReference<Application> applicationWeakReference) {
        this.applicationWeakReference = applicationWeakReference;
    }

    public HostObservable getHostObservable() {
        return hostObservable;
    }

    public void setHostObservable(HostObservable hostObservable) {
        this.hostObservable = hostObservable;
    }

    public HostToPluginBridge getHostToPluginBridge() {
        return hostToPluginBridge;
    }

    public void setHostToPluginBridge(HostToPluginBridge hostToPluginBridge) {
        this.hostToPluginBridge = hostToPluginBridge;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public SDKInterface getSdkInterface() {
        return sdkInterface;
    }

    public void setSdkInterface(SDKInterface sdkInterface) {
        this.sdkInterface = sdkInterface;
    }

    public String[] getParams() {
        return params;
    }

    /**
     * The array reference is stored as given, so later changes the caller makes to it show through
     * getParams.
     */
    public void setParams(String[] params) {
        this.params = params;
    }
}
