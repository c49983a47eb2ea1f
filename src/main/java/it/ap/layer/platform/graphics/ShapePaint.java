/*
 * Fill that draws itself into a box via drawShape; applyTo leaves the paint unchanged.
 */
package it.ap.layer.platform.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class ShapePaint implements PaintApplier {
    public abstract void drawShape(Canvas canvas, Paint paint, int x, int y,
            int width, int height);
    public final void applyTo(Paint paint) {
        
    }
}
