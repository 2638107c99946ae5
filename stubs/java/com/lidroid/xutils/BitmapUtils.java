/* Replacement for xUtils' BitmapUtils: downloads and decodes on a worker thread, sets the bitmap on
   the main thread, and keeps decoded bitmaps in a memory cache shared by all instances. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) { return value.getByteCount(); }
            };

    public BitmapUtils(Context context) {
    }

    public void display(final ImageView view, final String url) {
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) return;
                CACHE.put(url, bitmap);
                new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                android.util.Log.w("BitmapUtils", "display " + url + ": " + e);
            }
        }).start();
    }

    public void clearCache() {
        CACHE.evictAll();
    }
}
