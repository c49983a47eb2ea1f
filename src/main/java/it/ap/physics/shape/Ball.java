/*
 * A ball is a body that carries a tier and three levels, and the tier and levels are what Engine
 * sends to the renderer. The public constructor turns the levels into radius, mass and maximum
 * speed. copy rebuilds a ball from those physical values with copies of its position and velocity,
 * then carries over the levels and the spin.
 */
package it.ap.physics.shape;

import it.ap.physics.Position;

/**
 * Radius, mass and maximum speed are all derived from levels.
 */
public final class Ball extends Body {
	private int tier;
	private int speedLevel;
	private int radiusLevel;
	private int massLevel;

	/**
	 * Used only by copy(). The levels are set afterwards.
	 */
	private Ball(int tier, Position center, double radius, double mass,
			double maxSpeed) {
		super(center, radius, mass, maxSpeed);
		this.tier = tier;
	}

	public Ball(Position center, int tier, int radiusLevel, int massLevel,
		int speedLevel) {
		// With radiusLevel 2, the radius is 0.9. With speedLevel 5, speedFor gives 3.5.
		super(center, 0.8D + 0.050D*(double)radiusLevel,
				0.8D + 0.050D*(double)massLevel, speedFor(speedLevel));
		this.speedLevel = speedLevel;
		this.radiusLevel = radiusLevel;
		this.massLevel = massLevel;
		this.tier = tier;
	}

	public static double speedFor(int speedLevel) {
		// Each speed level adds 0.2 to a base of 2.5, so level 0 gives 2.5.
		return 2.5D + 0.20D*(double)speedLevel;
	}

	public final int getTier() {
		return this.tier;
	}

	public final int getRadiusLevel() {
		return this.radiusLevel;
	}

	public final int getMassLevel() {
		return this.massLevel;
	}

	public final int getSpeedLevel() {
		return this.speedLevel;
	}

	@Override
	public final Body copy() {
		Ball b = new Ball(this.tier, this.getPosition().copy(), this.getRadius(),
				this.getMass(), this.getMaxSpeed());
		b.radiusLevel = this.radiusLevel;
		b.massLevel = this.massLevel;
		b.speedLevel = this.speedLevel;
		b.setVelocity(this.getVelocity().copy());
		b.setSpin(this.getSpin());
		return b;
	}
}
