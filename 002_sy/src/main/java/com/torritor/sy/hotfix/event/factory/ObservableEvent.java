/*
 * A base for host events run as Runnable. The sender sets data and the activity reference through
 * the setters before run, and subclasses read them inside run.
 */
package com.torritor.sy.hotfix.event.factory;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 宿主事件：data 为事件数据的 JSON 字符串，activityWeakReference 为 initSdk 时保存的页面
 */
public abstract class ObservableEvent implements Runnable {

    private String data;
    /**
     * Weak so that a held event does not keep the page alive; get() can return null once the page
     * has been collected, and the field is null until set.
     */
    private WeakReference<Activity> activityWeakReference;

    @Override
    public abstract void run();

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public WeakReference<Activity> getActivityWeakReference() {
        return activityWeakReference;
    }

    public void setActivityWeakReference(WeakReference<Activity> activityWeakReference) {
        this.activityWeakReference = activityWeakReference;
    }
}
