/*
 * Builds a color filter that scales and offsets red, green, blue and alpha each on its own, with
 * no mixing between channels.
 */
package it.ap.layer.platform.graphics.image;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public final class ColorMatrixTint {
    private ColorMatrixColorFilter filter;

    public ColorMatrixTint(float[] scale, float[] translation) {
        ColorMatrix matrix = new ColorMatrix();

        // Row i gives channel' = scale[i] * channel + translation[i], clamped to 0..255; red 200
        // with scale 0.5 and translation 100 stays 200. Both arrays need at least four entries.
        matrix.set(new float[] { scale[0], 0.0F, 0.0F, 0.0F, translation[0],
                0.0F, scale[1], 0.0F, 0.0F, translation[1], 0.0F, 0.0F,
                scale[2], 0.0F, translation[2], 0.0F, 0.0F, 0.0F, scale[3],
                translation[3] });

        this.filter = new ColorMatrixColorFilter(matrix);
    }

    public final ColorFilter getFilter() {
        return this.filter;
    }
}
