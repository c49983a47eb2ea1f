/*
 * Checks the match rules of World and WorldController on small hand-built worlds: collision
 * momentum, cushion rebound, goals, turn order, the two halves, pebble placement, the searcher's
 * choices and a serialization round trip. The world helper loads a PoolTable2 and then replaces
 * the whole bodies array, so each test starts with only the bodies it passes. run steps the
 * controller only while the phase is 0. Tests that need play either set phase 0 themselves or
 * reach it through controller calls.
 */
package it.ap.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.ap.physics.search.Action;
import it.ap.physics.search.TunedSearcher;
import it.ap.physics.shape.Ball;
import it.ap.physics.shape.Body;
import it.ap.physics.shape.Pebble;
import it.ap.poolball.table.PoolTable;
import it.ap.poolball.table.PoolTable2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules the match rests on: WorldController.step, World's turns and halves, canPlace, the
 * searchers and the state writers.
 */
public class PhysicsRulesTest {

    /** A two-player world in play with only the given bodies. */
    private static World world(Body... bodies) {
        World w = new World();
        w.load(new PoolTable2(0, 0, 4, 4));
        // Replacing bodies after load drops whatever the table placed. Tests put the pebble, or
        // null, at index 0 and the balls after it, and canPlace, moveBody and applyImpulse address
        // bodies by these indices.
        w.bodies = bodies;
        // The placement test expects canPlace to answer in this phase.
        // pebbleInAGoalScoresForThePortalsPlayer switches to 0 to start play directly.
        w.setPhase(3);
        return w;
    }

    private static void run(World w, WorldController c) {
        // The 5000 cap keeps a world that never comes to rest from hanging the test. The loop also
        // stops as soon as the phase leaves 0.
        for (int i = 0; i < 5000 && w.getPhase() == 0; i++) {
            c.step();
        }
    }

    @Test
    public void collisionPassesMomentumOn() {
        // a sits at x 15 and b at x 18 on the same row, so a push along +x drives a straight into
        // b.
        Ball a = new Ball(new Position(15, 20), 1, 4, 4, 4);
        Ball b = new Ball(new Position(18, 20), 2, 4, 4, 4);
        World w = world(null, a, b);
        WorldController c = new WorldController(w, false);
        // Index 1 is a, because bodies[0] is null.
        c.applyImpulse(1, new Vector2(2, 0), 0);
        for (int i = 0; i < 30; i++) {
            c.step();
        }
        // After 30 steps b must be moving faster than 0.5 along x, and a must be slower than b.
        // The two may overlap by at most 0.01 below their summed radii.
        assertTrue(b.getVelocity().getX() > 0.5);
        assertTrue(a.getVelocity().getX() < b.getVelocity().getX());
        assertTrue(a.getPosition().distance(b.getPosition()) >= a.getRadius() + b.getRadius() - 0.01);
        // Once everything settles, run returns and the world is expected in phase 1.
        run(w, c);
        assertEquals(1, w.getPhase());
    }

    @Test
    public void cushionReflectsTheBall() {
        // The ball starts at y 4 heading toward y 0, so it must reach the cushion within 40 steps.
        // The loop stops as soon as its y velocity is no longer negative.
        Ball a = new Ball(new Position(20, 4), 1, 4, 4, 4);
        World w = world(null, a);
        WorldController c = new WorldController(w, false);
        c.applyImpulse(1, new Vector2(0, -2), 0);
        for (int i = 0; i < 40 && a.getVelocity().getY() < 0; i++) {
            c.step();
        }
        // A positive y velocity is the reflection, and y still above 1 shows the ball never passed
        // through the cushion.
        assertTrue(a.getVelocity().getY() > 0);
        assertTrue(a.getPosition().getY() > 1);
    }

    @Test
    public void pebbleInAGoalScoresForThePortalsPlayer() {
        // The pebble starts near the right end and, once phase 0 starts play, moves +x at 2 per
        // step into the goal there.
        Pebble p = new Pebble(new Position(66, 20));
        World w = world(p, new Ball(new Position(20, 20), 1, 4, 4, 4));
        w.setPhase(0);
        p.setVelocity(new Vector2(2, 0));
        WorldController c = new WorldController(w, false);
        run(w, c);
        // The scored pebble must be removed from bodies[0]. Player 1 gets the hit, player 2's
        // count stays 0, and getLastHit names player 1.
        assertNull(w.bodies[0]);
        assertEquals(1, w.getHitCount(1));
        assertEquals(0, w.getHitCount(2));
        assertEquals(1, w.getLastHit());
    }

