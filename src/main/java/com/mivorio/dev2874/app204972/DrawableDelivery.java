/*
 * Runnable posted to the loader's handler after a fetch. It holds the fetched bitmap strongly, so
 * the callback still gets it if the cache's soft reference is cleared first.
 */
package com.mivorio.dev2874.app204972;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DrawableDelivery implements Runnable {
    final ImageLoaderWorker worker;
    final ImageRequest request;
    final Bitmap bitmap;

    DrawableDelivery(ImageLoaderWorker worker, ImageRequest request, Bitmap bitmap) {
        this.worker = worker;
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // invoke the callback passing the new Drawable
        if (this.request.callback != null) {
            this.request.callback.onDrawableReady(new BitmapDrawable(this.bitmap));
        }
    }
}
