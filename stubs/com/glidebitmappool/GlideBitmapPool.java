// Stand-in for com.glidebitmappool.GlideBitmapPool of the GlideBitmapPool library (not in any Maven
// registry): keeps the bitmaps that GlideBitmapFactory decoded so that the same resource at the
// same size is decoded once. clearMemory empties it; after shutDown nothing more is kept.
package com.glidebitmappool;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class GlideBitmapPool {

    private static final Map<String, Bitmap> bitmaps = new HashMap<>();
    private static boolean shutDown;

    static synchronized Bitmap get(String key) {
        Bitmap bitmap = bitmaps.get(key);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    static synchronized void put(String key, Bitmap bitmap) {
        if (!shutDown && bitmap != null) {
            bitmaps.put(key, bitmap);
        }
    }

    /** Lets go of the kept bitmaps (they are not recycled: callers may still show them). */
    public static synchronized void clearMemory() {
        bitmaps.clear();
    }

    public static synchronized void shutDown() {
        bitmaps.clear();
        shutDown = true;
    }
}
