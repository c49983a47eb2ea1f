package it.ap.physics.shape;

import it.ap.physics.Position;

/**
 * Restitution, friction and maximum speed are all derived from tiers. The size field holds the max
 * speed tier.
 */
public final class Ball extends Body {
	private int tier;
	private int size;
	private int widthLevel;
	private int heightLevel;

	/**
	 * Used only by copy(). The levels and size are set afterwards.
	 */
	private Ball(int tier, Position center, double restitution, double friction,
			double maxSpeed) {
		super(center, restitution, friction, maxSpeed);
		this.tier = tier;
	}

	public Ball(Position center, int tier, int sizeTier, int spinTier,
		int maxSpeedTier) {
		// With sizeTier 2, restitution is 0.9. With maxSpeedTier 5, speedFor gives 3.5.
		super(center, 0.8D + 0.050D*(double)sizeTier,
				0.8D + 0.050D*(double)spinTier, speedFor(maxSpeedTier));
		this.size = maxSpeedTier;
		this.widthLevel = sizeTier;
		this.heightLevel = spinTier;
		this.tier = tier;
	}

	public static double speedFor(int popId) {
		return 2.5D + 0.20D*(double)popId;
	}

	public final int getTier() {
		return this.tier;
	}

	public final int getWidthLevel() {
		return this.widthLevel;
	}

	public final int getHeightLevel() {
		return this.heightLevel;
	}

	public final int getSize() {
		return this.size;
	}

	@Override
	public final Body copy() {
		Ball b = new Ball(this.tier, this.getPosition().copy(), this.getRestitution(),
				this.getFriction(), this.getMaxSpeed());
		b.widthLevel = this.widthLevel;
		b.heightLevel = this.heightLevel;
		b.size = this.size;
		b.setVelocity(this.getVelocity().copy());
		b.setSpin(this.getSpin());
		return b;
	}
}
