/*
 * Adds aimed shots to RandomSearcher's candidate pool. For each of the player's balls and each
 * pebble within 30 units, it fires shots toward the pebble over 8 angle offsets, a distance-based
 * set of strengths and 5 spins. If a shot scored a goal or time ran out, it returns a random
 * pooled move. Otherwise it falls through to RandomSearcher's broader shot search, which keeps the
 * same pool and best score.
 */
package it.ap.physics.search;

import it.ap.physics.IntList;
import it.ap.physics.MathUtil;
import it.ap.physics.Vector2;
import it.ap.physics.World;
import it.ap.physics.shape.Ball;
import it.ap.physics.shape.Body;
import it.ap.physics.shape.Pebble;

public class PieceSearcher
	extends
		RandomSearcher
{
protected Action selectAction(World world, int player)
	throws
		SearchAbortedException
{
	// Pebble indices are gathered first so each of the player's balls can be aimed at every
	// pebble.
	IntList pebbles = new IntList();

	boolean foundAction = false;

	for( int i = 0; i < world.bodies.length; i++)
	{
		if( world.bodies[i] instanceof Pebble)
		{
			pebbles.add(i);
		}
	}

	for( int i = 0; i < world.bodies.length; i++)
	{	
		Body body = world.bodies[i];

		if( body instanceof Ball )
		{
			Ball ball = (Ball)body;

			if(ball.getTier() == player)
			{
				for( int k = 0; k < pebbles.getSize(); k++)
				{
					int pi = pebbles.get(k);

					Pebble pebble = (Pebble)world.bodies[pi];

					// Unit direction from the ball toward the pebble, before any angle offset.
					Vector2 dir = new Vector2( ball.getPosition(), pebble.getPosition() ).normalized();

					// mult is an eighth of the ball's speedFor value, so l 8 aims at full speed
					// plus noise in [-0.5, 0.5).
					double mult = Ball.speedFor( ball.getSpeedLevel() ) / 8.0;

					double dist = ball.getPosition().distance(pebble.getPosition());

					if( dist > 30 )
					{
						// This pebble is too far
						continue;
					}

					// Sets the weakest strength tried for the distance. For example, dist 12 gives
					// 6, so l takes 8 and 6: 8 angles, 2 strengths and 5 spins make 80 trials.
					int strength = 2;

					if(dist > 22)
					{
						strength = 8;
					}
					else if( dist > 19)
					{
						strength = 8;
					}
					else if( dist > 16)
					{
						strength = 8;
					}
					else if( dist > 13)
					{
						strength = 8;
					}
					else if( dist > 10)
					{
						strength = 6;
					}
					else if( dist > 7)
					{
						strength = 6;
					}
					else if( dist > 4)
					{
						strength = 4;
					}

					// Angle offsets run from -20 to 15 degrees in steps of 5, and spin runs from
					// -0.1 to 0.1.
					for(int angle = -20; angle < 20; angle += 5)
					{
						for( int l = 8; l >= strength; l -= 2)
						{
							for( int sw = -2; sw <= 2; sw++)
							{
								Vector2 vector = dir.scaled( (l * mult) + this.random.nextDouble() - 0.5 );

								vector.rotate( MathUtil.degToRad(angle) );

								if( tryShot( world, i, vector, 0.05 * sw ) )
								{
									foundAction = true;
								}
							}
						}
					}
				}
			}
		}
	}

	// foundAction is set only when tryShot reports a new best score that also adds a goal for the
	// player.
	if( timedOut() || foundAction )
	{
		return (Action)candidates.get( random.nextInt(candidates.getSize()) );
	}
	else
	{
		return super.selectAction(world, player);
	}
}
}
