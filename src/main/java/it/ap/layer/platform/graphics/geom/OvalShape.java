/*
 * Ellipse inscribed in the box at (x, y) with the given width and height. Drawing, bounds and the
 * clip path all use that same box; the integer edges truncate each value separately.
 */
package it.ap.layer.platform.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import it.ap.layer.platform.graphics.RectangleBounds;

public final class OvalShape extends Shape {
    private double y;
    private double x;
    private double height;
    private double width;

    public OvalShape(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final Region toRegion() {
        // Returns a new RectShape, so growing it with includePoint leaves the oval's box
        // unchanged.
        return new RectShape(this.x, this.y, this.width, this.height);
    }

    public final void draw(Canvas canvas, Paint paint) {
        canvas.drawOval(new RectF((float) this.x, (float) this.y,
                (float) (this.x + this.width), (float) (this.y + this.height)),
                paint);
    }

    public final boolean intersects(Region value) {
        return false;
    }

    public final RectangleBounds getBounds() {
        return new RectangleBounds(this.x, this.y, this.width, this.height);
    }

    public final int getLeft() {
        return (int) this.x;
    }

    public final int getTop() {
        return (int) this.y;
    }

    public final int getRight() {
        // Truncates the double sum: x 2.5 and width 2.5 give 5, not 2 + 2.
        return (int) (this.x + this.width);
    }

    public final int getBottom() {
        return (int) (this.y + this.height);
    }

    public final int getWidth() {
        return (int) this.width;
    }

    public final int getHeight() {
        return (int) this.height;
    }

	public final Path getPath() {
		Path path = new Path();
		// The clockwise oval matches draw, so fillShape clips exactly to the drawn outline.
		path.addOval(new RectF((float) x, (float) y, (float) (x + width),
				(float) (y + height)), Path.Direction.CW);
		return path;
	}
}
