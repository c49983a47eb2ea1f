/*
 * Draws onto an Android canvas through one shared Paint whose color, shader, stroke and filter
 * settings persist between calls. Fills go through the ShapePaint installed by setPaintStyle when
 * there is one, otherwise the paint fills directly; bitmap draws borrow the paint with opaque
 * black and restore the caller's color.
 */
package it.ap.layer.platform.graphics;

import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.layer.platform.graphics.image.ColorMatrixTint;

public final class CanvasPainter {
    private Canvas canvas;
    private int height;
    private int width;
    private Figure figure;
    private ShapePaint style;
    private Paint paint;

    /**
     * The paint starts as a dithered 1-pixel black stroke with round joins and caps; fills switch
     * it to FILL, and only strokeShape sets STROKE again.
     */
    public CanvasPainter(Canvas targetCanvas, int width, int height) {
        this.canvas = targetCanvas;
        this.width = width;
        this.height = height;
        this.figure = null;
        this.style = null;
        this.paint = new Paint();
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1);
    }

    /**
     * Concatenates onto the canvas matrix, so offsets add up: translate(5, 0) twice shifts later
     * drawing by 10, and nothing here undoes it.
     */
    public final void translate(double xOff, double yOff) {
        Matrix matrix = new Matrix();
        matrix.postTranslate((float) xOff, (float) yOff);
        canvas.concat(matrix);
    }

    /**
     * Only 1 enables anti-aliasing; 0, 2 or any other value turns it off.
     */
    public final void setAntiAlias(int on) {
        if (on == 1)
            paint.setAntiAlias(true);
        else
            paint.setAntiAlias(false);
    }

    public final void fillRect(int width, int height) {
        if (style != null)
            style.drawShape(canvas, paint, 0, 0, width, height);
        else {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, width, height, paint);
        }
    }

    public final void drawWithFilter(BitmapImage image, ColorMatrixTint filter,
            int x, int y) {
        paint.setColorFilter(filter.getFilter());
        drawBitmap(image, x, y);
        // Clearing the filter right away keeps it from tinting any later draw.
        paint.setColorFilter(null);
    }

    public final void fillShape(Figure figure) {
        if (style != null) {
            // clip to the figure's outline (2 = clip save flag) so the painter only fills inside it
            canvas.save(2);
            canvas.clipPath(figure.getPath());
            style.drawShape(canvas, paint, figure.getLeft(), figure.getTop(), figure.getWidth(), figure.getHeight());
            canvas.restore();
        } else {
            paint.setStyle(Paint.Style.FILL);
            figure.draw(canvas, paint);
        }
    }

    /**
     * applyTo runs first, so the paint gets the applier's color or shader; only a ShapePaint is
     * kept as the fill delegate, and any other applier clears it.
     */
    public final void setPaintStyle(PaintApplier applier) {
        applier.applyTo(paint);
        if (applier instanceof ShapePaint)
            style = (ShapePaint) applier;
        else
            style = null;
    }

    public final void setColor(SolidColor color) {
        // Only the color changes; a shader set by an earlier gradient or bitmap fill stays on the
        // paint.
        paint.setColor(color.getColor());
    }

    public final void setStrokeStyle(StrokeStyle style) {
        style.applyTo(paint);
    }

    public final void drawBitmapAt(BitmapSource bitmap, double xOff, double yOff) {
        // Casts truncate toward zero: 2.9 becomes 2 and -1.5 becomes -1.
        drawBitmap(bitmap, (int) xOff, (int) yOff);
    }

    public final void drawBitmap(BitmapSource bitmapSource, int x, int y) {
        Rect selectRect = new Rect(0, 0, bitmapSource.getWidth(),
                bitmapSource.getHeight());
        // The destination has the source's size, so nothing scales: a 20x30 bitmap at (10,5) lands
        // on (10,5)-(30,35).
        Rect destRect = new Rect(x, y, bitmapSource.getWidth() + x,
                bitmapSource.getHeight() + y);
        int savedColor = paint.getColor();
        // The paint's alpha scales bitmap drawing, so opaque black draws the pixels at full
        // strength.
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmapSource.getBitmap(), selectRect, destRect, paint);
        paint.setColor(savedColor);
    }

    public final void drawBitmapRegion(BitmapSource bitmapSource, int destLeft,
            int destTop, int destRight, int destBottom, int srcLeft, int srcTop,
            int srcRight, int srcBottom) {
        // Source and destination may differ in size; the selected pixels stretch to fill the
        // destination.
        Rect selectRect = new Rect(srcLeft, srcTop, srcRight, srcBottom);
        Rect destRect = new Rect(destLeft, destTop, destRight, destBottom);

        int savedColor = paint.getColor();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmapSource.getBitmap(), selectRect, destRect, paint);
        paint.setColor(savedColor);
    }

    public final void strokeShape(Figure figure) {
        paint.setStyle(Paint.Style.STROKE);
        figure.draw(canvas, paint);
    }
}
