package it.ap.physics;

import it.ap.physics.audio.EngineHolder;
import it.ap.physics.shape.Ball;
import it.ap.physics.shape.Body;
import it.ap.physics.shape.Pebble;
import it.ap.physics.shape.Shape;
import it.ap.physics.shape.Zone;

/**
 * Per-tick mutation surface for a {@link World}: stepping bodies, resolving
 * collisions, registering hits and consuming per-layer ammunition.
 *
 * <p>Every public method except {@link #setTarget(int)},
 * {@link #getError()} and {@link #setWorld(World)} holds the world's write
 * lock for the duration of its body.</p>
 *
 * <p>With {@code interactive} set, {@link #step()} derives a sub-step count
 * from body speeds and accumulates the score returned by
 * {@link #getError()}; otherwise it uses a single sub-step and reports
 * collisions to the engine.</p>
 *
 * @see World
 */
public final class WorldController
{
    /** Underlying model. Replaceable via {@link #setWorld(World)}. */
    private World world;

    /**
     * Whether collisions are reported to the engine. Always the inverse of
     * {@link #interactive}.
     */
    private boolean emitEffects;

    /** Enables sub-stepping and scoring in {@link #step()}. */
    private boolean interactive = false;

    /** Layer whose portals the score in {@link #getError()} refers to. */
    private int targetLayer = -1;

    /**
     * Sum, over entries of the pebble into a portal of the target layer, of
     * its squared distance to the portal's center minus its squared speed.
     */
    private double accumulatedForce = 0;

    /**
     * Largest inverse squared distance, capped at 100, of the pebble to a
     * portal of another layer that it came within a distance of 1 of.
     */
    private double peakFactor = 0;

    /**
     * Constructs a controller wrapping {@code world}. {@code emitEffects} is
     * set to the inverse of {@code interactive}.
     *
     * @param world source/target world
     * @param interactive enables sub-stepping and scoring
     */
    public WorldController(World world, boolean interactive)
    {
        this.world = world;
        this.interactive = interactive;
        // Scoring mode and engine callbacks are mutually exclusive.
        emitEffects = !interactive;
    }

    /**
     * @return {@code true} iff the shape contains the body's position.
     */
    private static boolean isInside(Body body, Shape shape)
    {
        return shape.contains(body.getPosition());
    }

    /**
     * Returns a deep snapshot of the underlying {@link World}, taken under
     * the write lock.
     *
     * @return independent {@link World} copy.
     */
    public final World snapshot()
    {
        try
        {
            world.lockWrite();
            // Copied under the lock, so counters, arrays and bodies come from the same moment.
            return world.copy();
        }
        finally
        {
            world.unlockWrite();
        }
    }

    /**
     * Relocates one body if the current layer still has ammunition, making it
     * the active body and switching the world to phase zero.
     *
     * @param index body index inside {@code world.bodies}
     * @param x new x coordinate
     * @param y new y coordinate
     */
    public final void moveBody(int index, double x, double y)
    {
        try
        {
            world.lockWrite();

            Body body;

            // The null check comes first, so an empty slot costs no ammunition. Ammunition is
            // taken from the current layer, not the body's layer.
            if ((body = world.bodies[index]) != null &&
                    world.consume(world.currentLayer))
            {
                world.setActive(index);
                // Goes through the setters, so near-zero coordinates are clamped.
                body.getPosition().setX(x);
                body.getPosition().setY(y);
                // Phase 0 is the only phase in which step does any work.
                world.setPhase(0);
            }
        }
        finally
        {
            world.unlockWrite();
        }
    }

    /**
     * Adds a velocity to a body and sets its spin, making it the active body
     * and switching the world to phase zero.
     *
     * @param index body index
     * @param vector velocity to add
     * @param v spin
     */
    public final void applyImpulse(int index, Vector2 vector, double v)
    {
        try
        {
            world.lockWrite();

            Body body;

            // Adds to the existing velocity and consumes no ammunition.
            if ((body = world.bodies[index]) != null)
            {
                world.setActive(index);
                body.applyImpulse(vector);
                body.setSpin(v);
                world.setPhase(0);
            }
        }
        finally
        {
            world.unlockWrite();
        }
    }

    /**
     * Shifts a layer's slot cursor by {@code delta}. Body positions tied
     * to that layer are rematerialized.
     *
     * @param layer 1-based layer
     * @param delta signed slot offset
     */
    public final void shiftLayer(int layer, int delta)
    {
        try
        {
            world.lockWrite();
            world.shiftLayerIndex(layer, delta);
        }
        finally
        {
            world.unlockWrite();
        }
    }

