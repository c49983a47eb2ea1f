/*
 * Abstract bitmap with a pixel size; BitmapImage implements it.
 */
package it.ap.layer.platform.graphics;

import android.graphics.Bitmap;

public abstract class BitmapSource {
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Bitmap getBitmap();
}
