/*
 * Turns integer codes into a stroke width, cap and join, then copies all three onto a paint.
 */
package it.ap.layer.platform.graphics;

import android.graphics.Paint;

public final class StrokeStyle {
    private int width;
    private Paint.Cap cap;
    private Paint.Join join;

    public StrokeStyle(int width, int lineFinish, int lineJoin) {
        this.width = width;
        // Only 0 gives round caps; any other code, such as 1, gives butt caps.
        if (lineFinish == 0)
            this.cap = Paint.Cap.ROUND;
        else
            this.cap = Paint.Cap.BUTT;
        // Only 2 gives round joins; every other code gives bevel.
        if (lineJoin == 2)
            this.join = Paint.Join.ROUND;
        else
            this.join = Paint.Join.BEVEL;
    }

    public final void applyTo(Paint paint) {
        paint.setStrokeCap(this.cap);
        paint.setStrokeJoin(this.join);
        paint.setStrokeWidth(this.width);
    }
}
