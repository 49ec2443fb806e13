/*
 * Downloads one URL to a file on whatever thread runs it, through the factory's shared
 * OkHttpClient. While bytes arrive, the current listener gets progress as a percentage. Afterwards
 * done is set and the onTaskFinish hook runs. Then the listener gets the file, or null after any
 * I/O failure. DownloadTool owns the thread and swaps the listener.
 */
package com.torritor.sy.sdk.core.http.download;

import android.util.Log;

import com.torritor.sy.sdk.core.http.WebRequestFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 把 url 下载到目标文件
 */
public class DownloadRunnable implements Runnable {
    private static final String TAG = "sy-download";
    private final WebRequestFactory http;
    private final String url;
    private final File target;
    /**
     * Volatile because DownloadTool may replace the listener from another thread during the
     * download; it is read into a local before each use.
     */
    private volatile OnProgressListener listener;
    private volatile boolean done;
    private Runnable onTaskFinish;

    public DownloadRunnable(WebRequestFactory http, String url, File target) {
        this.http = http;
        this.url = url;
        this.target = target;
    }

    public void setOnTaskFinish(Runnable onTaskFinish) {
        this.onTaskFinish = onTaskFinish;
    }

    void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    boolean isDone() {
        return done;
    }

    @Override
    public void run() {
        File result = null;
        // Try-with-resources closes the response and its body on every path.
        try (Response response = http.httpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // A non-2xx reply or a missing body becomes an IOException, so it takes the same
            // failure path as a network error.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("resp code " + response.code());
            }
            // This is negative when the server sends no length, and progress is then never
            // reported.
            long total = body.contentLength();
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long read = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    read += len;
                    OnProgressListener progressListener = listener;
                    if (total > 0 && progressListener != null) {
                        // For example, with a total of 200 bytes and 50 read so far, this reports
                        // 25.0.
                        progressListener.downloadProgress(read * 100d / total);
                    }
                }
            }
            result = target;
        } catch (IOException e) {
            Log.e(TAG, "download fail: " + url, e);
            // Removes the partial file, so a failed download leaves no half-written target.
            target.delete();
        } finally {
            // Set in finally, so isDone turns true even on failure, and before the listener hears
            // the result.
            done = true;
            if (onTaskFinish != null) {
                onTaskFinish.run();
            }
        }
        OnProgressListener progressListener = listener;
        if (progressListener != null) {
            progressListener.downloadFinish(result, this);
        }
    }
}
