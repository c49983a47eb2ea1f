/*
 * Declares the searcher operations: pick a move, clear or raise cancellation, and choose a
 * formation.
 */
package it.ap.physics.search;

import it.ap.physics.World;

public interface Searcher
{
	public Action search(World world, int player);

	public void reset();

	public void cancel();

	public void placeBest(World world, int player);
}
