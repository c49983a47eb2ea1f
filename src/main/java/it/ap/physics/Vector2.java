/*
 * A mutable 2D vector that caches its length and squared length lazily. Mutating methods either
 * update the cache or mark it stale. The constructors, scale, scaled and minus pass their
 * components through clampNearZero, while add, subtract, rotate and normalize set components
 * directly.
 */
package it.ap.physics;

public final class Vector2 {
	private double x;
	private double y;

	/**
	 * These flags say whether the cached length and squared length match the current components.
	 */
	private boolean hasLength = false;
	private boolean hasSquaredLength = false;

	private double length;
	private double squaredLength;

	public Vector2(double x, double y) {
		this.x = MathUtil.clampNearZero(x);
		this.y = MathUtil.clampNearZero(y);
		this.hasSquaredLength = this.hasLength = false;
	}

	public Vector2(Position pFrom, Position pTo) {
		this.x = MathUtil.clampNearZero(pTo.getX()
				- pFrom.getX());
		this.y = MathUtil.clampNearZero(pTo.getY()
				- pFrom.getY());
		this.hasSquaredLength = this.hasLength = false;
	}

	private void setLength(double value) {
		this.length = value;
		this.hasLength = true;
	}

	private void setUnitSquared() {
		this.squaredLength = 1.0D;
		this.hasSquaredLength = true;
	}

	public final double getSquaredLength() {
		if(!this.hasSquaredLength) {
			this.squaredLength = this.x*this.x + this.y*this.y;
			this.hasSquaredLength = true;
		}
		return this.squaredLength;
	}

	public final void scale(double s) {
		this.x = MathUtil.clampNearZero(this.x*s);
		this.y = MathUtil.clampNearZero(this.y*s);
		// Scaling multiplies the length by |s|, so a length of 5 scaled by -2 becomes 10. The
		// squared length is recomputed when next asked for.
		if(this.hasLength) {
			this.setLength(Math.abs(this.length*s));
		}
		this.hasSquaredLength = false;
	}

	public final void add(Vector2 other) {
		this.x += other.x;
		this.y += other.y;
		this.hasLength = false;
		this.hasSquaredLength = false;
	}

	public final double getLength() {
		if(!this.hasLength) {
			double sl = this.getSquaredLength();
			if(sl == 0.0D) {
				this.length = 0.0D;
			}
			else {
				this.length = Math.sqrt(sl);
			}
			this.hasLength = true;
		}
		return this.length;
	}

	public final Vector2 scaled(double s) {
		Vector2 result = new Vector2(this.x*s, this.y*s);
		if(this.hasLength) {
			result.setLength(Math.abs(this.length*s));
		}
		return result;
	}

	public final void subtract(Vector2 other) {
		this.x -= other.x;
		this.y -= other.y;
		this.hasLength = false;
		this.hasSquaredLength = false;
	}

	public final Vector2 minus(Vector2 other) {
		return new Vector2(this.x - other.x, this.y - other.y);
	}

	public final void normalize() {
		double len = this.getLength();
		// A zero vector normalizes to (1, 0) instead of dividing by zero, so the result is always
		// a unit vector.
		if(len == 0.0D) {
			this.x = 1.0D;
			this.y = 0.0D;
		}
		else {
			this.x /= len;
			this.y /= len;
		}
		this.setLength(1.0D);
		this.setUnitSquared();
	}

	/**
	 * Rotates counterclockwise by the angle in radians. The cache flags are left as they are,
	 * because rotation keeps the length apart from rounding.
	 */
	public final void rotate(double angle) {
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		double oldX = this.x;
		double oldY = this.y;
		this.x = oldX*cos - oldY*sin;
		this.y = oldX*sin + oldY*cos;
	}

	public final double dot(Vector2 other) {
		return this.x*other.x + this.y*other.y;
	}

	public final Vector2 normalized() {
		double len = this.getLength();
		Vector2 result;
		if(len == 0.0D) {
			result = new Vector2(1.0D, 0.0D);
		}
		else {
			result = new Vector2(this.x/len, this.y/len);
		}

		result.setLength(1.0D);
		result.setUnitSquared();

		return result;
	}

	public final Vector2 perpendicular() {
		// Rotates a quarter turn counterclockwise, so (3, 4) becomes (-4, 3).
		return new Vector2(-this.y, this.x);
	}

	public final double getX() {
		return this.x;
	}

	public final double getY() {
		return this.y;
	}

	public final Vector2 copy() {
		// The new vector's cache flags start false, so the copied length values are recomputed on
		// first use.
		Vector2 v = new Vector2(this.x, this.y);
		v.length = this.length;
		v.squaredLength = this.squaredLength;
		return v;
	}
}
