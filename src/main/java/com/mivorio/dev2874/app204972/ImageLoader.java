package com.mivorio.dev2874.app204972;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Returns cached images at once and queues misses for a single background worker, whose results
 * arrive through the handler.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getName();
    private final ImageLoaderWorker workerRunnable;
    final List pendingRequests; // list used to queue requests (adds to queue "end")
    final Handler handler;
    final ImageCache cache;
    private Thread workerThread;

    private ImageLoader(ImageCache cache) {
        this.workerRunnable = new ImageLoaderWorker(this);
        this.workerThread = new Thread(this.workerRunnable);
        // A Handler created without a Looper uses the constructing thread's looper, so callbacks
        // run on whichever thread called create().
        this.handler = new Handler();
        this.cache = cache;
        // The main thread adds and the worker removes, so the list is synchronized.
        this.pendingRequests = Collections.synchronizedList(new ArrayList());
    }

    public static ImageLoader create() {
        return new ImageLoader(new MemoryImageCache());
    }

    /**
     * Returns a drawable only on a cache hit; otherwise null, and callback is called later, or never if
     * the fetch yields no bitmap.
     */
    public final Drawable load(String url, DrawableCallback callback) {
        if (this.cache.contains(url)) {
            Bitmap cachedBitmap = this.cache.get(url);
            if (cachedBitmap != null) {
                return new BitmapDrawable(cachedBitmap);
            }
        }
        // not cached, so queue a new request
        ImageRequest request = new ImageRequest(this);
        request.url = url;
        request.callback = callback;
        synchronized (this.pendingRequests) {
            this.pendingRequests.add(request);
            // A worker that is still draining takes the new request from the queue itself. One
            // that found the queue empty may be ending, so a first request gets a new worker,
            // which waits for the old one: workers drain one at a time.
            if (this.workerThread.getState() == Thread.State.NEW) {
                this.workerThread.start();
            } else if (this.workerThread.getState() == Thread.State.TERMINATED || this.pendingRequests.size() == 1) {
                // a thread can't be restarted, so create a new worker thread
                this.workerThread = new Thread(this.workerRunnable);
                this.workerThread.start();
            }
        }

        return null;
    }
}