    /**
     * @param index body index to test
     * @return {@code true} iff the world is in phase 3, the body is a ball,
     * its tier is the world's current layer, and no layer is materialized at
     * that index.
     */
    public final boolean isBodyCaught(int index)
    {
        try
        {
            world.lockWrite();

            // Out of phase 3 the answer is false without reading the body.
            if (world.getPhase() != 3)
                return false;

            Body body = world.bodies[index];
            int tier;

            // A null or non-ball slot yields false. index must still be within the array.
            return body instanceof Ball &&
                    (tier = ((Ball) body).getTier()) ==
                            world.currentLayer &&
                            !world.isLayerValid(tier);
        }
        finally
        {
            world.unlockWrite();
        }
    }

    /**
     * Performs one tick of the simulation while the world is in phase zero.
     *
     * <p>Procedure:
     * <ul>
     *   <li>compute a sub-step count from body speeds (interactive mode);</li>
     *   <li>advance every body via {@link Body#advance(int, boolean)}; if all
     *       bodies were at rest, settle the turn (possibly registering a hit)
     *       and switch to phase {@code 1};</li>
     *   <li>separate overlapping bodies and exchange momentum between
     *       approaching ones;</li>
     *   <li>bounce moving bodies off barriers;</li>
     *   <li>remove bodies that enter a portal -- a pebble registers a hit
     *       on the portal's id.</li>
     * </ul></p>
     *
     * <p>In interactive mode, portals also feed the score terms used by
     * {@link #getError()}.</p>
     */
    public final void step()
    {
        try
        {
            world.lockWrite();

            // Outside phase 0 the tick does nothing.
            if (world.getPhase() != 0)
                return;

            int bodyCount = world.bodies.length;
            int barrierCount = world.barriers.length;
            int goalCount = world.goals.length;
            // Marks which layers still have a ball in play.
            boolean[] layersInPlay = new boolean[world.getLayerCount()];

            for (int i = 0; i < world.getLayerCount(); i++)
                layersInPlay[i] = false;

            int substeps, steps;
            Body a, b;

            // Smallest sub-step count over moving bodies, at most 50
            if (interactive)
            {
                substeps = 50;

                for (int i = 0; i < bodyCount; i++)
                    if ((a = world.bodies[i]) != null &&
                            a.getVelocity().getSquaredLength() != 0)
                    {
                        // For example, radius 3 and speed 1 give 3 / 1.5 / 0.1 = 20. A result
                        // of 0 or less forces a single sub-step.
                        if ((steps = (int) (a.getRadius() / 1.5 /
                                (a.getVelocity().getLength() * 0.1))) <= 0)
                        {
                            substeps = 1;
                            break;
                        }

                        if (steps < substeps)
                            substeps = steps;
                    }
            }
            else
                substeps = 1;

            int lastTier = -1, layersHit = 0;
            boolean atRest = true;

            for (int i = 0; i < bodyCount; i++)
            {
                if ((a = world.bodies[i]) != null)
                {
                    if (a instanceof Ball)
                    {
                        // Ball tiers are 1-based and must lie in 1..layerCount to index
                        // layersInPlay.
                        lastTier = ((Ball) a).getTier() - 1;

                        if (!layersInPlay[lastTier])
                        {
                            layersInPlay[lastTier] = true;
                            layersHit++;
                        }
                    }

                    // Velocity is checked before advance, so rest means at rest at the start of
                    // this tick.
                    if (a.getVelocity().getSquaredLength() != 0)
                        atRest = false;

                    a.advance(substeps, interactive);
                }
            }

            // Everything was at rest: settle the turn
            if (atRest)
            {
                // A turn is settled only if no hit was recorded during it. A single remaining
                // layer counts as a hit only when looping.
                if (world.getLastHit() == 0)
                    if (layersHit == 1)
                    {
                        if (world.isLooping())
                        {
                            if (emitEffects)
                                EngineHolder.getCurrent().playCrowd();
                            world.registerHit(lastTier + 1);
                        }
                    }
                    else if (layersHit == 0)
                        world.registerHit(-1);

                // Returns before collisions, so a settled tick changes no positions beyond
                // advance.
                world.setPhase(1);
                return;
            }

            // Each unordered pair is visited once. Pairs where both bodies are at rest are
            // skipped.
            for (int i = 0; i < bodyCount; i++)
                for (int j = i + 1; j < bodyCount; j++)
                    if (((a = world.bodies[i]) != null) &&
                            ((b = world.bodies[j]) != null))
                        if ((a.getVelocity().getSquaredLength() != 0) ||
                                (b.getVelocity().getSquaredLength() != 0))
                            if (a.getPosition().distanceSquared(b.getPosition()) <
                                    MathUtil.square(a.getRadius() + b.getRadius()))
                            {
                                Vector2 direction =
                                        new Vector2(a.getPosition(), b.getPosition());
                                // correction starts as the penetration depth. vel is the impulse
                                // factor, and 1 / mass serves as the body's share weight.
                                double correction =
                                        a.getRadius() + b.getRadius() - direction.getLength(),
                                        vel = -1.1, ma, mb;
                                Vector2 va = a.getVelocity(), vb = b.getVelocity();
                                ma = 1.0 / a.getMass();
                                mb = 1.0 / b.getMass();
                                direction.normalize();
                                // b moves ma / (ma + mb) of the depth forward and a moves mb / (ma
                                // + mb) back. Equal masses split it in half.
                                b.getPosition().translate(
                                        direction.scaled(ma / (ma + mb) * correction));
                                a.getPosition().translate(
                                        direction.scaled(-correction * (mb / (ma + mb))));

                                // correction is reused as the closing speed along the normal.
                                // Momentum is exchanged only while the bodies approach.
                                if ((correction = va.minus(vb).dot(direction.normalized())) > 0)
                                {
                                    if (emitEffects)
                                        EngineHolder.getCurrent().playBallHit((int) (correction / 0.5));
                                    // The relative normal speed changes by 1.1 times the closing
                                    // speed. With equal weights and closing speed 2, each body
                                    // gets 1.1, and the pair leaves separating at 0.2.
                                    Vector2 force = direction.scaled((correction * vel) / (ma + mb));
                                    va.add(force.scaled(ma));
                                    vb.subtract(force.scaled(mb));
                                }
                            }

            Position contact;

            for (int i = 0; i < bodyCount; i++)
                if ((a = world.bodies[i]) != null)
                    if (a.getVelocity().getSquaredLength() != 0)
                        for (int j = 0; j < barrierCount; j++)
                            if ((contact = world.barriers[j].contactPoint(a)) != null)
                            {
                                if (emitEffects)
                                    EngineHolder.getCurrent().playWallHit();
                                Vector2 direction =
                                        new Vector2(contact, a.getPosition());
                                Vector2 vector =
                                        a.getVelocity();
                                double correction = a.getRadius() - contact.distance(a.getPosition());
                                direction.normalize();
                                // The body is pushed out by twice its penetration depth, along the
                                // line from the contact point.
                                a.getPosition().translate(direction.scaled(correction * 2.0));
                                // Reflects velocity about the normal as v - 2(v.n)n. For example,
                                // (1, -2) against normal (0, 1) becomes (1, 2).
                                vector.add(direction.scaled(-2.0 * vector.dot(direction)));
                            }

            for (int i = 0; i < bodyCount; i++)
                if ((a = world.bodies[i]) != null)
                    for (int j = 0; j < goalCount; j++)
                    {
                        if (isInside(a, world.goals[j]))
                        {
                            if (a instanceof Ball)
                            {
                                if (emitEffects)
                                    EngineHolder.getCurrent().playHole();

                                if (((Ball) a).getTier() != world.currentLayer)
                                    world.bodies[world.getActiveBody()] = null;
                            }
                            else if (a instanceof Pebble)
                            {
                                if (emitEffects)
                                    EngineHolder.getCurrent().playPocket();

                                if (emitEffects)
                                    EngineHolder.getCurrent().playCrowd();
                                // The portal id is the hit layer, so advanceStep continues after
                                // it.
                                world.registerHit(world.goals[j].getPortalId());

                                // Score term: the squared offset from the portal center minus the
                                // squared speed at entry.
                                if (interactive &&
                                        world.goals[j].getPortalId() == targetLayer)
                                    accumulatedForce +=
                                            a.getPosition().distanceSquared(world.goals[j].getCenter()) -
                                                    a.getVelocity().getSquaredLength();
                            }

                            world.bodies[i] = null;
                            // The body is gone, so it is not tested against the remaining portals.
                            break;
                        }
                        else if (interactive)
                            if (world.goals[j].getPortalId() != targetLayer)
                                if (a instanceof Pebble)
                                {
                                    contact = world.goals[j].closestPoint(a.getPosition());
                                    double distanceSquared = a.getPosition().distanceSquared(contact);

                                    // Only pebbles within distance 1 count. The factor is then at
                                    // least 1.
                                    if (distanceSquared <= 1)
                                    {
                                        // A distance of 0 gives infinity, which the cap below
                                        // turns into 100. A squared distance of 0.25 gives 4.
                                        double factor = 1.0 / distanceSquared;

                                        if (factor > peakFactor)
                                        {
                                            peakFactor = factor;

                                            if (peakFactor > 100)
                                                peakFactor = 100;
                                        }
                                    }
                                }
                    }
        }
        finally
        {
            world.unlockWrite();
        }
    }

