/*
 * Owns one Android Bitmap, created blank or decoded from a stream, and hands out painters that
 * draw into it. A canvas needs a mutable bitmap, so createPainter swaps an immutable one for a
 * mutable copy first.
 */
package it.ap.layer.platform.graphics.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import it.ap.layer.platform.graphics.BitmapSource;
import it.ap.layer.platform.graphics.CanvasPainter;

import java.io.InputStream;

public final class BitmapImage extends BitmapSource {
    private Bitmap bitmap;

    /**
     * opaque 0 gives ARGB_8888 with alpha; any other value gives RGB_565 without alpha. Sizes are
     * truncated.
     */
    public BitmapImage(double width, double height, int opaque) {
        // Truncated sizes must be positive: a width of 0.9 becomes 0, and Bitmap.createBitmap
        // throws.
        if (opaque == 0)
            this.bitmap = Bitmap.createBitmap((int) width, (int) height,
                    Bitmap.Config.ARGB_8888);
        else
            this.bitmap = Bitmap.createBitmap((int) width, (int) height,
                    Bitmap.Config.RGB_565);
    }

    public BitmapImage(InputStream inputStream) {
        // decodeStream returns null when the stream can't be decoded, and later calls then throw
        // NullPointerException.
        this.bitmap = BitmapFactory.decodeStream(inputStream);
    }

    public final CanvasPainter createPainter() {
        if (!this.bitmap.isMutable()) {
            // The field is replaced, so a Bitmap returned earlier by getBitmap no longer receives
            // painting.
            this.bitmap = this.bitmap.copy(this.bitmap.getConfig(), true);
        }
        Canvas canvas = new Canvas(this.bitmap);
        return new CanvasPainter(canvas, this.bitmap.getWidth(), this.bitmap
                .getHeight());
    }
    public final CanvasPainter getPainter() {
    	return createPainter();
    }
    public final int getWidth() {
        return this.bitmap.getWidth();
    }

    public final int getHeight() {
        return this.bitmap.getHeight();
    }

    public final Bitmap getBitmap() {
        this.bitmap.prepareToDraw();
        return this.bitmap;
    }
}
