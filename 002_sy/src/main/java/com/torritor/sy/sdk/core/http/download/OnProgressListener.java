package com.torritor.sy.sdk.core.http.download;

import java.io.File;

/**
 * 下载进度
 */
public interface OnProgressListener {
    /**
     * @param progress 百分比 0~100
     */
    void downloadProgress(double progress);

    /**
     * @param file 下载完成的文件；下载失败为 null
     */
    void downloadFinish(File file, DownloadRunnable downloadTask);
}
