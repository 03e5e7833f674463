/*
 * Memoizes bitmaps decoded from resources in a SparseArray keyed by resource id and never evicts
 * them. getBitmap is synchronized, so concurrent callers share one map. A failed decode returns
 * null and is not cached, so the next call tries the decode again.
 */
package com.dorsanex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

/**
 * Bitmaps decoded from the app's resources, each decoded once and then kept for the process.
 */
public class BitmapCache {

    private final Resources resources;
    private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

    public BitmapCache(Resources resources) {
        this.resources = resources;
    }

    public synchronized Bitmap getBitmap(int resId) {
        Bitmap bitmap = bitmaps.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resId);
            if (bitmap != null) {
                bitmaps.put(resId, bitmap);
            }
        }
        return bitmap;
    }
}
