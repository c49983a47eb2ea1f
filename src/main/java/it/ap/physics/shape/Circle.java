/*
 * A circle shape. Its containment test includes the boundary and compares squared distances, so no
 * square root is needed.
 */
package it.ap.physics.shape;

import it.ap.physics.MathUtil;
import it.ap.physics.Position;

public final class Circle extends Shape {
	private Position center;
	private double radius;

	public Circle(Position center, double radius) {
		this.center = center;
		this.radius = MathUtil.clampNearZero(radius);
	}

	public final double getRadius() {
		return this.radius;
	}

	public final double getX() {
		return this.center.getX();
	}

	@Override
	public final boolean contains(Position p) {
		return this.center.distanceSquared(p) <= MathUtil.square(this.radius);
	}

	public final double getY() {
		return this.center.getY();
	}
}
