package com.mivorio.dev2874.app204972;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Generic callback impl that callers can set on imageLoader.load().
 */
public final class ImageViewCallback implements DrawableCallback {
    /**
     * A soft reference lets the view be collected before the image arrives; delivery is then
     * skipped.
     */
    private final SoftReference imageViewRef;
    private final String url;

    public ImageViewCallback(ImageView imageView, final String url) {
        this.imageViewRef = new SoftReference(imageView);
        this.url = url;
    }

    @Override
    public final void onDrawableReady(final Drawable drawable) {
        // check if imageView is still alive (make sure it hasn't been collected)
        ImageView imageView = (ImageView) this.imageViewRef.get();
        if (imageView != null) {
            // check if the view's tag equals this object's hosted url
            String tag = (String) imageView.getTag();
            // A view with no tag always accepts the drawable; otherwise the tag must equal the
            // URL, ignoring case.
            boolean updateDrawable = tag != null ? tag.equalsIgnoreCase(this.url) : true;
            // Clearing the tag afterwards means any later callback for this view is accepted too.
            if (updateDrawable) {
                // update the value if we're still serving the same url...
                imageView.setImageDrawable(drawable);
                // ...and clear the view's tag
                imageView.setTag(null);
            }
        }
    }
}
