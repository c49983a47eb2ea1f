/*
 * Picks a move for one player by simulating candidate moves on copies of the world and scoring
 * each result heuristically. search first tries placing each placeable pebble along zone edges,
 * then selectAction fires the player's balls over a spread of angles and strengths. tryPlacement
 * and tryShot step each copy until its phase leaves 0, score it with evaluate, and keep only the
 * top-scoring moves in candidates, tracked by bestScore. A random one of the tied best moves is
 * returned. cancel sets a flag that makes the next simulation step throw, and reset clears it;
 * placeBest separately chooses a starting formation.
 */
package it.ap.physics.search;

import it.ap.physics.MathUtil;
import it.ap.physics.ObjectList;
import it.ap.physics.Position;
import it.ap.physics.Vector2;
import it.ap.physics.World;
import it.ap.physics.WorldController;
import it.ap.physics.shape.Ball;
import it.ap.physics.shape.Body;
import it.ap.physics.shape.Pebble;
import it.ap.physics.shape.Portal;
import it.ap.physics.shape.Zone;

import java.util.Random;

public class RandomSearcher
	implements
		Searcher
{
	// Base shot angles in degrees
	private static final int[] ANGLE_TABLE = new int[] {0,
		90,
		180,
		270,
		30,
		120,
		210,
		150,
		240,
		300,
		60,
		330,
		15,
		75,
		315,
		105,
		165,
		195,
		135,
		225,
		255,
		285,
		45,
		345,
		7,
		203,
		37,
		173,
		67,
		233,
		83,
		113,
		323,
		127,
		277,
		143,
		53,
		157,
		337,
		187,
		293,
		97,
		217,
		247,
		263,
		307,
		23,
		353};

	/**
	 * Set when each search starts; timedOut measures 15 seconds from it.
	 */
	private long startTime;
	
	/**
	 * Shared with subclasses for strength noise, angle jitter and the final pick among tied
	 * candidates.
	 */
	protected Random random = new Random();

	/**
	 * Holds every move whose score equals bestScore, so all entries tie; a higher score clears it
	 * first.
	 */
	protected ObjectList candidates = new ObjectList();

	/**
	 * One controller is reused for every simulation, and each try points it at the copy made for
	 * that try.
	 */
	private WorldController game = new WorldController(null, true);

	/**
	 * search resets this to Long.MIN_VALUE, so the first scored move always enters the pool.
	 */
	private long bestScore = Long.MIN_VALUE;

	/**
	 * The side being searched for, copied in search so tryShot and tryPlacement score from its
	 * view.
	 */
	private int player = 1;

	/**
	 * Volatile, so a cancel from another thread is seen by the stepping loops.
	 */
	private volatile boolean aborted = false;

	/**
	 * Scores a finished simulation for player, where higher is better. It sums plus or minus
	 * 1,000,000 per layer's hit count, 800 per remaining ball, and minus ten times the shot error.
	 * It then adds pebble-to-goal proximity, ball placement relative to each pebble-goal line,
	 * per-ball upgrade values and zone occupancy. Each term is added for the player's side and
	 * subtracted for the others.
	 */
	private long evaluate(World world, int player, double error)
	{
		long total = 0;
		long score = 0;

		// depth sets how much sideways offset from the pebble-goal line costs own and enemy balls,
		// through priority below.
		int depth = this.searchDepth();

		for (int i = 1; i <= world.getLayerCount(); i++)
		{
			if (i == player)
			{
				// a goal for the player adds a lot of points,
				// and a goal for the enemy removes a lot
				score += world.getHitCount(i) * 1000000;
			}
			else
			{
				score -= world.getHitCount(i) * 1000000;
			}
		}

		// Steps left in the game. For example, cyclesToFinish 3, cycleCount 1, stepsPerLayer 4 and
		// stepCounter 1 give laterCycleSteps 4 and stepsLeft 6, so at most 24 remaining count,
		// worth 19,200.
		int laterCycleSteps =
			(world.getCyclesToFinish() - (world.getCycleCount() + 1))
				* world.getStepsPerLayer();

		int stepsLeft =
			(world.getStepsPerLayer() - (world.getStepCounter() + 1))
				+ laterCycleSteps;

		int ratio = 4;

		// Remaining balls beyond four per step left earn nothing extra.
		int rem = world.getRemaining(player);

		if (rem > (stepsLeft * ratio))
		{
			rem = stepsLeft * ratio;
		}

		// remaining balls are worth 800 points each, the error is subtracted ten times
		total += (long)(rem * (800)) + (long)(score - (10 * error));

		for( int i = 0; i < world.bodies.length; i++ )
		{
			Body body = world.bodies[i];

			if( body instanceof Pebble )
			{
				Pebble pebble = (Pebble)body;
	
				for( int j = 0; j < world.goals.length; j++)
				{
					Portal goal = world.goals[j];

					Position nearest = goal.closestPoint( pebble.getPosition() );

					// d averages the pebble's distance to the goal's nearest point and to its
					// center. The 0.05 floor caps dscore at 200,000; for example, d 2 gives 5,000.
					double d = pebble.getPosition().distance( nearest ) + pebble.getPosition().distance( goal.getCenter() );

					d /= 2;

					if( d < 0.05 )
					{
						d = 0.05;
					}

					int dscore = MathUtil.roundToInt(10000 / d);

					// A pebble near the goal whose id is the player's raises the total, and a
					// pebble near any other goal lowers it.
					if( goal.getPortalId() == player )
					{
						total += dscore;
					}
					else
					{
						total -= dscore;
					}

					Vector2 direction = new Vector2( pebble.getPosition(), goal.getCenter() ).normalized();
					
					// Score balls by their position relative to the pebble-goal line
					for( int k = 0; k < world.bodies.length; k++)
					{
						Body bodyk = world.bodies[k];

						if( bodyk instanceof Ball )
						{
							Ball ball = (Ball)bodyk;

							// priority is depth for own balls and 10 - depth for enemy balls; with
							// depth 5 both get 5.
							int priority = depth;

							if(ball.getTier() != player)
							{
								priority = 10 - depth;
							}
	
							// fdot is how far the ball lies along the pebble-to-goal direction,
							// and pdot is its unsigned offset from that line.
							Vector2 pb = new Vector2( pebble.getPosition(), ball.getPosition() );

							double fdot = pb.dot(direction);

							double pdot = Math.abs(pb.dot(direction.perpendicular()));

							double bscore = 0;

							// A ball whose tier matches the goal id scores best just behind the
							// pebble: fdot near -3 makes closeness large, and each unit of
							// sideways offset costs 0.1 times priority. For example, fdot -4, pdot
							// 2 and priority 5 give 3/1 - 1 = 2, within the clamp of -40 to 40.
							if(goal.getPortalId() == ball.getTier())
							{
								if( fdot < 0 )
								{
									double d0 = Math.abs(-3 - fdot);
	
									double closeness = 3;
		
									// When clampNearZero yields 0, closeness stays 3 instead of
									// being divided by d0.
									if( MathUtil.clampNearZero( d0 ) != 0 )
									{
										closeness /= d0;
									}

									bscore = closeness - (0.10 * priority * pdot);
								}
								else
								{
									bscore = (0 - 0.1 * priority * pdot);
								}

								if( bscore < -40 )
								{
									bscore = -40;
								}
								else if( bscore > 40)
								{
									bscore = 40;
								}
							}
							else
							{
								// Other balls score up to 4, only when ahead of the pebble toward
								// the goal, and never below 0.
								if( fdot < 0 )
								{
									bscore = 0;
								}
								else
								{
									bscore = 4 - (0.10 * (10 - priority) * pdot);

									if(bscore < 0)
									{
										bscore = 0;
									}
								}
							}

							if( ball.getTier() == player )
							{
								total += MathUtil.roundToInt(bscore);
							}
							else
							{
								total -= MathUtil.roundToInt(bscore);
							}
						}
					}
				}
			}
			else if( body instanceof Ball )
			{
				Ball ball = (Ball)body;

				// Each ball is worth its levels, with mass times 2, speed times 3 and radius times
				// 1, plus 6; for example, levels 1, 2 and 0 give 2 + 6 + 0 + 6 = 14.
				int bscore = (ball.getMassLevel() * 2) + (ball.getSpeedLevel() * 3) + ball.getRadiusLevel();
				
				bscore += 6;

				if( ball.getTier() == player )
				{
					total += bscore;
				}
				else
				{
					total -= bscore;
				}
			}
		}

		// Each zone scores on whether a pebble lies in it and how many balls whose tier equals the
		// zone id it holds; for example, a pebble with two such balls gives 50 + 60 = 110, and a
		// pebble with none gives 50 - 100 = -50.
		for( int i = 0; i < world.zones.length; i++)
		{
			Zone zone = world.zones[i];

			if( zone != null )
			{
				int zscore = 0;
				boolean hasPebble = false;
				int ballCount = 0;

				for( int j = 0; j < world.bodies.length; j++ )
				{
					Body body = world.bodies[j];

					if( body != null )
					{
						if( zone.contains(body.getPosition() ) )
						{
							if( body instanceof Pebble )
							{
								hasPebble = true;
							}

							else if( body instanceof Ball )
							{
								Ball ball = (Ball)body;

								if( ball.getTier() == zone.getZoneId() )
								{
									ballCount++;
								}
							}
						}
					}
				}

				if(hasPebble)
				{
					zscore += 50;
				}

				if(ballCount == 0)
				{
					if(hasPebble)
					{
						zscore -= 100;
					}
					else
					{
						zscore -= 20;
					}
				}
				else if(ballCount == 1)
				{
					if(hasPebble)
					{
						zscore += 50;
					}
					else
					{
						zscore += 10;
					}
				}
				else if(ballCount == 2)
				{
					if(hasPebble)
					{
						zscore += 60;
					}
					else
					{
						zscore += 12;
					}
				}
				else
				{
					if(hasPebble)
					{
						zscore += 65;
					}
					else
					{
						zscore += 13;
					}
				}

				if( zone.getZoneId() == player )
				{
					total += zscore;
				}
				else
				{
					total -= zscore;
				}
			}
		}

		return total;
	}

	/**
	 * Simulates moving body object to (x, y) on a copy and, when canPlace allows it, pools a
	 * MoveAction the same way tryShot pools shots. Returns true only when the placement sets a new
	 * best score and adds a goal for the player; a tie or a refused spot returns false.
	 */
	private boolean tryPlacement(World parent, int object, double x, double y)
		throws
			SearchAbortedException
	{
		World next = parent.copy();

		game.setWorld(next);

		if(game.canPlace(object, x, y))
		{
			game.moveBody(object, x, y);

			// Steps until the phase leaves 0, checking for cancel before every step.
			while( next.getPhase() == 0 )
			{
				if( aborted )
				{
					throw new SearchAbortedException();
				}

				game.step();
			}

			long result = evaluate( next, this.player, 0 );
			
			if( bestScore == result )
			{
				candidates.add(new MoveAction( object, x, y ));
			}
			else if( bestScore < result )
			{
				candidates.clear();
				candidates.add(new MoveAction( object, x, y ));
				bestScore = result;

				int hitsBefore = parent.getHitCount( player );
				int hitsAfter = next.getHitCount( player );
	
				// Report a placement that scores a goal
				if(hitsAfter > hitsBefore)
				{
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Builds the vector (0, mag), rotates it by deg degrees, and hands it to tryShot.
	 */
	private boolean tryAngledShot(
		World parent, int object, double mag, double deg, double spin)
		throws
			SearchAbortedException
	{
		Vector2 vector = new Vector2(0, mag);
		vector.rotate(MathUtil.degToRad(deg));

		return this.tryShot(parent, object, vector, spin);
	}

	public final Action search(World world, int player)
	{
		// Returns null when it is not this player's turn, when cancelled, and when nothing can be
		// played.
		if(world.currentLayer != player)
		{
			return null;
		}

		// Clears the pool and the best score, so no move from a previous search survives.
		candidates.clear();
		bestScore = Long.MIN_VALUE;
		this.player = player;

		// Starts the 15-second budget that timedOut checks while shots are tried.
		startTime = System.currentTimeMillis();

		try
		{
			for(int i = 0; i < world.bodies.length; i++)
			{
				if(world.bodies[i] instanceof Pebble)
				{
					Body body = world.bodies[i];
		
					// Try to anchor pebble to zone
						
					game.setWorld(world);
	
					// canPlace is checked against the unmodified world at the pebble's current
					// spot; only pebbles that pass are tried along zone edges.
					if( game.canPlace(i, body.getPosition().getX(), body.getPosition().getY()) )
					{
						for( int j = 0; j < world.zones.length; j++)
						{
							Zone zone = world.zones[j];
	
							if( zone != null )
							{
								// Zone edges are sampled every 0.1, both on the edge and inset by
								// the body's radius. The placement candidates stay in the
								// pool and compete with the shots by score.
								for(double x = zone.getMinX(); x <= zone.getMaxX(); x += 0.1)
								{
									tryPlacement(world, i, x,
										zone.getMinY());
	
									tryPlacement(world, i, x,
											zone.getMinY() + body.getRadius());
									
									tryPlacement(world, i, x,
											zone.getMaxY());
	
									tryPlacement(world, i, x,
											zone.getMaxY() - body.getRadius());
								}
		
								for(double y = zone.getMinY(); y < zone.getMaxY(); y += 0.1)
								{
									tryPlacement(world, i, zone.getMinX(),
										y);
	
									tryPlacement(world, i, zone.getMinX() + body.getRadius(),
										y);
	
									tryPlacement(world, i, zone.getMaxX(),
										y);
	
									tryPlacement(world, i, zone.getMaxX() - body.getRadius(),
										y);
								}
							}
						}
					}
				}
			}
			
			// Shots then compete with the placements already in the pool, and selectAction makes
			// the final pick.
			return selectAction( world, player );
		}
		catch(SearchAbortedException sae)
		{
			// A cancel seen during any simulation lands here, and the search yields no move.
			return null;
		}
	}

	/**
	 * Clears the cancel flag; until it is called, a later search throws as soon as a simulation
	 * would step and returns null.
	 */
	public final void reset()
	{
		aborted = false;
	}

	/**
	 * Applies vector and spin to body object on a copy of parent, runs the move to its end, and
	 * scores it including the controller's error. An equal score joins the pool as a PlaceAction,
	 * and a higher one replaces the pool. Returns true only when the shot sets a new best score
	 * and raises the player's hit count, which callers use to stop early.
	 */
	protected final boolean tryShot(
		World parent, int object, Vector2 vector, double spin)
		throws
			SearchAbortedException
	{
		World next = parent.copy();

		game.setTarget(player);
		game.setWorld(next);
		game.applyImpulse(object, vector, spin);

		while( next.getPhase() == 0 )
		{
			if( aborted )
			{
				throw new SearchAbortedException();
			}

			game.step();
		}

		long result = evaluate( next, this.player, game.getError() );

		if( bestScore == result )
		{
			candidates.add(new PlaceAction(object, vector, spin));
		}
		else if( bestScore < result )
		{
			candidates.clear();
			candidates.add(new PlaceAction(object, vector, spin));
			bestScore = result;

			// Report a shot that scores a goal
			if( next.getHitCount( player ) > parent.getHitCount( player ) )
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Only sets the flag; the searching thread notices it at its next simulation step.
	 */
	public final void cancel()
	{
		aborted = true;
	}

	/**
	 * Scores each of player's cell layouts by how close its cells lie to the goals and stores the
	 * best index with setLayerIndex. random.nextInt(1) always returns 0, so target is depth + 1
	 * when player starts the cycle and depth - 1 otherwise. A hit lead adds 2 or 3 and a deficit
	 * subtracts 2 or 3; for example, depth 5 with a start and a lead gives 8 or 9.
	 */
	public final void placeBest(World world, int player)
	{
		int target;
		int depth = searchDepth();

		if(world.getCycleStart() == player)
		{
			target = depth + (random.nextInt(1) + 1);
		}
		else
		{
			target = depth - (random.nextInt(1) + 1);
		}

		if(world.getHitCount(player) > world.getHitCount(3 - player))
		{
			target += (random.nextInt(2) + 2);
		}
		else if(world.getHitCount(player) < world.getHitCount(3 - player))
		{
			target -= (random.nextInt(2) + 2);
		}

		int bestFormation = 0;
		int formationCount = world.getCellCount(player - 1);

		long bestValue = -1;

		for(int i = 0; i < formationCount; i++)
		{
			int j = player - 1;

			long ownGoalValue = 0;
			long otherGoalValue = 0;

			int ownGoalWeight = 10;

			if(target > 10)
			{
				ownGoalWeight = 10;
			}
			else
			{
				ownGoalWeight = target;
			}

			// ownGoalWeight lies in 0..10 and splits the weight between own-goal and other-goal
			// proximity.
			if(ownGoalWeight < 0)
			{
				ownGoalWeight = 0;
			}

			Position[] cells = world.getCells(j, i);

			for(int k = 0; k < cells.length; k++)
			{
				Position cell = cells[k];

				for(int l = 0; l < world.goals.length; l++)
				{
					Portal goal = world.goals[l];
	
					if(goal != null)
					{
						// mult grows as the cell nears the goal; for example, width 100 and
						// distance 30 give 70, which dividing by 0.5 turns into 140, with
						// truncation to long after each addition.
						double mult = world.width - (goal.getCenter().distance(cell));

						final double goalBonus = 0.5;

						if(goal.getPortalId() == player)
						{
							ownGoalValue = (long)(ownGoalValue + mult / goalBonus);
						}
						else
						{
							otherGoalValue = (long)(otherGoalValue + mult / goalBonus);
						}
					}
				}
			}
			// With weight 8, this gives own times 8 plus other times 2.
			long value = (ownGoalValue * (ownGoalWeight)) + (otherGoalValue * (10 - ownGoalWeight));

			// bestValue starts at -1, so if no formation sums above -1, formation 0 is kept.
			if(value > bestValue)
			{
				bestFormation = i;
				bestValue = value;
			}
		}

		// Ties do not replace the earlier formation, so the first highest one wins.
		world.setLayerIndex(player, bestFormation);
	}

	/**
	 * Default depth 5, which gives own and enemy balls equal priority in evaluate and sets the
	 * base target in placeBest.
	 */
	protected int searchDepth()
	{
		return 5;
	}

	/**
	 * Fires each of player's balls at every table angle, jittered by -4 to 4 degrees, at strength
	 * levels 4 down to 1. After each level it returns a random pooled move if time ran out or a
	 * shot scored a goal. Otherwise a spin-varied pass follows, and then a random pick from the
	 * best pool found overall.
	 */
	protected Action selectAction(World world, int player)
		throws
			SearchAbortedException
	{
		boolean hasSearchedBall = false;
		boolean foundAction = false;

		// Try four shot strengths, from strongest to weakest
		for(int l = 4; l > 0; l--)
		{				
			for(int k = 0; k < RandomSearcher.ANGLE_TABLE.length; k++)
			{
				final int angle = RandomSearcher.ANGLE_TABLE[k];

				for(int i = 0; i < world.bodies.length; i++)
				{
					Body body = world.bodies[i];
	
					if( body instanceof Ball )
					{
						Ball ball = (Ball)body;
	
						if(ball.getTier() == player)
						{
							// A single very soft, straight shot is tried once per call, for the
							// first own ball found.
							if(!hasSearchedBall)
							{
								hasSearchedBall = true;

								tryAngledShot( world, i, 0.05,
									0, 0 );
							}

							if( tryAngledShot(
								world, i,
								(Ball.speedFor(ball.getSpeedLevel()) / 4.0 * l) + random.nextDouble() - 0.5,
								(random.nextInt(9) + angle - 4),
								0.00) )
							{
								foundAction = true;
							}
						}
					}
				}
			}

			if( timedOut() || foundAction )
			{
				return (Action)candidates.get( random.nextInt(candidates.getSize()) );
			}
		}

		for(int k = 0; k < RandomSearcher.ANGLE_TABLE.length; k++)
		{
			final int angle = RandomSearcher.ANGLE_TABLE[k];

			for(int i = 0; i < world.bodies.length; i++)
			{	
				Body body = world.bodies[i];

				if( body instanceof Ball )
				{
					Ball ball = (Ball)body;

					if(ball.getTier() == player)
					{
						double mult = Ball.speedFor(ball.getSpeedLevel()) / 4.0;

						// Fallback: four strengths with a random spin; 0.05 * tdir lies between
						// -0.1 and 0.1.
						for(int j = 1; j <= 4; j++)
						{
							double tdir = 0;
							
							// Each case draws tdir from one unit band: (-2, -1], (-1, 0], [0, 1)
							// or [1, 2).
							switch(random.nextInt(4))
							{
								case 0:
									tdir = -1 - random.nextDouble();
								break;

								case 1:
									tdir = 0 - random.nextDouble();
								break;

								case 2:
									tdir = 0 + random.nextDouble();
								break;
									
								case 3:
									tdir = 1 + random.nextDouble();
								break;
							}

							if( tryAngledShot(
								world, i,
								(j * mult) + random.nextDouble() - 0.5,
								(random.nextInt(9) + angle - 4),
								0.05 * tdir) )
							{
								foundAction = true;
							}
						}

						// Checked after each ball rather than after each strength, so the fallback
						// can stop partway through the table.
						if( timedOut() || foundAction )
						{
							return (Action)candidates.get( random.nextInt(candidates.getSize()) );
						}
					}
				}
			}
		}

		// No own ball and no placeable pebble: nothing to play.
		if( candidates.getSize() == 0 )
		{
			return null;
		}

		return (Action)candidates.get( random.nextInt(candidates.getSize()) );
	}

	/**
	 * True once more than 15,000 ms have passed since search started; it is checked only between
	 * batches of shots, so a batch may run past the limit.
	 */
	protected final boolean timedOut()
	{
		return (System.currentTimeMillis() - startTime) > 15000;
	}
}
