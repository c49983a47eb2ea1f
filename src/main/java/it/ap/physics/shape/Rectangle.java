/*
 * An axis-aligned rectangle whose bounds and corners are computed once in the constructor.
 * contains tests points, closestPoint returns fresh positions, and contactPoint tests for contact
 * with a circular body. The constructor expects startPoint to be the minimum corner and endPoint
 * the maximum, and nothing reorders them.
 */
package it.ap.physics.shape;

import it.ap.physics.MathUtil;
import it.ap.physics.Position;

public class Rectangle extends Shape {
	private Position bottomLeft = null;
	private Position topRight;
	private double maxX;
	private Position topLeft = null;
	private double width;
	private double minX;
	private double minY;
	/**
	 * True when the height exceeds the width. contactPoint uses it to decide which axis to test
	 * first.
	 */
	private boolean tall;
	private double maxY;
	private Position bottomRight = null;
	private double height;
	private Position center = null;

	public Rectangle(Position startPoint, Position endPoint) {
		this.minY = startPoint.getY();
		this.maxY = endPoint.getY();
		this.minX = startPoint.getX();
		this.maxX = endPoint.getX();
		this.width = this.maxX - this.minX;
		this.height = this.maxY - this.minY;
		this.tall = this.width < this.height;
		this.bottomLeft = new Position(this.minX, this.minY);
		this.topLeft = new Position(this.minX, this.maxY);
		this.topRight = new Position(this.maxX, this.maxY);
		this.bottomRight = new Position(this.maxX, this.minY);
	}

	public final double getMinY() {
		return this.minY;
	}

	/**
	 * Returns the point of this rectangle nearest to the body, or null when
	 * the body does not touch the rectangle.
	 */
	public final Position contactPoint(Body body) {
		Position result = null;
		Position p = body.getPosition();
		double r = body.getRadius();
		// Bounding test that checks the narrower axis first.
		if((!this.tall || !(p.getX() + r < this.minX) && !(p.getX() - r > this.maxX))
				&& !(p.getY() + r < this.minY) && !(p.getY() - r > this.maxY)
				&& (this.tall || !(p.getX() + r < this.minX) && !(p.getX() - r > this.maxX))) {
			double x = p.getX();
			double y = p.getY();
			Position nearest;
			// The nearest point depends on the region of the center. Corner regions reuse the
			// stored corner objects, edge regions get new positions, and an inside center uses the
			// body's own position.
			if(x < this.minX) {
				if(y < this.minY) {
					nearest = this.bottomLeft;
				} else if(y > this.maxY) {
					nearest = this.topLeft;
				} else {
					nearest = new Position(this.minX, y);
				}
			} else if(x > this.maxX) {
				if(y < this.minY) {
					nearest = this.bottomRight;
				} else if(y > this.maxY) {
					nearest = this.topRight;
				} else {
					nearest = new Position(this.maxX, y);
				}
			} else if(y < this.minY) {
				nearest = new Position(x, this.minY);
			} else if(y > this.maxY) {
				nearest = new Position(x, this.maxY);
			} else {
				nearest = p;
			}

			// Contact requires a distance strictly below r. With r = 1, a center exactly 1 unit
			// away gives null, and so does a zero radius even with the center inside.
			result = nearest.distanceSquared(p) >= MathUtil.square(r) ? null : nearest;
		}

		return result;
	}

	/**
	 * Returns a new position holding the point of this rectangle nearest to p.
	 */
	public final Position closestPoint(Position p) {
		double x = p.getX();
		double y = p.getY();
		// Unlike contactPoint, which can return the stored corners or the body's own position,
		// every branch here returns a new object.
		return x < this.minX ? y < this.minY ? this.bottomLeft.copy() : y > this.maxY ? this.topLeft.copy() : new Position(this.minX, y)
				: x > this.maxX ? y < this.minY ? this.bottomRight.copy() : y > this.maxY ? this.topRight.copy() : new Position(this.maxX, y)
				: y < this.minY ? new Position(x, this.minY) : y > this.maxY ? new Position(x, this.maxY) : p.copy();
	}

	public final double getMaxY() {
		return this.maxY;
	}

	@Override
	public final boolean contains(Position p) {
		// Points on the edges count as inside.
		return !(p.getX() < this.minX)
				&& !(p.getX() > this.maxX)
				&& !(p.getY() < this.minY)
				&& !(p.getY() > this.maxY);
	}

	public final double getMinX() {
		return this.minX;
	}

	public final double getMaxX() {
		return this.maxX;
	}

	public final double getCenterX() {
		return (this.minX + this.maxX)/2.0D;
	}

	public final double getCenterY() {
		return (this.minY + this.maxY)/2.0D;
	}

	public final double getWidth() {
		return this.maxX - this.minX;
	}

	public final double getHeight() {
		return this.maxY - this.minY;
	}

	public final Position getCenter() {
		// The center is built on first use and then reused, while getCenterX and getCenterY
		// compute it each time.
		if(this.center == null) {
			this.center = new Position((this.minX + this.maxX)/2.0D, (this.minY + this.maxY)/2.0D);
		}

		return this.center;
	}
}