    @Test
    public void turnsPassAndTheConcedingSideStarts() {
        World w = world(null);
        // Without a registered hit, advanceStep alternates currentLayer 1, 2, 1.
        w.advanceStep();
        assertEquals(2, w.currentLayer);
        w.advanceStep();
        assertEquals(1, w.currentLayer);
        // With a hit registered, the next layer is the side that did not score: a hit for 1 gives
        // 2, and a hit for 2 gives 1. The last check shows registerHit also counts toward that
        // player.
        w.registerHit(1);
        w.advanceStep();
        assertEquals(2, w.currentLayer);
        w.registerHit(2);
        w.advanceStep();
        assertEquals(1, w.currentLayer);
        assertEquals(1, w.getHitCount(2));
    }

    @Test
    public void aMatchHasTwoHalvesOfTheTablesShots() {
        World w = world(null);
        // On this table 24 advances leave the half incomplete and the 25th completes it.
        for (int i = 0; i < 24; i++) {
            w.advanceStep();
        }
        assertFalse(w.isStepComplete());
        w.advanceStep();
        assertTrue(w.isStepComplete());
        // The first nextCycle resets the step counter to 0 and moves to phase 2, the second half.
        // Only the second nextCycle finishes the match.
        w.nextCycle();
        assertFalse(w.isFinished());
        assertEquals(0, w.getStepCounter());
        assertEquals(2, w.getPhase());
        w.nextCycle();
        assertTrue(w.isFinished());
    }

    @Test
    public void oneLayerOwnGoalKeepsThePlayerOnTurn() {
        World w = new World();
        // A one-layer PoolTable with waiting set gives a world with a single side. A hit for 2
        // followed by advanceStep must still leave layer 1 on turn.
        PoolTable practice = new PoolTable(1, false);
        practice.waiting = true;
        w.load(practice);
        w.registerHit(2);
        w.advanceStep();
        assertEquals(1, w.currentLayer);
    }

    @Test
    public void pebbleMovesOnlyInsideTheOwnZoneBesideAnOwnBall() {
        Pebble p = new Pebble(new Position(5, 10));
        Ball own = new Ball(new Position(5, 30), 1, 4, 4, 4);
        World w = world(p, own);
        WorldController c = new WorldController(w, false);
        // The pebble at (5, 10) may go to (6, 20), beside the own ball at (5, 30). It may not go
        // to x 15, onto the ball itself, or be moved while layer 2 is on turn, and body 1 is
        // refused because it is not the pebble.
        assertTrue(c.canPlace(0, 6, 20));
        assertFalse(c.canPlace(0, 15, 20));
        assertFalse(c.canPlace(0, 5, 30));
        assertFalse(c.canPlace(1, 6, 20));
        w.currentLayer = 2;
        assertFalse(c.canPlace(0, 6, 20));
        w.currentLayer = 1;
        // moveBody is expected to move the pebble, start play (phase 0) and use up player 1's
        // remaining moves. That is why canPlace fails after phase 3 is set again.
        c.moveBody(0, 6, 20);
        assertEquals(6, p.getPosition().getX(), 0);
        assertEquals(0, w.getPhase());
        assertEquals(0, w.getRemaining(1));
        w.setPhase(3);
        assertFalse(c.canPlace(0, 7, 20));
        // With the only own ball moved to x 20, a fresh world with a fresh pebble must refuse (6,
        // 20): no own ball is beside it.
        own.setPosition(new Position(20, 30));
        World empty = world(new Pebble(new Position(5, 10)), own);
        assertFalse(new WorldController(empty, false).canPlace(0, 6, 20));
    }

