/*
 * Wraps a DownloadRunnable and starts it on a new thread named sy-download the first time start is
 * called. The started flag, read under the object lock, keeps it to one thread.
 */
package com.torritor.sy.sdk.core.http.download;

/**
 * 一个下载任务；start 后在独立线程执行，同一任务再次 start 只替换监听
 */
public class DownloadTool {
    private final DownloadRunnable downloadRunnable;
    private boolean started;

    public DownloadTool(DownloadRunnable downloadRunnable) {
        this.downloadRunnable = downloadRunnable;
    }

    public synchronized DownloadTool start(OnProgressListener listener) {
        downloadRunnable.setOnProgressListener(listener);
        if (!started) {
            started = true;
            new Thread(downloadRunnable, "sy-download").start();
        }
        return this;
    }

    /**
     * Reads the runnable's volatile flag, so it needs no lock.
     */
    public boolean isDone() {
        return downloadRunnable.isDone();
    }
}
