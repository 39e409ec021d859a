/*
 * Receives a finished Drawable from the image loader's delivery runnables.
 */
package com.mivorio.dev2874.app204972;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    public void onDrawableReady(Drawable drawable);
}
