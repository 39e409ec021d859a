/*
 * Runnable posted to the loader's handler when a queued URL is already cached. It reads the bitmap
 * again when it runs and skips the callback if the soft reference was cleared meanwhile.
 */
package com.mivorio.dev2874.app204972;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class CachedDelivery implements Runnable {
    final ImageLoaderWorker worker;
    final ImageRequest request;

    CachedDelivery(ImageLoaderWorker worker, ImageRequest request) {
        this.worker = worker;
        this.request = request;
    }

    @Override
    public final void run() {
        // invoke the callback passing the new Drawable
        if (this.request.callback != null) {
            Bitmap cachedBitmap = this.worker.loader.cache.get(this.request.url);
            if (cachedBitmap != null) {
                this.request.callback.onDrawableReady(new BitmapDrawable(cachedBitmap));
            }
        }
    }
}
