/*
 * Pie-slice figure on the ellipse inscribed in a box, with angles in degrees. The box is kept as a
 * float RectF for drawing and as doubles for bounds and integer edges, which truncate separately.
 */
package it.ap.layer.platform.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import it.ap.layer.platform.graphics.RectangleBounds;

public final class ArcShape extends Group {
    private RectF arcBounds;
    private double y;
    private double x;
    private double startAngle;
    private double sweepAngle;
    private double height;
    private double width;

    public ArcShape(double x, double y, double width, double height,
            double startAngle, double sweepAngle) {
        this.arcBounds = new RectF((float) x, (float) y, (float) (x + width),
                (float) (y + height));
        // Android angles run clockwise because y grows downward; negating makes positive angles
        // turn counter-clockwise on screen, so a start of 90 becomes -90, the top of the ellipse.
        this.startAngle = (-startAngle);
        this.sweepAngle = (-sweepAngle);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final Region toRegion() {
        return new RectangleBounds(this.x, this.y, this.width, this.height);
    }

    public final void draw(Canvas canvas, Paint paint) {
        // useCenter true joins the arc ends to the center, drawing a wedge.
        canvas.drawArc(this.arcBounds, (float) this.startAngle,
                (float) this.sweepAngle, true, paint);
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
        // Truncates the double sum: x 1.6 and width 1.6 give 3, while getLeft plus getWidth gives
        // 2.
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
		// The path holds only the curve, without the lines to the center that draw adds.
		path.addArc(new RectF((float) x, (float) y, (float) (x + width),
				(float) (y + height)), (float) startAngle, (float) sweepAngle);
		return path;
	}
}
