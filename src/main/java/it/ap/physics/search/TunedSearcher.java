/*
 * Runs PieceSearcher's search, then randomly perturbs a chosen shot in place. Its strength and its
 * direction are each changed, independently, with probability 3 in jitter + 4.
 */
package it.ap.physics.search;

import it.ap.physics.World;

public final class TunedSearcher
	extends
		PieceSearcher
{
	private int jitter = 7;

	private int depth = 5;

	public TunedSearcher()
	{
	}

	public TunedSearcher(int jitter)
	{
		this.jitter = jitter;
	}

	protected final int searchDepth()
	{
		return depth;
	}

	protected final Action selectAction(World world, int player)
		throws
			SearchAbortedException
	{
		Action action = super.selectAction(world, player);

		if(action instanceof PlaceAction)
		{
			PlaceAction placeAction = (PlaceAction)action;

			// With jitter 7, scale ranges from -7 to 3, so 3 picks in 11 multiply the vector by 1
			// plus or minus 0.05, 0.10 or 0.15.
			int scale = random.nextInt(jitter + 4) - jitter;
		
			if(scale > 0)
			{
				if(random.nextInt(2) == 0)
				{
					placeAction.getVector().scale(scale * 0.05 + 1.0);
				}
				else
				{
					placeAction.getVector().scale(1.0 - scale * 0.05);
				}
			}

			// The same draw decides the rotation, which is plus or minus 0.05 to 0.15 in the
			// radians rotate takes after degToRad.
			int rotation = random.nextInt(jitter + 4) - jitter;

			if(rotation > 0)
			{
				if(random.nextInt(2) == 0)
				{
					placeAction.getVector().rotate(rotation * 0.05);
				}
				else
				{
					placeAction.getVector().rotate(-rotation * 0.05);
				}
			}
		}

		return action;
	}
}
