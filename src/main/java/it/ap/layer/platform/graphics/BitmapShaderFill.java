/*
 * Tiles a bitmap in both directions as a shader; applyTo installs it on a paint so later fills
 * repeat the image.
 */
package it.ap.layer.platform.graphics;

import android.graphics.Color;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;

import it.ap.layer.platform.graphics.image.BitmapImage;

public final class BitmapShaderFill implements PaintApplier {
    private BitmapShader shader;

    public BitmapShaderFill(BitmapImage bitmap) {
        this.shader = new BitmapShader(bitmap.getBitmap(),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public final void applyTo(Paint paint) {
        // Opaque black keeps the paint's alpha at 255, which would otherwise fade the shader's
        // output.
        paint.setColor(Color.BLACK);
        paint.setShader(this.shader);
    }
}
