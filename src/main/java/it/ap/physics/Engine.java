/*
 * Runs the simulation loop on its own thread and feeds world state to a renderer. start creates a
 * World if setWorld supplied none, wraps it in a WorldController and launches run on a new thread.
 * update relies on the renderer given to start to draw the static table features, and can reload
 * the world from a Document first. Each pass of run reads the renderer's run state. In state 1 it
 * advances phases under the world's write lock, draws bodies and table state, lets a Searcher
 * choose or place moves, and steps the simulation. stop sets a volatile flag that the loop checks,
 * and cancels any search in progress.
 */
package it.ap.physics;

import it.ap.physics.search.Action;
import it.ap.physics.search.Searcher;
import it.ap.physics.api.Document;
import it.ap.physics.api.Renderer;
import it.ap.physics.shape.Ball;
import it.ap.physics.shape.Body;
import it.ap.physics.shape.Box;
import it.ap.physics.shape.Circle;
import it.ap.physics.shape.Portal;
import it.ap.physics.shape.Rectangle;
import it.ap.physics.shape.Shape;
import it.ap.physics.shape.Zone;

public final class Engine implements Runnable {
	/**
	 * The searcher running the current AI search, or null. It is volatile so that stop sees it and
	 * can cancel the search.
	 */
	private volatile Searcher pendingTask = null;
	private Renderer renderer = null;
	/**
	 * Set by stop and checked at the top of every loop pass. Once it is true, run clears running
	 * and returns.
	 */
	private volatile boolean stopRequested = false;
	private volatile boolean running = false;
	private World world = null;
	/**
	 * Built over the same world in start. Its step is called once per frame in run state 1.
	 */
	private WorldController simulation;

	public final WorldController getSimulation() {
		return this.simulation;
	}

	public final void setWorld(World w) {
		this.world = w;
	}

	public final void start(Renderer renderer) {
		this.renderer = renderer;
		if (this.world == null) {
			this.world = new World();
		}

		this.simulation = new WorldController(this.world, false);
		new Thread(this).start();
	}

	public final void update(Document table, boolean reload) {
		// When reload is false, the world's current contents are drawn as they are.
		if (reload) {
			this.world.load(table);
		}

		this.renderer.setTableSize(this.world.width, this.world.height);
		int markCount = this.world.marks.length;
		int goalCount = this.world.goals.length;
		int zoneCount = this.world.zones.length;
		int barrierCount = this.world.barriers.length;
		int i = 0;
		int j = 0;

		// Rectangle marks and circle marks are numbered separately, by i and j.
		int k;
		for(k = 0; k < markCount; ++k) {
			Shape mark = this.world.marks[k];
			if (mark instanceof Rectangle) {
				Rectangle rect = (Rectangle)mark;
				this.renderer.drawRectMark(i, rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY());
				++i;
			} else if (mark instanceof Circle) {
				Circle circle = (Circle)mark;
				this.renderer.drawCircleMark(j, circle.getX(), circle.getY(), circle.getRadius());
				++j;
			}
		}

		// Goals, zones and barriers share one index range. With 2 goals and 3 zones, the
		// zones take 2 to 4 and the barriers start at 5.
		for(k = 0; k < goalCount; ++k) {
			Portal goal = this.world.goals[k];
			this.renderer.drawGoal(k, goal.getMinX(), goal.getMinY(), goal.getMaxX(), goal.getMaxY(), goal.getPortalId());
		}

		for(k = 0; k < zoneCount; ++k) {
			Zone zone = this.world.zones[k];
			this.renderer.drawZone(goalCount + k, zone.getMinX(), zone.getMinY(), zone.getMaxX(), zone.getMaxY(), zone.getZoneId());
		}

		for(k = 0; k < barrierCount; ++k) {
			Box barrier = this.world.barriers[k];
			this.renderer.drawBarrier(goalCount + zoneCount + k, barrier.getMinX(), barrier.getMinY(), barrier.getMaxX(), barrier.getMaxY());
		}

	}

	public final boolean isRunning() {
		return this.running;
	}

	public final void stop() {
		this.stopRequested = true;
		if (this.pendingTask != null) {
			this.pendingTask.cancel();
		}

	}

