package it.ap.physics.search;

import it.ap.physics.Vector2;
import it.ap.physics.WorldController;

public final class PlaceAction extends Action
{
	private int column;

	private Vector2 vector;

	private double strength;

	public PlaceAction(int column, Vector2 vector, double strength)
	{
		this.column = column;
		this.vector = vector;
		this.strength = strength;
	}

	/**
	 * Returns the stored vector itself, so TunedSearcher's scale and rotate change what apply()
	 * sends.
	 */
	public final Vector2 getVector()
	{
		return vector;
	}

	public final void apply(WorldController game)
	{
		game.applyImpulse(column, vector, strength);
	}
}
