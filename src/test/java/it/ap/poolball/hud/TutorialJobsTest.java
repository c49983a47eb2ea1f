/*
 * Runs the tutorial on its own AppHost and reuses MatchJobsTest's restore, match, shows and state
 * helpers. A lesson is opened either from the main menu or by restoring a saved Scoreboard view
 * whose extras carry the lesson number and a serialized table and world. The tests follow lesson
 * changes through board.table, which the Scoreboard replaces as lessons advance, and check pause,
 * leaving and rotation as the match tests do.
 */
package it.ap.poolball.hud;

import static it.ap.poolball.hud.MatchJobsTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import it.ap.physics.Position;
import it.ap.physics.Vector2;
import it.ap.physics.World;
import it.ap.physics.api.Document;
import it.ap.physics.shape.Ball;
import it.ap.physics.shape.Body;
import it.ap.physics.shape.Pebble;
import it.ap.poolball.droid.AppHost;
import it.ap.poolball.menu.MainMenu;
import it.ap.poolball.menu.PauseMenu;
import it.ap.poolball.table.PoolTable;
import it.ap.poolball.table.SmallTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tutorial jobs, through MainActivity as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TutorialJobsTest {
    private AppHost host;

    @Before
    public void start() {
        host = new AppHost(800, 480);
    }

    @After
    public void stop() {
        host.close();
    }

    /** Opens the tutorial at a lesson, in the given state, as the app restores a saved view. */
    private Scoreboard resume(int lesson, int kind, Document table, World w) {
        // The Scoreboard's caller is MainMenu, so leaving goes straight back there. kind is the
        // first int in the match blob, and lesson is a separate extra beside it.
        return MatchJobsTest.restore(host, "<view cl=\"" + Scoreboard.class.getName() + "\"><caller><view cl=\""
                + MainMenu.class.getName() + "\"/></caller><extra><lesson>I@" + lesson + "</lesson><match>"
                + MatchJobsTest.match(kind, table, w) + "</match></extra></view>");
    }

    private static PoolTable practice(Document table) {
        // Fails the test with an assertion, rather than a ClassCastException, when the table is
        // not a PoolTable.
        assertTrue(table instanceof PoolTable);
        return (PoolTable) table;
    }

    @Test
    public void tutorialOpensOnTheFirstLessonWithItsInstructions() {
        // This tap on the main menu opens the tutorial at its first lesson.
        host.tap(400, 261);
        Scoreboard board = (Scoreboard) host.current();
        assertTrue(host.waitFor(() -> board.player == 1, 3000));
        host.idle(200);
        // The instructions show as yellow or white pixels in the top band, 600 by 40 px from (100,
        // 5).
        assertTrue(MatchJobsTest.shows(host, 100, 5, 600, 40,
                c -> MatchJobsTest.red(c) > 230 && MatchJobsTest.green(c) > 230));
        World w = state(board);
        assertEquals(2, w.bodies.length);
        assertEquals(0, w.zones.length);
    }

    @Test
    public void aGoalMovesOnToTheNextLessonAndTheLastIsAMatch() {
        PoolTable table = new PoolTable(1, false);
        table.waiting = true;
        World w = new World();
        // The world is loaded without simulate; only bodies[0] is swapped for a pebble already
        // moving into the goal, and the world starts in phase 0.
        w.load(table);
        Pebble pebble = new Pebble(new Position(66.5, 20));
        pebble.setVelocity(new Vector2(1.5, 0));
        w.bodies[0] = pebble;
        w.setPhase(0);
        Scoreboard board = resume(0, 2, table, w);
        // The lesson change shows as board.table becoming a PoolTable with inHand set. The second
        // lesson must be waiting, carry 2 ammo and add 2 zones.
        assertTrue(host.waitFor(() -> board.table instanceof PoolTable && ((PoolTable) board.table).inHand, 30000));
        PoolTable second = practice(board.table);
        assertTrue(second.waiting);
        assertEquals(2, second.getAmmo());
        assertEquals(2, state(board).zones.length);

        // a goal in lesson 3 (a full team, moves without limit) starts the match on SmallTable
        PoolTable third = new PoolTable(2, true);
        third.waiting = true;
        third.inHand = true;
        World full = new World();
        full.load(third);
        // Checked before the pebble is swapped in, so the counts are those of the freshly loaded
        // lesson-3 table.
        assertEquals(8, full.bodies.length);
        assertEquals(111111, full.getRemaining(1));
        full.bodies[0] = pebble;
        full.setPhase(0);
        Scoreboard last = resume(2, 2, third, full);
        assertTrue(host.waitFor(() -> last.table instanceof SmallTable, 30000));
    }

    @Test
    public void afterTheLastMatchTheTutorialGoesBackToTheMenu() {
        SmallTable table = new SmallTable();
        World w = MatchJobsTest.world(table);
        // The same end-of-match setup as in MatchJobsTest: second cycle, 24 steps, phase 0. Lesson
        // 3 with kind 1 then runs to the end and must land on MainMenu.
        w.nextCycle();
        for (int i = 0; i < 24; i++) {
            w.advanceStep();
        }
        w.bodies = new Body[] { new Pebble(new Position(35, 20)), new Ball(new Position(20, 20), 1, 4, 4, 4) };
        w.setPhase(0);
        resume(3, 1, table, w);
        assertTrue(host.waitFor(() -> host.current() instanceof MainMenu, 90000));
    }

    @Test
    public void backPausesAndBackToMenuLeaves() {
        host.tap(400, 261);
        Scoreboard board = (Scoreboard) host.current();
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.current() instanceof PauseMenu);
        // Resume at (400, 125) and back-to-menu at (400, 177) are the same pause buttons as in a
        // match.
        host.tap(400, 125);
        assertTrue(host.current() == board);
        host.key(KeyEvent.KEYCODE_BACK);
        host.tap(400, 177);
        assertTrue(host.current() instanceof MainMenu);
        assertTrue(host.waitFor(() -> !board.engine.isRunning(), 2000));
    }

    @Test
    public void rotationKeepsTheLessonAndItsWorld() {
        PoolTable table = new PoolTable(3, false);
        table.waiting = true;
        table.inHand = true;
        World w = new World();
        w.load(table);
        // Body 1's x is set to 8, so the restored world can be told apart from a freshly loaded
        // one.
        w.bodies[1].getPosition().setX(8);
        resume(1, 2, table, w);
        host.rotate();
        Scoreboard board = (Scoreboard) host.current();
        assertTrue(host.waitFor(() -> board.player != 0, 3000));
        // inHand is a flag on the table, not on the world, so this checks that the table is
        // carried over as well.
        assertTrue(practice(board.table).inHand);
        assertEquals(8, state(board).bodies[1].getPosition().getX(), 0);
    }
}
