// Stand-in for com.glidebitmappool.GlideBitmapFactory of the GlideBitmapPool library (not in any
// Maven registry): decodes a resource through BitmapFactory, sub-sampled by the largest power of
// two that keeps it at least reqWidth x reqHeight, and keeps it in GlideBitmapPool.
package com.glidebitmappool;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GlideBitmapFactory {

    /** Returns null when the resource cannot be decoded as a bitmap. */
    public static Bitmap decodeResource(Resources res, int id, int reqWidth, int reqHeight) {
        String key = id + ":" + reqWidth + "x" + reqHeight;
        // Repeated calls with the same id and size return the same Bitmap object here. The
        // library's factory decodes a new bitmap on each call and only reuses pooled memory for
        // it.
        Bitmap bitmap = GlideBitmapPool.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= Math.max(1, reqWidth)
                && options.outHeight / (options.inSampleSize * 2) >= Math.max(1, reqHeight)) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeResource(res, id, options);
        GlideBitmapPool.put(key, bitmap);
        return bitmap;
    }
}
