package it.ap.layer.platform.graphics;

import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import it.ap.layer.platform.graphics.geom.FixedSize;

public final class RadialGradientFill implements PaintApplier {
    private Shader shader;

    /**
     * The size's width and height become the center's x and y, truncated: 10.7 by 5.2 centers at
     * (10, 5). stopOffsets must be null or the same length as stopColors.
     */
    public RadialGradientFill(FixedSize size, float radius,
            float[] stopOffsets, SolidColor[] stopColors) {
        int[] colors = new int[stopColors.length];

        for (int i = 0; i < stopColors.length; i++) {
            colors[i] = stopColors[i].getColor();
        }
        this.shader = new RadialGradient(size.getWidth(),
                size.getHeight(), radius, colors, stopOffsets,
                Shader.TileMode.CLAMP);
    }

    public final void applyTo(Paint paint) {
        paint.setColor(255 << 24);
        paint.setShader(this.shader);
    }
}
