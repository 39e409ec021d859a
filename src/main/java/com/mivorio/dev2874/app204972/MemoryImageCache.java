/*
 * Maps keys to soft references to bitmaps, so memory pressure may clear a bitmap while its key
 * stays.
 */
package com.mivorio.dev2874.app204972;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryImageCache implements ImageCache {
    private final HashMap map = new HashMap();

    @Override
    public final Bitmap get(String key) {
        SoftReference ref = (SoftReference)this.map.get(key);
        // A null result while contains is true means the bitmap was collected.
        return (Bitmap) ref.get();
    }

    @Override
    public final void put(String key, Bitmap value) {
        this.map.put(key, new SoftReference(value));
    }

    @Override
    public final boolean contains(String key) {
        return this.map.containsKey(key);
    }
}
