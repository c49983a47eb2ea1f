/*
 * Stores a body index, an impulse vector and a spin found by the search, and replays them as one
 * impulse through WorldController.
 */
package it.ap.physics.search;

import it.ap.physics.Vector2;
import it.ap.physics.WorldController;

public final class PlaceAction extends Action
{
	private int body;

	private Vector2 vector;

	private double spin;

	public PlaceAction(int body, Vector2 vector, double spin)
	{
		this.body = body;
		this.vector = vector;
		this.spin = spin;
	}

	/**
	 * Returns the stored reference rather than a copy, so changes made through it alter what apply
	 * sends.
	 */
	public final Vector2 getVector()
	{
		return vector;
	}

	public final void apply(WorldController game)
	{
		game.applyImpulse(body, vector, spin);
	}
}
