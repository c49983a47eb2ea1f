/*
 * Drives whole matches under Robolectric on an 800 by 480 AppHost. A match is reached either by
 * tapping through the menus (play) or by serializing a prepared table and World into saved-view
 * XML and restoring it (resume, restore). The tests then work the host with taps, drags, pinches,
 * keys and rotation. Checks read the engine's world through state, map world coordinates to pixels
 * with px and py, and sample the drawn frame with shows. Every wait polls with a timeout, since
 * the engine runs on its own and a match only counts as playing once sink.player is non-zero. The
 * static helpers are shared with TutorialJobsTest.
 */
package it.ap.poolball.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;

import it.ap.physics.MathUtil;
import it.ap.physics.Position;
import it.ap.physics.Vector2;
import it.ap.physics.World;
import it.ap.physics.api.Document;
import it.ap.physics.audio.EngineHolder;
import it.ap.physics.shape.Ball;
import it.ap.physics.shape.Body;
import it.ap.physics.shape.Pebble;
import it.ap.poolball.droid.AppHost;
import it.ap.poolball.menu.MainMenu;
import it.ap.poolball.menu.PauseMenu;
import it.ap.poolball.menu.TeamMenu;
import it.ap.poolball.model.PropertyStore;
import it.ap.poolball.sound.SoundEffects;
import it.ap.poolball.table.PoolTable2;
import it.ap.poolball.R;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The match jobs, through MainActivity, GameController, CommandSink and a real Engine. A match in
 * a given state is opened as the app restores one, from a saved view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MatchJobsTest {
    private AppHost host;

    @Before
    public void start() {
        // A fresh host per test, sized to match the landscape qualifiers above, so the fixed tap
        // coordinates in the tests land on the same buttons.
        host = new AppHost(800, 480);
        System.setProperty("it.ap.poolball.zoomtofit", "1");
    }

    @After
    public void stop() {
        // JUnit runs this even when a test fails, so each test's host is closed before the next
        // one builds its own.
        host.close();
    }

    /** Single match from the menus, with the given player types (0 human, 1 computer). */
    private CommandSink play(int p1, int p2) {
        // The taps assume the menus start with player 1 human and player 2 computer: a player is
        // tapped only where the requested type differs, and the last tap starts the match.
        host.tap(400, 141);
        if (p1 == 1) {
            host.tap(400, 85);
        }
        if (p2 == 0) {
            host.tap(400, 241);
        }
        host.tap(400, 397);
        // The view on top after the start tap must be the match, or the cast fails the test.
        CommandSink sink = (CommandSink) host.current();
        // player stays 0 until someone is on turn, so waiting up to 5 s keeps callers from acting
        // on a sink whose engine has not started.
        assertTrue(host.waitFor(() -> sink.player != 0, 5000));
        return sink;
    }

    /** A world in play (phase 3, player 1 on turn) on the two-player table. */
    static World world(PoolTable2 table) {
        World w = new World();
        w.load(table);
        // The two simulate steps after load bring the world to the in-play state described above;
        // tests that need another phase replace the bodies and then call setPhase.
        w.simulate();
        w.simulate();
        return w;
    }

    /** The saved match of a sink's extras: the table kind, the table and the world. */
    static String match(int kind, Document table, World w) {
        PropertyStore extras = new PropertyStore();
        // kind, table and world go into one serialized blob in this order, the order in which they
        // must be read back.
        extras.putBytes("match", ObjectSerializer.serialize(new ObjectWriteListener() {
            public void onWrite(ObjectOutputStream out) throws IOException {
                out.writeInt(kind);
                table.writeTo(out);
                w.writeState(out);
            }

            public void onError(IOException exc) {
                // A write failure is rethrown unchecked, so the test fails at once instead of
                // embedding a partial match.
                throw new RuntimeException(exc);
            }
        }));
        // The bytes are read back through getString, which gives the store's typed text form (as
        // I@-42 for an int in MenuRulesTest), so the result can go straight into the saved-view
        // XML.
        return extras.getString("match");
    }

    /** Opens the saved view, as the app does when it is rebuilt; returns it once it plays. */
    static <T extends CommandSink> T restore(AppHost host, String xml) {
        Bundle saved = new Bundle();
        saved.putString("currentView", xml);
        // The XML goes under the currentView key, as in the saved state of a rebuilt activity, and
        // restoreState rebuilds the whole caller chain from it.
        host.view.restoreState(saved);
        @SuppressWarnings("unchecked")
        T sink = (T) host.current();
        assertTrue(host.waitFor(() -> sink.player != 0, 5000));
        return sink;
    }

    /** Opens the match in the given state, called from a TeamMenu of the given players. */
    static CommandSink resume(AppHost host, PoolTable2 table, World w, int p1, int p2) {
        // The sink's caller is a TeamMenu, itself called from MainMenu, so leaving the match goes
        // back through those views. Its extras give the two player types and 4 for t1 and t2, and
        // the match blob always uses table kind 0.
        return restore(host, "<view cl=\"" + CommandSink.class.getName() + "\"><caller><view cl=\""
                + TeamMenu.class.getName() + "\"><caller><view cl=\"" + MainMenu.class.getName()
                + "\"/></caller><extra><p1>I@" + p1 + "</p1><p2>I@" + p2 + "</p2><t1>I@4</t1><t2>I@4</t2>"
                + "</extra></view></caller><extra><match>" + match(0, table, w) + "</match></extra></view>");
    }

    private CommandSink resume(PoolTable2 table, World w, int p1, int p2) {
        return resume(host, table, w, p1, p2);
    }

    /** The match's world; a match that is just starting has no table until its engine loads it. */
    static World state(CommandSink sink) {
        // snapshot throws NullPointerException while the engine has no simulation or table yet. It
        // is retried once per frame, and after 202 attempts the last exception is rethrown, so a
        // match that never loads fails the test.
        for (int tries = 0;; tries++) {
            try {
                return sink.engine.getSimulation().snapshot();
            } catch (NullPointerException notLoaded) {
                if (tries > 200) {
                    throw notLoaded;
                }
                MathUtil.waitFrame();
            }
        }
    }

    static int px(CommandSink sink, double x) {
        // Rounding picks the nearest pixel. These values depend on the current zoom and pan, so
        // they must be computed again after any pinch or drag.
        return (int) Math.round(sink.zoom.toScreenX(x));
    }

    static int py(CommandSink sink, double y) {
        return (int) Math.round(sink.zoom.toScreenY(y));
    }

    /** Whether some pixel of the area passes the colour test. */
    static boolean shows(AppHost host, int x, int y, int w, int h, IntPredicate colour) {
        // The frame is scanned while holding the holder's monitor, so anything drawing under the
        // same lock cannot change it mid-scan.
        synchronized (host.holder) {
            Bitmap frame = host.holder.getBitmap();
            // Covers columns x to x+w-1 and rows y to y+h-1. The area must lie inside the bitmap,
            // since getPixel throws otherwise. The first matching pixel ends the scan.
            for (int i = x; i < x + w; i++) {
                for (int j = y; j < y + h; j++) {
                    if (colour.test(frame.getPixel(i, j))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean shows(int x, int y, int w, int h, IntPredicate colour) {
        return shows(host, x, y, w, h, colour);
    }

    static int red(int c) {
        // Colours are packed ARGB ints: 0xFF80C040 gives red 128, green 192 and blue 64.
        return (c >> 16) & 0xff;
    }

    static int green(int c) {
        return (c >> 8) & 0xff;
    }

    static int blue(int c) {
        return c & 0xff;
    }

    private static SoundPool pool() throws Exception {
        // soundPool is private in SoundEffects, so it is read by reflection. field.get needs the
        // current EngineHolder to be a SoundEffects, or it throws IllegalArgumentException.
        Field field = SoundEffects.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(EngineHolder.getCurrent());
    }

    @Test
    public void playShowsTheTableAndTheScore() {
        CommandSink sink = play(0, 1);
        host.idle(300);
        // bodies[0] is the pebble in these worlds. Its centre pixel and the 3 by 3 block around it
        // must include a near-white pixel.
        Body pebble = state(sink).bodies[0];
        int x = px(sink, pebble.getPosition().getX());
        int y = py(sink, pebble.getPosition().getY());
        assertTrue(shows(x - 1, y - 1, 3, 3, c -> red(c) > 200 && green(c) > 200 && blue(c) > 200));
        // grass, a cushion (stone) and the score banner
        assertTrue(shows(300, 100, 1, 1, c -> green(c) > red(c) + 40));
        // The probe is a world point converted to pixels, so it follows the zoom. It must be a
        // grey-brown, with red near 130 and blue under 120.
        assertTrue(shows(px(sink, 20), py(sink, 0.5), 1, 1, c -> Math.abs(red(c) - 130) < 12 && blue(c) < 120));
        // Near the bottom of the 480-pixel screen, red and green must both be under 60.
        assertTrue(shows(400, 470, 1, 1, c -> red(c) < 60 && green(c) < 60));
    }

    @Test
    public void formationChangesWithTheArrowsAndOkStartsPlay() {
        CommandSink sink = play(0, 1);
        World before = state(sink);
        // A match started from the menus begins in phase 2, before play.
        assertEquals(2, before.getPhase());
        // This tap must move bodies[1]; its distance from the earlier snapshot proves that the
        // formation changed.
        host.tap(470, 392);
        assertTrue(host.waitFor(
                () -> state(sink).bodies[1].getPosition().distance(before.bodies[1].getPosition()) > 0, 2000));
        // The OK tap must take the match into phase 3.
        host.tap(400, 392);
        assertTrue(host.waitFor(() -> state(sink).getPhase() == 3, 5000));
        World w = state(sink);
        int blues = 0;
        for (Body body : w.bodies) {
            // Counts the balls of tier 2. With player 2 a computer, seven of them must be on the
            // table, and currentLayer must be 1.
            blues += body instanceof Ball && ((Ball) body).getTier() == 2 ? 1 : 0;
        }
        assertEquals(7, blues);
        assertEquals(1, w.currentLayer);
    }

    @Test
    public void humanShotThenTheComputerThinksAndPlays() {
        CommandSink sink = play(0, 1);
        host.tap(400, 392);
        assertTrue(host.waitFor(() -> state(sink).getPhase() == 3, 5000));
        // Pinching out zooms in; the scale is kept so that the end of the test can check the
        // computer's turn zoomed back out.
        host.pinch(400, 240, 100, 200);
        double zoomed = sink.zoom.toPixels(1);
        Position ball = state(sink).bodies[1].getPosition();
        // An 80 px drag to the right from the ball is the shot. px and py are read after the
        // pinch, so they use the new zoom.
        host.drag(px(sink, ball.getX()), py(sink, ball.getY()), px(sink, ball.getX()) + 80,
                py(sink, ball.getY()));
        // Either the ball has left the world (null) or it has moved more than 1 unit right. The
        // null check comes first, so a position is never read from a missing ball.
        assertTrue(host.waitFor(() -> state(sink).bodies[1] == null
                || state(sink).bodies[1].getPosition().getX() > ball.getX() + 1, 3000));
        assertTrue(host.waitFor(() -> sink.player == 2, 20000));
        // While the computer is on turn, a yellow-orange mark must appear in the 40 by 40 square
        // near the top-right corner.
        assertTrue(host.waitFor(() -> shows(750, 10, 40, 40, c -> red(c) > 240 && green(c) > 190 && blue(c) < 100),
                3000));
        assertTrue(sink.zoom.toPixels(1) < zoomed);
        // Allows up to 30 s for the computer to shoot and hand the turn back.
        assertTrue(host.waitFor(() -> sink.player == 1, 30000));
    }

    @Test
    public void pebbleMovesOnceInsideTheOwnZone() {
        PoolTable2 table = new PoolTable2(0, 1, 4, 4);
        World w = world(table);
        // The bodies are replaced with a pebble at (5, 10), one tier-1 ball and one tier-2 ball.
        w.bodies = new Body[] { new Pebble(new Position(5, 10)), new Ball(new Position(5, 30), 1, 4, 4, 4),
                new Ball(new Position(50, 20), 2, 4, 4, 4) };
        CommandSink sink = resume(table, w, 0, 1);
        host.idle(200);
        // Drags the pebble from (5, 10) to (7, 20) in world units.
        host.drag(px(sink, 5), py(sink, 10), px(sink, 7), py(sink, 20));
        // The pebble must pass y 15 within 3 s and end with x near 7 (within 0.2), and player 1's
        // remaining count must drop to 0.
        assertTrue(host.waitFor(() -> state(sink).bodies[0].getPosition().getY() > 15, 3000));
        assertEquals(0, state(sink).getRemaining(1));
        assertEquals(7, state(sink).bodies[0].getPosition().getX(), 0.2);
    }

    @Test
    public void goalShowsTheBannerScoresAndTheConcedingSideStarts() throws Exception {
        PoolTable2 table = new PoolTable2(0, 0, 4, 4);
        World w = world(table);
        Pebble pebble = new Pebble(new Position(66.5, 20));
        // The pebble at x 66.5 moves in +x at 1.5, and the world resumes in phase 0, so the goal
        // comes without any input.
        pebble.setVelocity(new Vector2(1.5, 0));
        w.bodies = new Body[] { pebble, new Ball(new Position(20, 5), 1, 4, 4, 4),
                new Ball(new Position(50, 35), 2, 4, 4, 4) };
        w.setPhase(0);
        // Clearing the shadow pool's record first means the cheer check can only pass for a sound
        // played by this match.
        shadowOf(pool()).clearPlayed();
        CommandSink sink = resume(table, w, 0, 0);
        // A reddish strip at x 5, rows 32 to 37, is the goal banner.
        assertTrue(host.waitFor(() -> shows(5, 32, 1, 6, c -> red(c) > 200 && blue(c) < 80), 3000));
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.crowdcheer));
        // After the goal, player 2 (the conceding side) is on turn in phase 2 and player 1's hit
        // count is 1. The world holds more than the three bodies set here, so the table was laid
        // out again.
        assertTrue(host.waitFor(() -> sink.player == 2 && state(sink).getPhase() == 2, 10000));
        assertEquals(1, state(sink).getHitCount(1));
        assertTrue(state(sink).bodies.length > 3);
    }

    @Test
    public void halfTimeThenGameOverReturnsToTheTeamMenu() {
        PoolTable2 table = new PoolTable2(0, 0, 4, 4);
        World w = world(table);
        // 24 steps on from a fresh world, then phase 0, is the state from which the half-time
        // effects start right after resuming.
        for (int i = 0; i < 24; i++) {
            w.advanceStep();
        }
        w.bodies = new Body[] { new Pebble(new Position(35, 20)), new Ball(new Position(20, 20), 1, 4, 4, 4) };
        w.setPhase(0);
        CommandSink sink = resume(table, w, 0, 0);
        assertTrue(host.waitFor(() -> sink.effectsRunning, 3000));
        // A dark pixel at the screen centre shows the half-time overlay.
        assertTrue(host.waitFor(() -> shows(400, 240, 1, 1, c -> red(c) < 90 && green(c) < 90), 10000));
        // The effects may run for up to 60 s; afterwards the world must be in cycle 1.
        assertTrue(host.waitFor(() -> !sink.effectsRunning, 60000));
        assertEquals(1, state(sink).getCycleCount());

        PoolTable2 computers = new PoolTable2(1, 1, 4, 4);
        World last = world(computers);
        // nextCycle plus 24 steps repeats the setup in the second cycle, so this time the match
        // ends instead of stopping at half time.
        last.nextCycle();
        for (int i = 0; i < 24; i++) {
            last.advanceStep();
        }
        last.bodies = new Body[] { new Pebble(new Position(35, 20)), new Ball(new Position(20, 20), 1, 4, 4, 4),
                new Ball(new Position(50, 20), 2, 4, 4, 4) };
        last.setPhase(3);
        // two computers finish the match with no input
        CommandSink end = resume(computers, last, 1, 1);
        assertTrue(host.waitFor(() -> end.effectsRunning, 30000));
        // Game over must return to the TeamMenu that the resumed sink was called from, and its
        // engine must stop within 2 s.
        assertTrue(host.waitFor(() -> host.current() instanceof TeamMenu, 60000));
        assertTrue(host.waitFor(() -> !end.engine.isRunning(), 2000));
    }

    @Test
    public void zoomAndPan() {
        CommandSink sink = play(0, 1);
        double scale = sink.zoom.toPixels(1);
        // Spreading the fingers from 100 to 220 px must raise the scale.
        host.pinch(400, 240, 100, 220);
        assertTrue(sink.zoom.toPixels(1) > scale);
        double x = sink.getScrollX();
        // A 100 px drag to the left must raise scrollX by 100, within 2 px.
        host.drag(700, 200, 600, 200);
        assertEquals(x + 100, sink.getScrollX(), 2);
    }

    @Test
    public void pauseFreezesTheMatchAndItsMenuWorks() {
        PoolTable2 table = new PoolTable2(0, 0, 4, 4);
        World w = world(table);
        Ball ball = new Ball(new Position(20, 20), 1, 4, 4, 4);
        // A slowly moving ball makes a frozen engine visible: its x must not change at all while
        // the match is paused.
        ball.setVelocity(new Vector2(0.05, 0));
        w.bodies = new Body[] { new Pebble(new Position(35, 30)), ball };
        w.setPhase(0);
        CommandSink sink = resume(table, w, 0, 0);
        // Back opens the PauseMenu at once, with no wait.
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.current() instanceof PauseMenu);
        double x = state(sink).bodies[1].getPosition().getX();
        host.idle(500);
        // The compare uses zero tolerance, so even the smallest step during the 500 ms fails the
        // test.
        assertEquals(x, state(sink).bodies[1].getPosition().getX(), 0);
        // Resume must return to the same sink, and the ball must start moving again.
        host.tap(400, 125);
        assertTrue(host.current() == sink);
        assertTrue(host.waitFor(() -> state(sink).bodies[1].getPosition().getX() > x, 2000));
        // The menu key pauses as Back does; the second pause button must lead to MainMenu and stop
        // the engine.
        host.key(KeyEvent.KEYCODE_MENU);
        host.tap(400, 177);
        assertTrue(host.current() instanceof MainMenu);
        assertTrue(host.waitFor(() -> !sink.engine.isRunning(), 2000));
        // The same taps as play(0, 1) start a new match; Back and then the lowest pause button
        // must finish the activity.
        host.tap(400, 141);
        host.tap(400, 397);
        host.key(KeyEvent.KEYCODE_BACK);
        host.tap(400, 420);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void rotationGoesOnFromTheSameWorld() {
        PoolTable2 table = new PoolTable2(0, 0, 4, 4);
        World w = world(table);
        // Player 2's hit count and the pebble's x are set before saving, so both can be checked
        // after rotation.
        w.registerHit(2);
        w.bodies[0].getPosition().setX(30);
        CommandSink sink = resume(table, w, 0, 0);
        // Rotation rebuilds the activity, so a new sink must take over, restored from the same
        // world: pebble x exactly 30 and one hit for player 2.
        host.rotate();
        CommandSink restored = (CommandSink) host.current();
        assertNotEquals(sink, restored);
        assertTrue(host.waitFor(() -> restored.player != 0, 3000));
        World after = state(restored);
        assertEquals(30, after.bodies[0].getPosition().getX(), 0);
        assertEquals(1, after.getHitCount(2));
        // The old sink's engine must stop once the sink is replaced.
        assertTrue(host.waitFor(() -> !sink.engine.isRunning(), 2000));
    }

    @Test
    public void twoHumansTakeTurnsOnOneDevice() {
        CommandSink sink = play(0, 0);
        // With two humans, the first OK hands the formation turn to player 2, and the second OK
        // starts play in phase 3.
        host.tap(400, 392);
        assertTrue(host.waitFor(() -> sink.player == 2, 3000));
        host.tap(400, 392);
        assertTrue(host.waitFor(() -> state(sink).getPhase() == 3, 3000));
        World w = state(sink);
        // Body 1 must be caught, and the last body must not be.
        assertTrue(sink.engine.getSimulation().isBodyCaught(1));
        assertFalse(sink.engine.getSimulation().isBodyCaught(w.bodies.length - 1));
    }
}
