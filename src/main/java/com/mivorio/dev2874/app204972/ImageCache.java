/*
 * String-keyed bitmap store; MemoryImageCache implements it with soft references.
 */
package com.mivorio.dev2874.app204972;

import android.graphics.Bitmap;

public interface ImageCache {

    Bitmap get(String key);

    void put(String key, Bitmap value);

    boolean contains(String key);
}
