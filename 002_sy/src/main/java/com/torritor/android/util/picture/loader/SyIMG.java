/*
 * Loads images by URL on a pool of three threads and caches decoded bitmaps in memory, keyed by
 * URL. get returns the one shared instance, and with returns a builder Request. Its into shows a
 * placeholder at once, downloads through download, and sets the bitmap on the main thread only if
 * the view still asks for that URL. getBitmap is the blocking form of the same download and shares
 * the same cache.
 */
package com.torritor.android.util.picture.loader;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loader: downloads over HTTP on a small pool and keeps the bitmaps in a memory cache.
 */
public class SyIMG {
    public static final String TAG = "sy-img";

    private static final SyIMG INSTANCE = new SyIMG();

    /**
     * Three download threads are shared by into and getBitmap, so at most three downloads run at
     * once.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bounded at 8 MiB, measured by each bitmap's byte count, so least recently used bitmaps are
     * evicted once that total is passed.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static SyIMG get() {
        return INSTANCE;
    }

    /**
     * Only logs the package name; nothing else here depends on it having run.
     */
    public void init(Application application) {
        Log.d(TAG, "init: " + application.getPackageName());
    }

    public Request with(Context context) {
        return new Request();
    }

    /**
     * Blocks until the image is loaded.
     */
    public Bitmap getBitmap(String url) throws ExecutionException, InterruptedException, IOException {
        // Runs download on the pool and waits; an IOException from download reaches the caller
        // wrapped in ExecutionException, not as the declared IOException.
        return executor.submit(() -> download(url)).get();
    }

    /**
     * Checks the cache first; on a miss, fetches over HttpURLConnection and decodes. Two callers
     * that miss the same URL together both fetch it.
     */
    private Bitmap download(String url) throws IOException {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) return bitmap;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
        // decodeStream returns null for data it cannot decode; that becomes an IOException and
        // nothing is cached.
        if (bitmap == null) throw new IOException("not an image: " + url);
        cache.put(url, bitmap);
        return bitmap;
    }

    /**
     * An inner class, so into can use the loader's pool, handler and cache; unset fields stay
     * null, 0 and false.
     */
    public class Request {
        private String url;
        private int defaultRes;
        private boolean centerCrop;

        public Request load(String url) {
            this.url = url;
            return this;
        }

        /**
         * Shown until the image arrives, and kept when it fails.
         */
        public Request defaultRes(int resId) {
            this.defaultRes = resId;
            return this;
        }

        public Request centerCrop() {
            this.centerCrop = true;
            return this;
        }

        public void into(ImageView view) {
            // Scale type and placeholder are applied before the URL check, so a null or empty URL
            // still leaves the placeholder shown; resource id 0 means no placeholder.
            if (centerCrop) view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (defaultRes != 0) view.setImageResource(defaultRes);
            if (url == null || url.isEmpty()) return;
            final String target = url;
            // The tag marks the URL this view last asked for, and the check on the main thread
            // compares against it.
            view.setTag(target);
            executor.execute(() -> {
                try {
                    Bitmap bitmap = download(target);
                    mainHandler.post(() -> {
                        // The view may have been given another URL meanwhile.
                        if (target.equals(view.getTag())) view.setImageBitmap(bitmap);
                    });
                } catch (IOException e) {
                    // Failures are only logged, so the view keeps the placeholder or whatever it
                    // already showed.
                    Log.e(TAG, "load failed: " + target, e);
                }
            });
        }
    }
}