    @Test
    public void searcherPlaysALegalAction() {
        World w = new World();
        PoolTable practice = new PoolTable(1, false);
        practice.waiting = true;
        w.load(practice);
        // The search runs on a copy, so the live world stays untouched until action.apply. After
        // apply the world must be in play with a Ball as the active body, and a search for player
        // 2 must then return null.
        Action action = new TunedSearcher().search(w.copy(), 1);
        assertNotNull(action);
        action.apply(new WorldController(w, false));
        assertEquals(0, w.getPhase());
        assertTrue(w.bodies[w.getActiveBody()] instanceof Ball);
        assertNull(new TunedSearcher().search(w.copy(), 2));
        // no own ball and a pebble that may not move: nothing to play
        World none = world(new Pebble(new Position(30, 20)), new Ball(new Position(20, 20), 2, 4, 4, 4));
        assertNull(new TunedSearcher().search(none, 1));
    }

    /** The formation the computer picks for the player when it leads, or trails, by two goals. */
    private static int formation(int player, boolean leads) {
        World w = new World();
        w.load(new PoolTable2(1, 1, 4, 4));
        w.registerHit(leads ? player : 3 - player);
        w.registerHit(leads ? player : 3 - player);
        new TunedSearcher().placeBest(w, player);
        // Each of the player's cells is tried in order. The result is the first cell whose first
        // position holds one of that player's balls exactly (distance 0), or -1 if none does.
        for (int i = 0; i < w.getCellCount(player - 1); i++) {
            for (Body b : w.bodies) {
                if (b instanceof Ball && ((Ball) b).getTier() == player
                        && b.getPosition().distance(w.getCells(player - 1, i)[0]) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Test
    public void computerFormationFollowsTheScoreAlikeForEitherPlayer() {
        // Leading must give the same formation index for player 1 and 2, and so must trailing, and
        // the leading choice must differ from the trailing one.
        int leads = formation(1, true);
        assertTrue(leads >= 0);
        assertEquals(leads, formation(2, true));
        assertEquals(formation(1, false), formation(2, false));
        assertTrue(leads != formation(1, false));
    }

    @Test
    public void stateAndTablesRoundTrip() throws Exception {
        PoolTable2 table = new PoolTable2(1, 0, 3, 12);
        World w = new World();
        w.load(table);
        // A registered hit, an advanced step, simulate and a set velocity give the world state
        // that differs from a fresh one, so the round trip checks real values.
        w.registerHit(2);
        w.advanceStep();
        w.simulate();
        w.bodies[1].setVelocity(new Vector2(0.5, -0.25));
        PoolTable practice = new PoolTable(3, true);
        practice.inHand = true;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // Table, practice table and world state share one stream and are read back in the same
        // order, since each reader continues where the previous one stopped.
        table.writeTo(out);
        practice.writeTo(out);
        w.writeState(out);
        out.flush();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        PoolTable2 table2 = PoolTable2.readTable(in);
        PoolTable practice2 = PoolTable.load(in);
        World w2 = new World();
        // readState is given the table just read back, so the world is restored against it.
        w2.readState(in, table2);
        assertNotNull(table2.getSearcher(0));
        assertNull(table2.getSearcher(1));
        assertEquals(10, table2.getBodyParams(1)[0][0]);
        assertTrue(practice2.inHand);
        assertFalse(practice2.waiting);
        assertEquals(111111, practice2.getAmmo());
        assertEquals(w.currentLayer, w2.currentLayer);
        assertEquals(w.getPhase(), w2.getPhase());
        assertTrue(Arrays.equals(w.getHitCounts(), w2.getHitCounts()));
        assertEquals(w.bodies.length, w2.bodies.length);
        for (int i = 0; i < w.bodies.length; i++) {
            // Null slots must stay null at the same index. Filled slots must keep their class, x
            // position and y velocity exactly.
            assertEquals(w.bodies[i] == null, w2.bodies[i] == null);
            if (w.bodies[i] != null) {
                assertEquals(w.bodies[i].getClass(), w2.bodies[i].getClass());
                assertEquals(w.bodies[i].getPosition().getX(), w2.bodies[i].getPosition().getX(), 0);
                assertEquals(w.bodies[i].getVelocity().getY(), w2.bodies[i].getVelocity().getY(), 0);
            }
        }
    }
}
