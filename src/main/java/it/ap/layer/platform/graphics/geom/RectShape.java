/*
 * Axis-aligned rectangle in public doubles, both drawable and growable as a region. includePoint
 * and includeRegion widen it in place to cover new points, and intersects tests the corners of
 * each rectangle against the other; integer edges truncate the doubles.
 */
package it.ap.layer.platform.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import it.ap.layer.platform.graphics.RectangleBounds;

public class RectShape extends Region {
    /**
     * Public and mutable: any holder can change the box, and toRegion hands out this same object.
     */
    public double width;
    public double top;
    public double left;
    public double height;

    public RectShape(double left, double top, double width, double height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final Region toRegion() {
        // Returns itself, not a copy, so growing the result grows this rectangle.
        return this;
    }

    public final void draw(Canvas canvas, Paint paint) {
        canvas.drawRect((float) this.left, (float) this.top,
                (float) (this.left + this.width),
                (float) (this.top + this.height), paint);
    }

    protected final boolean containsPoint(double x, double y) {
        // Edges are inclusive: with left 0 and width 10, x 0 and x 10 are both inside.
        return (x >= this.left) && (x <= this.left + this.width)
                && (y >= this.top) && (y <= this.top + this.height);
    }

    public final boolean intersects(Region value) {
        // True when any corner of this rectangle lies in value, or any of value's integer corners
        // lies in this one.
        return (value.containsPoint(this.left, this.top))
                || (value.containsPoint(this.left + this.width, this.top))
                || (value.containsPoint(this.left, this.top + this.height))
                || (value.containsPoint(this.left + this.width, this.top + this.height))
                || (containsPoint(value.getLeft(), value.getTop()))
                || (containsPoint(value.getLeft(), value.getBottom()))
                || (containsPoint(value.getRight(), value.getTop()))
                || (containsPoint(value.getRight(), value.getBottom()));
    }

    public final RectangleBounds getBounds() {
        // A new RectangleBounds on each call; changing it leaves this rectangle alone.
        return new RectangleBounds(this.left, this.top, this.width,
                this.height);
    }

    public final void includeRegion(Region value) {
        includePoint(value.getLeft(), value.getTop());
        includePoint(value.getLeft(), value.getBottom());
        includePoint(value.getRight(), value.getTop());
        includePoint(value.getRight(), value.getBottom());
    }

    /**
     * Grows just enough to cover the point and keeps the far edges: left 0, top 0, 10 by 10 plus
     * (-5, 20) gives left -5, width 15, height 20.
     */
    public final void includePoint(int x, int y) {
        if (x < this.left) {
            this.width += this.left - x;
            this.left = x;
        }
        if (y < this.top) {
            this.height += this.top - y;
            this.top = y;
        }
        if (x > this.left + this.width)
            this.width = (x - this.left);
        if (y > this.top + this.height)
            this.height = (y - this.top);
    }

    public final int getLeft() {
        return (int) this.left;
    }

    public final int getTop() {
        return (int) this.top;
    }

    public final int getRight() {
        return (int) (this.left + this.width);
    }

    public final int getBottom() {
        return (int) (this.top + this.height);
    }

    public final int getWidth() {
        return (int) this.width;
    }

    public final int getHeight() {
        return (int) this.height;
    }

	public final Path getPath() {
		Path path = new Path();
		path.addRect((float) left, (float) top, (float) (left + width),
				(float) (top + height), Path.Direction.CW);
		return path;
	}
}
