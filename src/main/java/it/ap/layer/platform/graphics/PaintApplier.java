/*
 * Single operation that configures a Paint; colors, gradients and fills implement it.
 */
package it.ap.layer.platform.graphics;

import android.graphics.Paint;

public interface PaintApplier {
    public abstract void applyTo(Paint paint);
}
