/*
 * ARGB color as one int; applyTo clears any shader so the plain color shows in later fills and
 * strokes.
 */
package it.ap.layer.platform.graphics;

import android.graphics.Color;
import android.graphics.Paint;

public final class SolidColor implements PaintApplier {
    private int color;

    public SolidColor(int color) {
        // Forces full alpha: 0x123456 becomes 0xFF123456.
        this.color = (color | 255 << 24);
    }

    public SolidColor(int red, int green, int blue, int alpha) {
        // Each part is masked to 8 bits, so red 300 becomes 44.
        this.color = ((alpha & 255) << 24 | (red & 255) << 16
                | (green & 255) << 8 | blue & 255);
    }

    public SolidColor() {
        this.color = Color.BLACK;
    }

    public final int getColor() {
        return this.color;
    }

	public final void applyTo(Paint paint) {
		paint.setShader(null);
		paint.setColor(color);		
	}
}