	@Override
	public final void run() {
		try {
			Thread.currentThread().setName("Engine");
			MathUtil.initTimer();
			this.running = true;
			// Flags for which body slots the renderer currently shows, indexed like world.bodies.
			// It starts empty, so the first pass grows it.
			boolean[] drawn = new boolean[0];
			int runState = this.renderer.getRunState();
			int skippedFrames = 0;

			// The run state is read again after each pass. A state of 1 runs a frame, 3 requests
			// a stop and then waits, and any other value only waits a frame.
			while(true) {
				if (this.stopRequested) {
					this.running = false;
					return;
				}

				switch(runState) {
				case 1: {
					boolean aiFormation;
					boolean[] nextDrawn;
					int currentLayer;
					boolean aiTurn;
					int[] remaining;
					boolean formationPhase;
					int[] hitCounts;
					int cycle;
					int step;
					int stepsPerLayer;
					boolean disableInput;
					try {
						aiFormation = false;
						boolean settled = false;
						// All reads and changes of world state in this block happen under the
						// lock, which the finally below releases.
						this.world.lockWrite();
						// In phase 1, once the renderer is no longer dirty, the step advances and
						// the phase becomes 3. A complete step starts the next cycle, which either
						// ends the game in phase 4 or starts a new cycle. Either way settled is
						// set, which turns input off further down.
						if(this.world.getPhase() == 1) {
							if(!this.renderer.isDirty()) {
								this.world.advanceStep();
								this.world.setPhase(3);
								if(this.world.isStepComplete()) {
									this.world.nextCycle();
									this.world.initialize();
									if(this.world.isFinished()) {
										this.world.setPhase(4);
										this.renderer.endGame();
									} else {
										this.renderer.startCycle();
									}

									// Release the lock until the renderer has caught up.
									do {
										// The loop ends with the lock held again, so the unlock in
										// the finally stays matched.
										this.world.unlockWrite();
										MathUtil.waitFrame();
										this.world.lockWrite();
									} while(this.renderer.isDirty());
								} else if(this.world.getLastHit() != 0) {
									this.world.initialize();
								}
							}

							settled = true;
						}

						if(this.world.getPhase() != 4) {
							int bodyCount = this.world.bodies.length;
							// The flags are resized to the body count, keeping the old ones.
							// Example: with 3 old flags and 5 bodies, slots 3 and 4 start false;
							// with 2 bodies, only the first 2 flags are kept.
							if(bodyCount != drawn.length) {
								nextDrawn = new boolean[bodyCount];
								if(bodyCount > drawn.length) {
									System.arraycopy(drawn, 0, nextDrawn, 0, drawn.length);
									for(int k = drawn.length; k < bodyCount; ++k) {
										nextDrawn[k] = false;
									}
								} else {
									System.arraycopy(drawn, 0, nextDrawn, 0, bodyCount);
								}
							} else {
								nextDrawn = drawn;
							}

							// When the renderer has no room, nothing is drawn on this pass, and
							// nextDrawn keeps the resized flags unchanged.
							if(this.renderer.hasRoomFor(skippedFrames < 3 ? 5 : 30)) {
								try {
									for(int i = 0; i < bodyCount; ++i) {
										Body body = this.world.bodies[i];
										if(body == null) {
											// Only slots drawn before are cleared. In phase 2 this
											// goes through clearBody, otherwise through removeBody.
											if(nextDrawn[i]) {
												if(this.world.getPhase() == 2) {
													this.renderer.clearBody(i);
												} else {
													this.renderer.removeBody(i);
												}
											}

											nextDrawn[i] = false;
										} else {
											Position pos = body.getPosition();
											int tier;
											int radiusLevel;
											int massLevel;
											int speedLevel;
											if(body instanceof Ball) {
												tier = ((Ball)body).getTier();
												radiusLevel = ((Ball)body).getRadiusLevel();
												massLevel = ((Ball)body).getMassLevel();
												speedLevel = ((Ball)body).getSpeedLevel();
											} else {
												// Bodies that are not balls are drawn with tier 0
												// and -1 for all three levels.
												tier = 0;
												radiusLevel = -1;
												massLevel = -1;
												speedLevel = -1;
											}

											this.renderer.drawBody(i, pos.getX(), pos.getY(), body.getRadius(), tier, radiusLevel, massLevel, speedLevel);
											nextDrawn[i] = true;
										}
									}
								} finally {
									// Runs even if a draw throws, so each batch of body draws is
									// closed.
									this.renderer.endBodies();
								}

								// Counts passes where the renderer had no room. After
								// three such passes, the argument to hasRoomFor rises from 5 to 30.
								skippedFrames = 0;
							} else {
								++skippedFrames;
							}
						} else {
							nextDrawn = drawn;
						}

						// Phase 2 asks for an AI formation and phase 3 for an AI turn, each only
						// when the current layer is valid.
						currentLayer = this.world.currentLayer;
						if(this.world.getPhase() == 2) {
							aiFormation = this.world.isLayerValid(currentLayer);
							aiTurn = false;
						} else if(this.world.getPhase() == 3) {
							aiTurn = this.world.isLayerValid(currentLayer);
						} else {
							aiTurn = false;
						}

						// Layers are numbered from 1, so index i holds layer i+1. Negative counts
						// become 0. A positive count for a layer without a paired body is negated,
						// so 4 becomes -4.
						remaining = new int[this.world.getLayerCount()];

						for(int i = 0; i < this.world.getLayerCount(); ++i) {
							remaining[i] = this.world.getRemaining(i + 1);
							if(remaining[i] < 0) {
								remaining[i] = 0;
							} else if(!this.simulation.hasPairedBody(i + 1)) {
								remaining[i] = -remaining[i];
							}
						}

						formationPhase = this.world.getPhase() == 2;
						// Hit counts are copied under the lock so the renderer gets a consistent
						// set after the unlock.
						hitCounts = new int[this.world.getHitCounts().length];

						for(int i = 0; i < hitCounts.length; ++i) {
							hitCounts[i] = this.world.getHitCounts()[i];
						}

						// The cycle and step numbers go to the renderer counting from 1.
						cycle = this.world.getCycleCount() + 1;
						step = this.world.getStepCounter() + 1;
						stepsPerLayer = this.world.getStepsPerLayer();
						// Input is turned off in phase 0, or after a pass that handled phase 1.
						disableInput = this.world.getPhase() == 0 || settled;
					} finally {
						this.world.unlockWrite();
					}

					this.renderer.drawTableState(currentLayer, aiTurn, formationPhase, hitCounts, cycle, step, stepsPerLayer, remaining);
					if(disableInput) {
						this.renderer.setInputEnabled(false);
					}

					if(aiTurn) {
						int layer;
						World snapshot;
						try {
							this.world.lockWrite();
							layer = this.world.currentLayer;
							// The searcher and the world copy are taken under the lock. The search
							// then runs on the copy without holding the lock.
							this.pendingTask = this.world.acquireLayer(layer);
							snapshot = this.world.copy();
						} finally {
							this.world.unlockWrite();
						}

						// If acquireLayer returned null, this turn makes no move.
						if(this.pendingTask != null) {
							// The search runs at top priority; the old priority is restored afterwards.
							Thread thread = Thread.currentThread();
							int oldPriority = thread.getPriority();
							thread.setPriority(Thread.MAX_PRIORITY);
							Action action = this.pendingTask.search(snapshot, layer);
							// Cleared once the search returns, so a later stop does not cancel a
							// finished search.
							this.pendingTask = null;
							thread.setPriority(oldPriority);
							if(action != null) {
								action.apply(this.simulation);
							}
						}
					} else if(aiFormation) {
						// Formation placement works on the live world under the lock, followed by
						// one simulate call.
						try {
							this.world.lockWrite();
							Searcher searcher = this.world.acquireLayer(this.world.currentLayer);
							searcher.placeBest(this.world, this.world.currentLayer);
							this.world.simulate();
						} finally {
							this.world.unlockWrite();
						}
					}

					MathUtil.waitFrame();
					this.simulation.step();
					// The new flags take effect only after the frame wait and the simulation step.
					drawn = nextDrawn;
					break;
				}
				case 3:
					// The flag that stop sets ends the loop at the top of the next pass.
					this.stop();
					// falls through
				default:
					MathUtil.waitFrame();
					break;
				}

				runState = this.renderer.getRunState();
			}
		} catch (Throwable t) {
			// Any throwable, errors included, ends the loop and goes to reportError.
			this.renderer.reportError(t);
		}
	}
}
