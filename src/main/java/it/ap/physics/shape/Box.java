/*
 * A rectangle made square from a center and half width, or made from two corners.
 */
package it.ap.physics.shape;

import it.ap.physics.Position;

public final class Box extends Rectangle {
	public Box(Position center, double halfW) {
		// A half width of 1 around (2, 3) gives the corners (1, 2) and (3, 4).
		super(new Position(center.getX() - halfW, center.getY() - halfW),
				new Position(center.getX() + halfW, center.getY() + halfW));
	}

	public Box(Position startPoint, Position endPoint) {
		super(startPoint, endPoint);
	}
}
