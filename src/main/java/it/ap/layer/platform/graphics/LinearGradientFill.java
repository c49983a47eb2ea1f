/*
 * Builds a linear gradient shader between two colors; applyTo installs it with opaque black as the
 * paint color so the paint's alpha doesn't fade it.
 */
package it.ap.layer.platform.graphics;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public final class LinearGradientFill implements PaintApplier {
    private Shader shader;

    public LinearGradientFill(int x1, int y1, SolidColor color1, int x2, int y2,
            SolidColor color2) {
        this.shader = new LinearGradient((float) x1, (float) y1, (float) x2,
                (float) y2, color1.getColor(),
                color2.getColor(), Shader.TileMode.CLAMP);
    }

    public LinearGradientFill(SolidColor color1, SolidColor color2) {
        // Fixed vertical ramp from y 30 to y 40, mirrored: color1 at 30, color2 at 40, color1
        // again at 50, and so on.
        this.shader = new LinearGradient(0, 30, 0, 40, color1.getColor(),
                color2.getColor(), Shader.TileMode.MIRROR);
    }

    public final void applyTo(Paint paint) {
        paint.setColor(Color.BLACK);
        paint.setShader(this.shader);
    }
}
