/*
 * Abstract figure measured in whole pixels: subclasses give its edges, size and bounds, turn it
 * into a Region for intersection tests, supply the Path used as a clip, and draw it with a given
 * Canvas and Paint.
 */
package it.ap.layer.platform.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import it.ap.layer.platform.graphics.geom.Region;

/**
 * Base of the figures a CanvasPainter fills and strokes. Sizes and edges are whole pixels.
 */
public abstract class Figure {
    public abstract Region toRegion();

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract boolean intersects(Region value);

    public abstract RectangleBounds getBounds();

    public abstract int getLeft();

    public abstract int getTop();

    public abstract int getRight();

    public abstract int getBottom();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The outline that fillShape clips to.
     */
    public abstract Path getPath();
}
