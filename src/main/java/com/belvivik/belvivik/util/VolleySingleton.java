/*
 * Lazily builds one request queue, with a disk cache and a network stack, started at once, and one
 * image loader backed by an in-memory LRU bitmap cache; every caller of getInstance shares them.
 * getImageCache exposes the bitmap cache so callers can empty it with clear.
 */
package com.belvivik.belvivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.belvivik.belvivik.R;

import java.io.File;

/**
 * One Volley request queue (disk cache under cacheDir + path_cache_volley) and image loader for the app
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private BitmapCache imageCache;

    private VolleySingleton(Context context) {
        // The resource path is appended straight onto the cache directory path, so it has to carry
        // its own leading separator.
        File cacheDir = new File(context.getCacheDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_volley));
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        // The limit is in bytes, because sizeOf below counts each bitmap by its byte count: 8 *
        // 1024 * 1024 = 8388608 bytes.
        imageCache = new BitmapCache(8 * 1024 * 1024);
        imageLoader = new ImageLoader(requestQueue, imageCache);
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the singleton from holding whichever activity
            // first asked for it.
            instance = new VolleySingleton(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public BitmapCache getImageCache() {
        return imageCache;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * In-memory bitmap cache sized in bytes
     */
    public static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        public BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }

        public void clear() {
            evictAll();
        }
    }
}
