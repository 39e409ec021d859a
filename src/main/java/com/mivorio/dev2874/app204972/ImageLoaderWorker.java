package com.mivorio.dev2874.app204972;

import android.graphics.Bitmap;

/**
 * Drains the loader's queue front to back and then returns, which ends its thread.
 */
final class ImageLoaderWorker implements Runnable {
    final ImageLoader loader;
    ImageLoaderWorker(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        synchronized (this) {
            while (this.loader.pendingRequests.size() > 0) {
                // grab the first request from the queue and remove it
                ImageRequest request = (ImageRequest)this.loader.pendingRequests.remove(0);
                // Both checks are needed: a soft-cleared entry is still present but yields null,
                // so it is fetched again.
                if ((this.loader.cache.contains(request.url)) && (this.loader.cache.get(request.url) != null)) {
                    // the image exists in the cache now, so invoke the callback
                    this.loader.handler.post(new CachedDelivery(this, request));
                    continue;
                }
                Bitmap bitmap = BitmapFetcher.fetch(request.url);
                // A null fetch drops the request without calling back.
                if (bitmap != null) {
                    this.loader.cache.put(request.url, bitmap);
                    // we need to run the callback in the context of the main thread
                    this.loader.handler.post(new DrawableDelivery(this, request, bitmap));
                }
            }
        }
    }
}
