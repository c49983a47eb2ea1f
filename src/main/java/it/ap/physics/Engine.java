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

/**
 * Runs the simulation loop on its own thread and pushes world state to the renderer.
 */
public final class Engine implements Runnable {
	/**
	 * Volatile because stop() reads it from another thread to cancel a running search.
	 */
	private volatile Searcher pendingTask = null;
	private Renderer renderer = null;
	private volatile boolean stopRequested = false;
	private volatile boolean running = false;
	private World world = null;
	private WorldController simulation;

	public final WorldController getSimulation() {
		return this.simulation;
	}

	public final void setWorld(World w) {
		this.world = w;
	}

	/**
	 * Creates a World if none was set, builds a new controller over it and starts the loop thread.
	 * The renderer must be in place before run() reads it.
	 */
	public final void start2(Renderer r) {
		this.renderer = r;
		if (this.world == null) {
			this.world = new World();
		}

		this.simulation = new WorldController(this.world, false);
		new Thread(this).start();
	}

	public final void update(Document d, boolean dirty) {
		if (dirty) {
			this.world.load(d);
		}

		this.renderer.moveTo(this.world.gravity, this.world.friction);
		int wLenWalls = this.world.walls.length;
		int wLenGoals = this.world.goals.length;
		int wLenAnchors = this.world.anchors.length;
		int wLenBarriers = this.world.barriers.length;
		int i = 0;
		int j = 0;

		// Rectangle walls and circle walls are numbered separately, by i and j.
		int k;
		for(k = 0; k < wLenWalls; ++k) {
			Shape w = this.world.walls[k];
			if (w instanceof Rectangle) {
				Rectangle wr = (Rectangle)w;
				this.renderer.drawRect(i, wr.getMinX(), wr.getMinY(), wr.getMaxX(), wr.getMaxY());
				++i;
			} else if (w instanceof Circle) {
				Circle wc = (Circle)w;
				this.renderer.drawArc(j, wc.getX(), wc.getY(), wc.getRadius());
				++j;
			}
		}

		// Goals, anchors and barriers share one index range. With 2 goals and 3 anchors, the
		// anchors take 2 to 4 and the barriers start at 5.
		for(k = 0; k < wLenGoals; ++k) {
			Portal wtp = this.world.goals[k];
			this.renderer.curveTo(k, wtp.getMinX(), wtp.getMinY(), wtp.getMaxX(), wtp.getMaxY(), wtp.getPortalId());
		}

		for(k = 0; k < wLenAnchors; ++k) {
			Zone wa = this.world.anchors[k];
			this.renderer.drawRoundRect(wLenGoals + k, wa.getMinX(), wa.getMinY(), wa.getMaxX(), wa.getMaxY(), wa.getZoneId());
		}

		for(k = 0; k < wLenBarriers; ++k) {
			Box wre = this.world.barriers[k];
			this.renderer.lineTo(wLenGoals + wLenAnchors + k, wre.getMinX(), wre.getMinY(), wre.getMaxX(), wre.getMaxY());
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
			// Marks which body slots were drawn last frame, so that a slot whose body has gone is
			// cleared only once.
			boolean[] wrAnchors = new boolean[0];
			int oldPageCount = this.renderer.getPageCount();
			int iterations = 0;

			// The page count is read again after each pass. A count of 1 runs a frame, 3 requests
			// a stop and then waits, and any other value only waits a frame.
			while(true) {
				if (this.stopRequested) {
					this.running = false;
					return;
				}

				switch(oldPageCount) {
				case 1: {
					boolean cs;
					boolean[] nextAnchors;
					int currentLayer;
					boolean cla;
					int[] hps;
					boolean spl;
					int[] phc;
					int cp;
					int mgs;
					int nbAnchors;
					boolean disable;
					try {
						cs = false;
						boolean view = false;
						this.world.lockWrite();
						if(this.world.getPhase() == 1) {
							if(!this.renderer.isDirty()) {
								this.world.advanceStep();
								this.world.setPhase(3);
								if(this.world.isStepComplete()) {
									this.world.nextCycle();
									this.world.initialize();
									if(this.world.isFinished()) {
										this.world.setPhase(4);
										this.renderer.flush();
									} else {
										this.renderer.beginPage();
									}

									// Release the lock until the renderer has caught up.
									do {
										this.world.unlockWrite();
										MathUtil.waitFrame();
										this.world.lockWrite();
									} while(this.renderer.isDirty());
								} else if(this.world.getLastHit() != 0) {
									this.world.initialize();
								}
							}

							view = true;
						}

						if(this.world.getPhase() != 4) {
							int bodyCount = this.world.bodies.length;
							// Resizes the marks to the body count and keeps the existing ones. New
							// slots start unmarked.
							if(bodyCount != wrAnchors.length) {
								nextAnchors = new boolean[bodyCount];
								if(bodyCount > wrAnchors.length) {
									System.arraycopy(wrAnchors, 0, nextAnchors, 0, wrAnchors.length);
									for(int k = wrAnchors.length; k < bodyCount; ++k) {
										nextAnchors[k] = false;
									}
								} else {
									System.arraycopy(wrAnchors, 0, nextAnchors, 0, bodyCount);
								}
							} else {
								nextAnchors = wrAnchors;
							}

							if(this.renderer.isVisible(iterations < 3 ? 5 : 30)) {
								try {
									for(int i = 0; i < bodyCount; ++i) {
										Body body = this.world.bodies[i];
										if(body == null) {
											// Only slots drawn before are cleared. In phase 2 this
											// goes through setLayer, otherwise through setStyle.
											if(nextAnchors[i]) {
												if(this.world.getPhase() == 2) {
													this.renderer.setLayer(i);
												} else {
													this.renderer.setStyle(i);
												}
											}

											nextAnchors[i] = false;
										} else {
											Position pos = body.getPosition();
											int tier;
											int widthLevel;
											int heightLevel;
											int size;
											if(body instanceof Ball) {
												tier = ((Ball)body).getTier();
												widthLevel = ((Ball)body).getWidthLevel();
												heightLevel = ((Ball)body).getHeightLevel();
												size = ((Ball)body).getSize();
											} else {
												tier = 0;
												widthLevel = -1;
												heightLevel = -1;
												size = -1;
											}

											this.renderer.drawPolygon(i, pos.getX(), pos.getY(), body.getRestitution(), tier, widthLevel, heightLevel, size);
											nextAnchors[i] = true;
										}
									}
								} finally {
									// Runs even when drawing throws, so the page is always closed.
									this.renderer.endPage();
								}

								// Counts passes where the renderer reported not visible. After
								// three such passes, the argument to isVisible rises from 5 to 30.
								iterations = 0;
							} else {
								++iterations;
							}
						} else {
							nextAnchors = wrAnchors;
						}

						currentLayer = this.world.currentLayer;
						if(this.world.getPhase() == 2) {
							cs = this.world.isLayerValid(currentLayer);
							cla = false;
						} else if(this.world.getPhase() == 3) {
							cla = this.world.isLayerValid(currentLayer);
						} else {
							cla = false;
						}

						// One entry per layer, with layers numbered from 1. A negative remaining
						// count becomes 0. Otherwise the sign is flipped when the layer has no
						// paired body, so 7 becomes -7.
						hps = new int[this.world.getLayerCount()];

						for(int i = 0; i < this.world.getLayerCount(); ++i) {
							hps[i] = this.world.getRemaining(i + 1);
							if(hps[i] < 0) {
								hps[i] = 0;
							} else if(!this.simulation.hasPairedBody(i + 1)) {
								hps[i] = -hps[i];
							}
						}

						spl = this.world.getPhase() == 2;
						// Copied while the lock is held so the renderer gets values that stay
						// consistent after unlocking.
						phc = new int[this.world.getHitCounts().length];

						for(int i = 0; i < phc.length; ++i) {
							phc[i] = this.world.getHitCounts()[i];
						}

						// The cycle and step counters are passed to the renderer 1-based.
						cp = this.world.getCycleCount() + 1;
						mgs = this.world.getStepCounter() + 1;
						nbAnchors = this.world.getStepsPerLayer();
						disable = this.world.getPhase() == 0 || view;
					} finally {
						this.world.unlockWrite();
					}

					// Drawing happens outside the lock and uses only the values gathered above.
					this.renderer.drawPath(currentLayer, cla, spl, phc, cp, mgs, nbAnchors, hps);
					if(disable) {
						this.renderer.setEnabled(false);
					}

					if(cla) {
						int layer;
						World snapshot;
						try {
							this.world.lockWrite();
							layer = this.world.currentLayer;
							// Set under the lock so that stop() can cancel the search while it
							// runs.
							this.pendingTask = this.world.acquireLayer(layer);
							// The search works on a copy, so the world lock is not held while it
							// runs.
							snapshot = this.world.copy();
						} finally {
							this.world.unlockWrite();
						}

						if(this.pendingTask != null) {
							// The search runs at top priority; the old priority is restored afterwards.
							Thread ent = Thread.currentThread();
							int entPrio = ent.getPriority();
							ent.setPriority(10);
							Action action = this.pendingTask.search(snapshot, layer);
							this.pendingTask = null;
							ent.setPriority(entPrio);
							if(action != null) {
								action.apply(this.simulation);
							}
						}
					} else if(cs) {
						// Runs the layer's searcher directly on the live world under the lock,
						// then simulates.
						try {
							this.world.lockWrite();
							Searcher oldTask = this.world.acquireLayer(this.world.currentLayer);
							oldTask.placeBest(this.world, this.world.currentLayer);
							this.world.simulate();
						} finally {
							this.world.unlockWrite();
						}
					}

					// Paces the loop. The controller steps once per frame, after the lock has been
					// released.
					MathUtil.waitFrame();
					this.simulation.step();
					// This frame's marks become the reference for the next frame.
					wrAnchors = nextAnchors;
					break;
				}
				case 3:
					// Sets the stop flag, so the next pass returns.
					this.stop();
					// falls through
				default:
					MathUtil.waitFrame();
					break;
				}

				oldPageCount = this.renderer.getPageCount();
			}
		} catch (Throwable t) {
			// Any Throwable, including an Error, ends the loop and is passed to the renderer.
			this.renderer.reportError(t);
		}
	}
}
