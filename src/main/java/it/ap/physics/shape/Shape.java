/*
 * The abstract base for table shapes, which must provide a point containment test.
 */
package it.ap.physics.shape;

import it.ap.physics.Position;

public abstract class Shape extends Element {
	public abstract boolean contains(Position p);
}