    /**
     * @param layer 1-based layer
     * @return {@code true} iff a pebble lies in a zone of {@code layer} that
     * also contains a ball of that layer.
     */
    final boolean hasPairedBody(int layer)
    {
        // Takes no lock itself, unlike the public methods.
        Body body, other;
        Zone area;

        // instanceof is false for null, so empty slots are skipped.
        for (int i = 0; i < world.bodies.length; i++)
            if ((body = world.bodies[i]) instanceof Pebble)
                for (int j = 0; j < world.zones.length; j++)
                    if ((area = world.zones[j]).getZoneId() == layer &&
                            isInside(body, area))
                        for (int k = 0; k < world.bodies.length; k++)
                            if ((other = world.bodies[k]) != null &&
                                    other instanceof Ball &&
                                    ((Ball) other).getTier() == layer &&
                                    isInside(other, area))
                                return true;

        return false;
    }

    /**
     * Tests whether {@code world.bodies[index]} (a pebble) could be placed
     * at {@code (x, y)} right now.
     *
     * <p>Validation rules:
     * <ul>
     *   <li>phase must be 3;</li>
     *   <li>{@code world.getRemaining(world.currentLayer)} must be &gt; 0;</li>
     *   <li>the body must be a {@link Pebble};</li>
     *   <li>the body must lie in a {@link Zone} whose id matches
     *       {@link World#currentLayer}, and the point within that zone's
     *       bounds;</li>
     *   <li>the point must not overlap any other body, and a ball of the
     *       current layer must lie in the same zone;</li>
     *   <li>the point must not overlap any barrier.</li>
     * </ul></p>
     *
     * @param index body index of the pebble being placed
     * @param x candidate x coordinate
     * @param y candidate y coordinate
     * @return {@code true} if the placement is legal.
     */
    public final boolean canPlace(int index, double x, double y)
    {
        try
        {
            world.lockWrite();

            if (world.getPhase() != 3)
                return false;

            if (world.getRemaining(world.currentLayer) <= 0)
                return false;

            Body a = world.bodies[index];

            if (!(a instanceof Pebble))
                return false;

            Position point = null;
            Zone zone;
            Body b;
            boolean ownBallInZone = false;
            double radiusSquared;

            for (int i = 0; i < world.zones.length; i++)
                if ((zone = world.zones[i]).getZoneId() == world.currentLayer && isInside(a, zone))
                    if (!(x < zone.getMinX()) && !(x > zone.getMaxX()) &&
                            !(y < zone.getMinY()) && !(y > zone.getMaxY()))
                    {
                        point = new Position(x, y);

                        for (int j = 0; j < world.bodies.length; j++)
                            if ((b = world.bodies[j]) != null)
                            {
                                // The pebble's own slot is excluded. Touching another body, where
                                // the distance equals the radius sum, is rejected.
                                if (j != index &&
                                        b.getPosition().distanceSquared(point) <=
                                                MathUtil.square(b.getRadius() + a.getRadius()))
                                    return false;
                                else
                                if (!ownBallInZone && b instanceof Ball &&
                                        ((Ball) b).getTier() == world.currentLayer &&
                                        isInside(b, zone))
                                    ownBallInZone = true;
                            }

                        // Without a current-layer ball in this zone, the search moves on to the
                        // next matching zone.
                        if (ownBallInZone)
                        {
                            // Barrier clearance uses a strict comparison, so touching a barrier is
                            // allowed, unlike touching a body.
                            radiusSquared = a.getRadius() * a.getRadius();

                            for (int j = 0; j < world.barriers.length; j++)
                                if (world.barriers[j].closestPoint(point).distanceSquared(point) < radiusSquared)
                                    return false;

                            return true;
                        }
                    }

            return false;
        }
        finally
        {
            world.unlockWrite();
        }
    }

    /**
     * Runs {@link World#simulate()} under the write lock.
     */
    public final void tickWorld()
    {
        try
        {
            world.lockWrite();
            world.simulate();
        }
        finally
        {
            world.unlockWrite();
        }
    }

    /**
     * Sets the target layer and zeros the accumulated scoring fields.
     *
     * @param target target layer
     */
    public final void setTarget(int target)
    {
        // Takes no lock, unlike the stepping methods.
        accumulatedForce = peakFactor = 0;
        targetLayer = target;
    }

    /**
     * @return {@link #accumulatedForce} plus {@link #peakFactor}.
     */
    public final double getError()
    {
        return accumulatedForce + peakFactor;
    }

    /**
     * @param world replacement world
     */
    public final void setWorld(World world)
    {
        // Takes no lock. Later calls lock the new world's lock.
        this.world = world;
    }
}
