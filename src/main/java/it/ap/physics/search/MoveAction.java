/*
 * Stores a body index and target coordinates; apply forwards them unchanged to moveBody on the
 * given WorldController.
 */
package it.ap.physics.search;

import it.ap.physics.WorldController;

/**
 * Moves a body (the pebble) to a chosen point.
 */
public final class MoveAction extends Action
{
	private int body;

	private double x;

	private double y;

	public MoveAction(int body, double x, double y)
	{
		this.body = body;
		this.x = x;
		this.y = y;
	}

	public final void apply(WorldController game)
	{
		game.moveBody(body, x, y);
	}
}
