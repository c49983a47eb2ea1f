/*
 * Declares a move the search can replay on a WorldController.
 */
package it.ap.physics.search;

import it.ap.physics.WorldController;

public abstract class Action
{
	public abstract void apply(WorldController game);
}
