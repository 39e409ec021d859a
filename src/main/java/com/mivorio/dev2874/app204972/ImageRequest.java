/*
 * Pairs a URL with its callback for the loader's queue of pending requests.
 */
package com.mivorio.dev2874.app204972;

final class ImageRequest {
    final ImageLoader loader;
    public DrawableCallback callback;
    public String url;

    ImageRequest(ImageLoader loader) {
        this.loader = loader;
    }
}
