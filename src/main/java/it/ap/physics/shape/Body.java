/*
 * A circular moving body with a position, velocity, spin and speed cap. advance moves it by 0.1 of
 * its velocity per step and damps the velocity by one percent per step. A spinning body is stepped
 * one step at a time so that its path curves, while a body without spin moves in one jump with the
 * damping split around it. applyImpulse is the way force is added, and it caps each impulse, not
 * the velocity.
 */
package it.ap.physics.shape;

import it.ap.physics.MathUtil;
import it.ap.physics.Position;
import it.ap.physics.Vector2;

public abstract class Body extends Element {
	private Vector2 velocity = new Vector2(0.0D, 0.0D);
	private Position position;
	private double radius;
	private double mass;
	private double maxSpin;
	private double spin;
	private double maxSpeed;

	public Body(Position position, double radius, double mass, double maxSpeed) {
		this(position, radius, mass, maxSpeed, (byte)0);
	}

	private Body(Position position, double radius, double mass, double maxSpeed, byte unused) {
		this.position = position;
		this.radius = MathUtil.clampNearZero(radius);
		this.mass = MathUtil.clampNearZero(mass);
		// The spin limit is 0.1 for every body.
		this.maxSpin = MathUtil.clampNearZero(0.1D);
		this.spin = 0.0D;
		this.maxSpeed = MathUtil.clampNearZero(maxSpeed);
	}

	/**
	 * Slows the body down by one percent per step; once it is slow enough it
	 * stops, after a last short slide when settling.
	 */
	private void damp(boolean settle, int steps) {
		if(steps > 0 && this.velocity.getSquaredLength() != 0.0D) {
			// For example, 3 steps scale the velocity by 0.99^3, about 0.9703.
			double factor = steps > 1 ? Math.pow(0.99D, steps) : 0.99D;
			this.velocity.scale(factor);
			// The thresholds apply to squared speed: settling stops a body below speed 0.1,
			// otherwise below 0.01. A settling body first slides 0.9 units along its heading.
			double threshold = settle ? 0.01D : 0.0001D;
			if(this.velocity.getSquaredLength() < threshold) {
				if(settle) {
					this.position.translate(this.velocity.normalized().scaled(0.9D));
				}

				this.velocity.scale(0.0D);
				this.spin = 0.0D;
			} else {
				this.spin = MathUtil.clampNearZero(this.spin*0.99D);
				if(this.spin < -this.maxSpin) {
					this.spin = -this.maxSpin;
				} else if(this.spin > this.maxSpin) {
					this.spin = this.maxSpin;
				}
			}
		}
	}

	public final void setSpin(double value) {
		// The spin is kept within plus or minus maxSpin.
		this.spin = MathUtil.clampNearZero(value);
		if(this.spin < -this.maxSpin) {
			this.spin = -this.maxSpin;
		} else if(this.spin > this.maxSpin) {
			this.spin = this.maxSpin;
		}
	}

	public final void advance(int steps, boolean settle) {
		if(this.velocity.getSquaredLength() != 0.0D) {
			if(this.spin != 0.0D) {
				// A spinning body curves, so it is moved one step at a time.
				for(int i = 0; i < steps; i++) {
					this.position.translate(this.velocity.scaled(0.1D));
					if(this.spin != 0.0D) {
						this.velocity.rotate(this.spin*0.1D);
					}

					this.damp(settle, 1);
					if(this.velocity.getSquaredLength() == 0.0D) {
						return;
					}
				}

				return;
			}

			// Half the damping comes before the move and the rest after it. With 5 steps, the body
			// damps 2 steps, moves by 0.5 of its velocity, then damps 3 steps.
			this.damp(settle, steps/2);
			this.position.translate(this.velocity.scaled(steps*0.1D));
			this.damp(settle, steps/2 + steps%2);
		}
	}

	public final void setPosition(Position position) {
		this.position = position;
	}

	public final void setVelocity(Vector2 velocity) {
		this.velocity = velocity;
	}

	/**
	 * Adds the impulse to the velocity, first cutting it down to the maximum speed.
	 */
	public final void applyImpulse(Vector2 impulse) {
		// An impulse longer than maxSpeed is shortened to maxSpeed along its own direction, and
		// the argument vector itself is changed. With maxSpeed 3, (6, 8) becomes (1.8, 2.4).
		if(impulse.getSquaredLength() > MathUtil.square(this.maxSpeed)) {
			impulse.normalize();
			impulse.scale(this.maxSpeed);
		}

		this.velocity.add(impulse);
	}

	public abstract Body copy();

	public final double getMaxSpeed() {
		return this.maxSpeed;
	}

	public final Vector2 getVelocity() {
		return this.velocity;
	}

	public final double getRadius() {
		return this.radius;
	}

	public final double getMass() {
		return this.mass;
	}

	public final Position getPosition() {
		return this.position;
	}

	public final double getSpin() {
		return this.spin;
	}
}
