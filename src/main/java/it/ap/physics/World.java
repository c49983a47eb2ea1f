package it.ap.physics;

import it.ap.physics.api.Document;
import it.ap.physics.search.Searcher;
import it.ap.physics.shape.Ball;
import it.ap.physics.shape.Body;
import it.ap.physics.shape.Box;
import it.ap.physics.shape.Pebble;
import it.ap.physics.shape.Portal;
import it.ap.physics.shape.Shape;
import it.ap.physics.shape.Zone;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Physics model of a level: the bodies in play, the per-layer configuration
 * loaded from a {@link Document}, and the counters that track the current
 * layer, steps and cycles.
 *
 * <p>Callers coordinate access through {@link #lockWrite()} and
 * {@link #unlockWrite()}. {@link #copy()} returns an independent snapshot
 * that shares only the {@link Document}.</p>
 */
public final class World
{
    // === Pre-loaded scene catalogs ===============================================

    /** Marks drawn on the table; bodies pass over them. */
    public Shape[] marks;

    /** Zones; {@code getZoneId()} is the layer a zone belongs to. */
    public Zone[] zones;

    /** Portals; a pebble entering one registers a hit on the portal's id. */
    public Portal[] goals;

    /** Barriers that bodies are pushed out of and bounce off. */
    public Box[] barriers;

    /** Flat body array. Index {@code 0} is the pebble; balls follow. */
    public Body[] bodies;

    // === Pre-loaded layer configuration ==========================================

    private Searcher[] layers;
    /**
     * Indexed as [layer][cursor][slot]. The cursor from layerIndices picks one arrangement of that
     * layer's slot positions.
     */
    private Position[][][] cells;
    /**
     * Indexed as [layer][slot], with three ints per slot that become the last three Ball
     * constructor arguments. Each layer's length fixes how many slots it takes in bodies.
     */
    private int[][][] bodyParams;

    // === Mutable simulation state =================================================

    public int currentLayer;
    /**
     * -1 after initialize means no body has been moved or pushed yet.
     */
    private int activeBody;
    private int[] hitCounts;
    private int[] ammo;
    /**
     * Zero-based cursor per layer into cells[layer], kept within that array by shiftLayerIndex.
     */
    private int[] layerIndices;
    /**
     * 1-based layer. When simulate brings the cursor back to it, overlaps are resolved and the
     * phase becomes 3.
     */
    private int cycleStart;
    /**
     * 0 means no hit since initialize. -1 is set when no balls remain, and other values are layers
     * or portal ids.
     */
    private int lastHit = 0;
    /**
     * Never handed to a body directly. Each new pebble gets a copy, so moving the pebble leaves
     * the spawn point unchanged.
     */
    private Position origin;

    // === Counters and level configuration ========================================

    private int stepCounter;
    private int cycleCount;
    private int layerCount, stepsPerLayer, cyclesToFinish;
    private boolean looping, dualPhase;
    /**
     * Stays null until load. Most methods dereference it or arrays built from it.
     */
    private Document level = null;

    // === Status flag =============================================================

    private volatile int phase;

    // === Synchronization and physics parameters ==================================

    private final transient ReentrantReadWriteLock lock =
            new ReentrantReadWriteLock(true);
    /**
     * Set from the document's table size in load, and not persisted by writeState.
     */
    public double width, height;

    /**
     * Places the bodies of one layer at the cells selected by that layer's
     * index, creating balls in empty slots. Slot {@code 0} holds the pebble,
     * so a layer's slots start after those of all layers before it.
     *
     * @param layer zero-indexed layer to materialize
     */
    private void updateLayer(int layer)
    {
        // Number of slots this layer owns in bodies.
        int w = bodyParams[layer].length;
        // Slot 0 is the pebble. With layers of 2 and 3 slots, layer 0 starts at index 1 and layer
        // 1 at index 3.
        int start = 1;

        for (int i = 0; i < layer; i++)
            start += bodyParams[i].length;

        for (int i = 0; i < w; i++)
        {
            // Copied so later moves of the body do not change the stored cell arrangement.
            Position position =
                    cells[layer][layerIndices[layer]][i];

            // An existing body is reused and only its position replaced, so its identity survives
            // cursor changes.
            if (bodies[start + i] == null)
                bodies[start + i] =
                        new Ball(position.copy(), layer + 1,
                                bodyParams[layer][i][0],
                                bodyParams[layer][i][1],
                                bodyParams[layer][i][2]);
            else
                bodies[start + i].setPosition(position.copy());
        }
    }

    /**
     * Resets the bodies for a fresh trial.
     *
     * <p>If {@link #isStepComplete()} returns {@code true}, a new cycle is
     * started first via {@link #nextCycle()}.</p>
     *
     * <p>With {@link #dualPhase} set, only the current layer's balls are
     * placed and the other slots are left empty; otherwise the balls of all
     * layers are placed.</p>
     */
    public final void initialize()
    {
        // Checked before the reset, so a finished round of steps rolls into a new cycle before
        // bodies are rebuilt.
        if (isStepComplete())
            nextCycle();

        lastHit = 0;
        activeBody = -1;

        phase = dualPhase ? 2 : 3;

        // simulate will resolve overlaps once the cursor comes back around to this layer.
        if (dualPhase)
            cycleStart = currentLayer;

        // One pebble slot plus every layer's slots. For layers of 2 and 3 slots this gives 6.
        int b = 1;

        for (int i = 0; i < layerCount; i++)
            b += bodyParams[i].length;

        // A new array each time, so references to the previous bodies array no longer reflect the
        // world.
        bodies = new Body[b];

        bodies[0] = new Pebble(origin.copy());

        if (dualPhase)
        {
            for (int i = 1; i < bodies.length; i++)
                bodies[i] = null;

            // currentLayer is 1-based while updateLayer takes a zero-based index.
            updateLayer(currentLayer - 1);
        }
        else
        {
            for (int i = 0; i < layerCount; i++)
                updateLayer(i);
        }
    }

    /**
     * Loads a level {@code Document}: captures the layer configuration, the
     * spawn origin, the table size, creates the initial bodies via
     * {@link #initialize()} and then reads the catalogs.
     *
     * @param document source document; must not be {@code null}
     */
    public final void load(Document document)
    {
        level = document;

        // Every per-layer array below is sized by this count.
        layerCount = level.getLayerCount();
        looping = level.isLooping();
        dualPhase = level.isDualPhase();

        layers = new Searcher[layerCount];
        layerIndices = new int[layerCount];
        ammo = new int[layerCount];
        hitCounts = new int[layerCount];
        cells = new Position[layerCount][][];
        bodyParams = new int[layerCount][][];
        origin = level.getOrigin();

        for (int i = 0; i < layerCount; i++)
        {
            layers[i] = level.getSearcher(i);
            layerIndices[i] = 0;
            hitCounts[i] = 0;
            // Every layer starts with the same ammunition count.
            ammo[i] = level.getAmmo();
            cells[i] = level.getCells(i);
            bodyParams[i] = level.getBodyParams(i);
        }

        stepsPerLayer = level.getStepsPerLayer();
        cyclesToFinish = level.getCyclesToFinish();
        // Layers are 1-based from here on; 0 is never a valid current layer.
        currentLayer = 1;
        stepCounter = cycleCount = 0;
        width = level.getTableWidth();
        height = level.getTableHeight();
        // Must run after the loop, because it reads layerCount, bodyParams, cells, layerIndices
        // and origin. The catalogs are not needed yet.
        initialize();

        zones = level.getZones();
        goals = level.getGoals();
        barriers = level.getBarriers();
        marks = level.getMarks();
    }

    /**
     * Restores the world from a binary save blob produced by
     * {@link #writeState(ObjectOutputStream)}. Re-bootstraps from the source
     * {@link Document} via {@link #load(Document)} so the catalogs and layer
     * arrays reach a known baseline, then replays the persisted dynamics on
     * top.
     *
     * @param stream blob produced by {@link #writeState(ObjectOutputStream)}
     * @param level  the same document used to author the original save
     * @throws IOException if the underlying stream fails. The world is left
     *                     in a partially-loaded state in this case.
     */
    public final void readState(ObjectInputStream stream, Document level)
            throws IOException
    {
        this.level = level;
        // load rebuilds catalogs, per-layer arrays and default bodies. Everything below then
        // overwrites the dynamic parts.
        load(this.level);

        // Fields are read in exactly the order writeState writes them. Reordering either side
        // breaks every existing save.
        currentLayer = stream.readInt();
        cycleCount = stream.readInt();
        stepCounter = stream.readInt();
        activeBody = stream.readInt();
        lastHit = stream.readInt();
        phase = stream.readInt();
        cycleStart = stream.readInt();
        // The length comes from the stream, replacing the size load derived from the document.
        hitCounts = new int[stream.readInt()];

        for (int i = 0; i < hitCounts.length; i++)
            hitCounts[i] = stream.readInt();

        ammo = new int[stream.readInt()];

        for (int i = 0; i < ammo.length; i++)
            ammo[i] = stream.readInt();

        layerIndices = new int[stream.readInt()];

        for (int i = 0; i < layerIndices.length; i++)
            layerIndices[i] = stream.readInt();

        bodies = new Body[stream.readInt()];
        double x, y;
        int t, s, h, r;

        for (int i = 0; i < bodies.length; i++)
            if ((t = stream.readInt()) == 0)
            {
                x = stream.readDouble();
                y = stream.readDouble();
                (bodies[i] = new Pebble(new Position(x, y)))
                        .setVelocity(new Vector2(stream.readDouble(),
                                stream.readDouble()));
                bodies[i].setSpin(stream.readDouble());
            }
            else if (t == 1)
            {
                x = stream.readDouble();
                y = stream.readDouble();
                // Read in the written order: tier, radius level, mass level, speed level. t is
                // reused to hold the speed level.
                s = stream.readInt();
                h = stream.readInt();
                r = stream.readInt();
                t = stream.readInt();
                (bodies[i] = new Ball(
                        new Position(x, y), s, h, r, t))
                        .setVelocity(new Vector2(stream.readDouble(),
                                stream.readDouble()));
                bodies[i].setSpin(stream.readDouble());
            }
            else
                bodies[i] = null;
    }

    /**
     * Persists the current dynamic state to {@code writer}. Layout is the
     * matching reader's inverse and has no versioning field. Catalog data
     * from the source document is not persisted -- the caller is expected to
     * pass the same document at restore time.
     *
     * @param writer destination
     * @throws IOException propagated from the underlying stream.
     */
    public final void writeState(ObjectOutputStream writer) throws IOException
    {
        // Order must mirror readState field for field.
        writer.writeInt(currentLayer);
        writer.writeInt(cycleCount);
        writer.writeInt(stepCounter);
        writer.writeInt(activeBody);
        writer.writeInt(lastHit);
        writer.writeInt(phase);
        writer.writeInt(cycleStart);
        writer.writeInt(hitCounts.length);

        for (int i = 0; i < hitCounts.length; i++)
            writer.writeInt(hitCounts[i]);

        writer.writeInt(ammo.length);

        for (int i = 0; i < ammo.length; i++)
            writer.writeInt(ammo[i]);

        writer.writeInt(layerIndices.length);

        for (int i = 0; i < layerIndices.length; i++)
            writer.writeInt(layerIndices[i]);

        writer.writeInt(bodies.length);

        for (int i = 0; i < bodies.length; i++)
            if (bodies[i] instanceof Pebble)
            {
                writer.writeInt(0);
                writer.writeDouble(bodies[i].getPosition().getX());
                writer.writeDouble(bodies[i].getPosition().getY());
                writer.writeDouble(bodies[i].getVelocity().getX());
                writer.writeDouble(bodies[i].getVelocity().getY());
                writer.writeDouble(bodies[i].getSpin());
            }
            else if (bodies[i] instanceof Ball)
            {
                writer.writeInt(1);
                writer.writeDouble(bodies[i].getPosition().getX());
                writer.writeDouble(bodies[i].getPosition().getY());
                writer.writeInt(((Ball) bodies[i]).getTier());
                writer.writeInt(((Ball) bodies[i]).getRadiusLevel());
                writer.writeInt(((Ball) bodies[i]).getMassLevel());
                writer.writeInt(((Ball) bodies[i]).getSpeedLevel());
                writer.writeDouble(bodies[i].getVelocity().getX());
                writer.writeDouble(bodies[i].getVelocity().getY());
                writer.writeDouble(bodies[i].getSpin());
            }
            else
                writer.writeInt(2);
    }

    /**
     * @param layer 1-based layer slot
     * @return {@code true} iff a layer is materialized at this slot
     */
    public final boolean isLayerValid(int layer)
    {
        // Range is checked first, so the array access never goes out of bounds.
        return layer > 0 && layer <= layers.length &&
                layers[layer - 1] != null;
    }

    /**
     * Both indices are zero-based. The first selects the layer and the second a cursor position.
     */
    public final Position[] getCells(int layer, int cursor)
    {
        return cells[layer][cursor];
    }

    /**
     * Takes a 1-based layer and returns null when it is out of range. The same instance is reset
     * on every call, so earlier holders see the reset too.
     */
    public final Searcher acquireLayer(int layer)
    {
        if (layer > 0 && layer <= layers.length)
        {
            layers[layer - 1].reset();
            return layers[layer - 1];
        }

        return null;
    }

    /**
     * The lock is fair, so waiting threads acquire it roughly in arrival order. Each call must be
     * paired with unlockWrite.
     */
    public final void lockWrite()
    {
        lock.writeLock().lock();
    }

    /**
     * Snaps a layer's slot cursor to an explicit position and rematerializes
     * its bodies.
     *
     * @param layer 1-based layer
     * @param index zero-indexed position target
     */
    public final void setLayerIndex(int layer, int index)
    {
        // Not range-checked. index must lie within cells[layer - 1] or updateLayer fails.
        layerIndices[layer - 1] = index;
        updateLayer(layer - 1);
    }

    /**
     * Unlike most methods here, layer is zero-based.
     */
    public final int getCellCount(int layer)
    {
        return cells[layer].length;
    }

    public final void unlockWrite()
    {
        lock.writeLock().unlock();
    }

    /**
     * Shifts a layer's slot cursor by {@code shift}, wrapping at the bounds of
     * the cell array, then rematerializes its bodies.
     *
     * <p>Below zero the cursor wraps to {@code cells.length - 1}; past the end
     * it wraps to {@code 0}.</p>
     *
     * @param layer 1-based layer
     * @param shift signed slot delta
     */
    public final void shiftLayerIndex(int layer, int shift)
    {
        // Wraps only once, not modulo the length. With 4 cells at index 3, a shift of +2 gives 0
        // rather than 1. At index 0, a shift of -2 gives 3.
        layerIndices[layer - 1] += shift;

        if (layerIndices[layer - 1] < 0)
            layerIndices[layer - 1] = cells[layer - 1].length - 1;

        if (layerIndices[layer - 1] >= cells[layer - 1].length)
            layerIndices[layer - 1] = 0;

        updateLayer(layer - 1);
    }

    public final void setPhase(int phase)
    {
        this.phase = phase;
    }

    public final boolean isLooping()
    {
        return looping;
    }

    /**
     * Increments the step counter and advances the layer cursor. After a
     * hit, the cursor moves to layer {@code lastHit + 1}, wrapped by
     * {@link #layerCount}; otherwise it advances by one and wraps to
     * {@code 1} once it overflows {@link #layerCount}.
     */
    public final void advanceStep()
    {
        // With layerCount 3, lastHit 3 moves the cursor back to 1; with a single layer, a hit on
        // portal 2 keeps it at 1. A lastHit of -1 takes the else branch.
        stepCounter++;

        if (lastHit > 0)
        {
            currentLayer = lastHit % layerCount + 1;
        }
        else
        {
            currentLayer++;

            if (currentLayer > layerCount)
                currentLayer = 1;
        }
    }

    public final void setActive(int active)
    {
        activeBody = active;
    }

    /**
     * @param layer 1-based layer
     * @return number of hits registered on this layer
     */
    public final int getHitCount(int layer)
    {
        // layer must be in 1..layerCount.
        return hitCounts[layer - 1];
    }

    /**
     * Advances the layer cursor by one, wrapping to {@code 1}, and places
     * that layer's bodies.
     *
     * <p>When the cursor reaches {@link #cycleStart}, overlaps are resolved in
     * up to 50 passes: each overlapping pair is pushed apart along its line of
     * centers, split by weights from the level document for the first 25
     * passes and evenly afterwards, and each body is pushed out of any
     * barrier it overlaps. The phase is then set to {@code 3}.</p>
     */
    public final void simulate()
    {
        // The new layer is placed before the overlap check, so its bodies take part in the
        // resolution.
        currentLayer++;

        if (currentLayer > layerCount)
            currentLayer = 1;

        updateLayer(currentLayer - 1);

        // Only here does the phase leave its previous value. On every other call it stays as it
        // was.
        if (currentLayer == cycleStart)
        {
            boolean done = false;
            int pass = 0;

            // At most 50 passes, so bodies may still overlap when the loop gives up.
            while (!done && pass < 50)
            {
                pass++;
                done = true;

                for (Body a : bodies)
                {
                    for (Body b : bodies)
                        if (a != b)
                        {
                            double distanceSquared =
                                    a.getPosition().distanceSquared(b.getPosition());

                            // Written as a negated comparison, so a NaN distance also counts as an
                            // overlap.
                            if (!(distanceSquared >
                                    MathUtil.square(a.getRadius() + b.getRadius())))
                            {
                                // Non-ball bodies get tier -1.
                                int tierA = a instanceof Ball ? ((Ball) a).getTier() : -1;
                                int tierB = b instanceof Ball ? ((Ball) b).getTier() : -1;
                                // The 0.05 margin pushes the pair past contact, so they do not
                                // register as touching on the next pass.
                                double overlap = a.getRadius() + b.getRadius() -
                                        Math.sqrt(distanceSquared) + 0.05;
                                // Coincident centers have no line between them, so the direction
                                // comes from the document instead.
                                Vector2 direction = distanceSquared == 0 ?
                                        level.getPushDirection(tierB) :
                                        new Vector2(a.getPosition(), b.getPosition()).normalized();
                                int wa, wb;

                                if (pass < 25)
                                {
                                    // Tiers are decremented before the lookup, so a ball of tier t
                                    // queries t - 1 and a pebble queries -2.
                                    tierA--;
                                    wa = level.getWeight(a.getPosition(), tierA);
                                    tierB--;
                                    wb = level.getWeight(b.getPosition(), tierB);

                                    // Avoids a zero denominator below when both weights are zero.
                                    if (wa == 0 && wb == 0)
                                        wa = wb = 1;
                                }
                                else
                                    wa = wb = 1;

                                // Each body moves by the other's share. With wa 1, wb 3 and
                                // overlap 0.4, a moves back 0.3 and b moves forward 0.1.
                                Vector2 shiftA = direction.scaled(-(wb * overlap) / (wa + wb));
                                Vector2 shiftB = direction.scaled(overlap * wa / (wb + wa));
                                a.getPosition().translate(shiftA);
                                b.getPosition().translate(shiftB);
                                done = false;
                            }
                        }

                    for (Box barrier : barriers)
                    {
                        Position contact = barrier.closestPoint(a.getPosition());
                        double distanceSquared = a.getPosition().distanceSquared(contact);

                        // NaN counts as an overlap here too. Barriers push only a, never the
                        // barrier.
                        if (!(distanceSquared > MathUtil.square(a.getRadius())))
                        {
                            double overlap = a.getRadius() -
                                    Math.sqrt(distanceSquared) + 0.05;
                            a.getPosition().translate(
                                    new Vector2(contact, a.getPosition()).
                                            normalized().
                                            scaled(overlap));
                            done = false;
                        }
                    }
                }
            }

            phase = 3;
        }
    }

    public final int getRemaining(int layer)
    {
        return ammo[layer - 1];
    }

    /**
     * Begins a new cycle. Increments the cycle counter, resets the step
     * counter and moves the layer cursor to {@code cycleCount % layerCount + 1}.
     */
    public final void nextCycle()
    {
        // The starting layer rotates each cycle. With layerCount 3, cycleCount 4 starts at layer
        // 2.
        cycleCount++;
        stepCounter = 0;
        currentLayer = cycleCount % layerCount + 1;
        phase = dualPhase ? 2 : 3;
        cycleStart = currentLayer;
    }

    /**
     * True once cycleCount reaches cyclesToFinish. With cyclesToFinish 0 it is true from the
     * start.
     */
    public final boolean isFinished()
    {
        return cycleCount >= cyclesToFinish;
    }

    public final boolean consume(int layer)
    {
        // Ammunition never drops below zero. When it is exhausted, the call returns false and
        // changes nothing.
        if (ammo[layer - 1] > 0)
        {
            ammo[layer - 1]--;
            return true;
        }

        return false;
    }

    /**
     * Records a hit on {@code layer}: stores it as the most recent hit so
     * {@link #advanceStep()} moves on from it, and bumps the layer's hit
     * counter when {@code layer} is a valid 1-based index.
     *
     * @param layer 1-based layer; other values only set the last hit
     */
    public final void registerHit(int layer)
    {
        // Recorded even for out-of-range values such as -1, which advanceStep treats like no hit.
        lastHit = layer;

        if (layer > 0 && layer <= hitCounts.length)
            ++hitCounts[layer - 1];
    }

    public final boolean isStepComplete()
    {
        return stepCounter >= stepsPerLayer;
    }

    public final int getLayerCount()
    {
        return layerCount;
    }

    public final int getPhase()
    {
        return phase;
    }

    public final int getActiveBody()
    {
        return activeBody;
    }

    /**
     * Returns the live array, so writes through it change this world's counters.
     */
    public final int[] getHitCounts()
    {
        return hitCounts;
    }

    public final int getLastHit()
    {
        return lastHit;
    }

    public final int getCycleStart()
    {
        return cycleStart;
    }

    public final int getStepsPerLayer()
    {
        return stepsPerLayer;
    }

    public final int getCyclesToFinish()
    {
        return cyclesToFinish;
    }

    public final int getStepCounter()
    {
        return stepCounter;
    }

    public final int getCycleCount()
    {
        return cycleCount;
    }

    /**
     * Returns a deep snapshot. The snapshot owns its own copies of:
     * <ul>
     *   <li>the {@link Body} array (every body is {@link Body#copy() copied});</li>
     *   <li>{@link #hitCounts}, {@link #ammo} and {@link #layerIndices} per-layer
     *       arrays;</li>
     *   <li>the layer cursor and counters.</li>
     * </ul>
     *
     * <p>The {@link Document} reference is shared with the original.</p>
     *
     * @return an independent {@code World}.
     */
    public final World copy()
    {
        World m = new World();
        // load rebuilds arrays from the document, so width and height come from the document
        // rather than from this world's fields.
        m.load(level);
        m.currentLayer = currentLayer;
        m.phase = phase;
        m.lastHit = lastHit;
        m.cycleCount = cycleCount;
        m.stepCounter = stepCounter;
        m.cycleStart = cycleStart;
        m.activeBody = activeBody;
        // The arrays are copied so later changes on either world do not reach the other.
        System.arraycopy(hitCounts, 0, (m.hitCounts =
                        new int[hitCounts.length]), 0,
                m.hitCounts.length);
        System.arraycopy(ammo, 0, (m.ammo =
                        new int[ammo.length]), 0,
                m.ammo.length);
        System.arraycopy(layerIndices, 0, (m.layerIndices =
                        new int[layerIndices.length]), 0,
                m.layerIndices.length);
        m.bodies = new Body[bodies.length];

        // Null slots stay null, so body indices match between the two worlds.
        for (int i = 0; i < bodies.length; i++)
            if (bodies[i] == null)
                m.bodies[i] = null;
            else
                m.bodies[i] = bodies[i].copy();

        return m;
    }
}
