package it.ap.layer.platform.graphics;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import it.ap.layer.platform.graphics.geom.FixedSize;

public final class RadialGradientFill implements PaintApplier {
    private Shader shader;

    /**
     * The center comes as a size whose width and height are its x and y, truncated: 10.7 by 5.2
     * centers at (10, 5). stopOffsets must be null or the same length as stopColors.
     */
    public RadialGradientFill(FixedSize center, float radius,
            float[] stopOffsets, SolidColor[] stopColors) {
        int[] colors = new int[stopColors.length];

        for (int i = 0; i < stopColors.length; i++) {
            colors[i] = stopColors[i].getColor();
        }
        this.shader = new RadialGradient(center.getWidth(),
                center.getHeight(), radius, colors, stopOffsets,
                Shader.TileMode.CLAMP);
    }

    public final void applyTo(Paint paint) {
        paint.setColor(Color.BLACK);
        paint.setShader(this.shader);
    }
}
