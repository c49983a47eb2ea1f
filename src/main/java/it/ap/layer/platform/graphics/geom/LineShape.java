/*
 * Straight segment between two points, kept in the order given. Bounds, edges and sizes normalize
 * the points with min, max and absolute differences, so swapping the ends gives the same box.
 */
package it.ap.layer.platform.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import it.ap.layer.platform.graphics.RectangleBounds;

public final class LineShape extends LineBase {
    private double y1;
    private double x1;
    private double y2;
    private double x2;

    public LineShape(double x, double y, double x2, double y2) {
        this.x1 = x;
        this.y1 = y;
        this.x2 = x2;
        this.y2 = y2;
    }

    public final Region toRegion() {
        // Ends (5,8) and (2,3) give left 2, top 3, width 3, height 5; the RectShape is new, so
        // growing it leaves the line unchanged.
        return new RectShape(Math.min(this.x1, this.x2), Math.min(this.y1, this.y2),
                Math.abs(this.x2 - this.x1), Math.abs(this.y2 - this.y1));
    }

    public final void draw(Canvas canvas, Paint paint) {
        canvas.drawLine((float) this.x1, (float) this.y1, (float) this.x2,
                (float) this.y2, paint);
    }

    public final boolean intersects(Region value) {
        return false;
    }

    /**
     * Same numbers as toRegion, as a new RectangleBounds on each call.
     */
    public final RectangleBounds getBounds() {
        return new RectangleBounds(Math.min(this.x1, this.x2), Math.min(this.y1, this.y2),
                Math.abs(this.x2 - this.x1), Math.abs(this.y2 - this.y1));
    }

    public final int getLeft() {
        if (this.x1 < this.x2) {
            return (int) this.x1;
        }
        return (int) this.x2;
    }

    public final int getTop() {
        if (this.y1 < this.y2) {
            return (int) this.y1;
        }
        return (int) this.y2;
    }

    public final int getRight() {
        if (this.x1 < this.x2) {
            return (int) this.x2;
        }
        return (int) this.x1;
    }

    public final int getBottom() {
        if (this.y1 < this.y2) {
            return (int) this.y2;
        }
        return (int) this.y1;
    }

    public final int getWidth() {
        // Truncation follows the absolute difference: ends 0.5 and 2.2 give width 1, while
        // getRight minus getLeft gives 2.
        return (int) Math.abs(this.x2 - this.x1);
    }

    public final int getHeight() {
        return (int) Math.abs(this.y2 - this.y1);
    }

	public final Path getPath() {
		return new Path();
	}
}
