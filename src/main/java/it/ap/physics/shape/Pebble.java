/*
 * The copy gets a Position made by copy(), then takes velocity and spin the same way, after its
 * constructor has set the fixed sizes.
 */
package it.ap.physics.shape;

import it.ap.physics.Position;

/**
 * Fixed radius 0.5 and mass 0.2. With a max speed of 0, applyImpulse scales any nonzero
 * impulse to zero.
 */
public final class Pebble extends Body {
	public Pebble(Position center) {
		super(center, 0.5D, 0.2D, 0.0D);
	}

	@Override
	public final Body copy() {
		Pebble d = new Pebble(this.getPosition().copy());
		d.setVelocity(this.getVelocity().copy());
		d.setSpin(this.getSpin());
		return d;
	}
}
