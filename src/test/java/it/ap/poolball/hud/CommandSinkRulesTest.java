/*
 * Tests CommandSink on its own. Setup opens TeamMenu in a real host only to borrow its context,
 * then instantiates a CommandSink that is never shown, so no engine feeds it and the tests make
 * the engine's calls themselves. Calls such as drawBody and drawTableState take effect only after
 * update, the step the drawing thread runs. render paints the sink into a fresh 800x480 bitmap,
 * sampled at table coordinates through MatchJobsTest's px and py. The file also covers error
 * handoff, the placement banner and two painter shapes.
 */
package it.ap.poolball.hud;

import static it.ap.poolball.hud.MatchJobsTest.blue;
import static it.ap.poolball.hud.MatchJobsTest.green;
import static it.ap.poolball.hud.MatchJobsTest.red;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.geom.LineShape;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.layer.platform.graphics.geom.Region;
import it.ap.poolball.pattern.StripePattern;
import it.ap.poolball.table.PoolTable2;
import it.ap.poolball.droid.AppHost;
import it.ap.poolball.view.BaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Renderer calls of the engine, queued as commands and shown by the sink.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CommandSinkRulesTest {
    private AppHost host;
    private CommandSink sink;

    @Before
    public void start() {
        host = new AppHost(800, 480);
        host.tap(400, 141);
        // a match screen of the TeamMenu's choices, not shown, so no engine feeds it
        sink = (CommandSink) BaseView.instantiate(CommandSink.class.getName(), host.current().context, null);
        // The sink is never laid out, so its size change is triggered by hand.
        sink.onSizeChanged();
    }

    @After
    public void stop() {
        host.close();
    }

    private Bitmap render() {
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        sink.draw(new CanvasPainter(new Canvas(bitmap), 800, 480));
        return bitmap;
    }

    @Test
    public void callsAreQueuedUntilTheDrawingThreadRunsThem() {
        // Run state is expected to be 2 before anything runs and 3 after onDestroy.
        assertEquals(2, sink.getRunState());
        sink.setTableSize(70, 40);
        sink.drawGoal(0, 68, 10, 70, 30, 1);
        sink.drawBody(0, 35, 20, 0.5, 0, -1, -1, -1);
        // With the table size, a goal and a body queued, hasRoomFor(3) is false and hasRoomFor(4)
        // true.
        assertFalse(sink.hasRoomFor(3));
        assertTrue(sink.hasRoomFor(4));
        assertTrue(sink.isDirty());
        sink.drawBody(1, 20, 20, 1.0, 2, 4, 4, 4);
        sink.drawTableState(1, false, false, new int[] { 0, 0 }, 1, 1, 25, new int[] { 1, 1 });
        // Before update, the pebble's spot still shows more green than red.
        Bitmap before = render();
        assertTrue(green(before.getPixel(MatchJobsTest.px(sink, 35), MatchJobsTest.py(sink, 20))) > red(before.getPixel(
                MatchJobsTest.px(sink, 35), MatchJobsTest.py(sink, 20))));
        // update applies the queue: player becomes 1, the pebble's spot turns near white, the goal
        // reads strongly red with little blue, and the ball is bluer than it is red.
        sink.update();
        assertEquals(1, sink.player);
        Bitmap after = render();
        int pebble = after.getPixel(MatchJobsTest.px(sink, 35), MatchJobsTest.py(sink, 20));
        int goal = after.getPixel(MatchJobsTest.px(sink, 69), MatchJobsTest.py(sink, 25));
        int ball = after.getPixel(MatchJobsTest.px(sink, 20), MatchJobsTest.py(sink, 20.5));
        assertTrue(red(pebble) > 200 && green(pebble) > 200 && blue(pebble) > 200);
        assertTrue(red(goal) > 150 && blue(goal) < 80);
        assertTrue(blue(ball) > red(ball));
        // a ball gone in play shrinks away; the pebble gone in the formation phase just goes
        sink.removeBody(1);
        sink.clearBody(0);
        sink.update();
        // The queued removals start an effect, and the pebble's spot is no longer white.
        assertTrue(sink.effectsRunning);
        int gone = render().getPixel(MatchJobsTest.px(sink, 35), MatchJobsTest.py(sink, 20));
        assertTrue(blue(gone) < 200);
        sink.onDestroy();
        assertEquals(3, sink.getRunState());
        // After onDestroy nothing is left queued, so isDirty is false.
        assertFalse(sink.isDirty());
    }

    @Test
    public void aRiseInAHitCountIsAGoalAndHalvesFade() {
        sink.drawTableState(1, false, false, new int[] { 0, 0 }, 1, 1, 25, new int[] { 1, 1 });
        sink.update();
        assertFalse(sink.effectsRunning);
        // Player 2's hit count rising from 0 to 1 between two table states is read as a goal and
        // starts an effect. The first state alone starts none.
        sink.drawTableState(2, false, false, new int[] { 0, 1 }, 1, 2, 25, new int[] { 1, 1 });
        sink.update();
        assertTrue(sink.effectsRunning);
        assertEquals(2, sink.player);
        // startCycle and endGame are expected to leave the sink dirty even after update.
        sink.startCycle();
        sink.endGame();
        sink.update();
        assertTrue(sink.isDirty());
    }

    @Test
    public void engineErrorsSurfaceOnTheDrawingThread() {
        sink.reportError(new IllegalStateException("broken"));
        try {
            // The reported error must come back out of update wrapped in a RuntimeException, with
            // the original as its cause.
            sink.update();
            fail("the error was swallowed");
        } catch (RuntimeException e) {
            assertEquals("broken", e.getCause().getMessage());
        }
    }

    @Test
    public void bannerShowsBadgesSetAfterItWasBuilt() {
        PlacementBannerLayer banner = new PlacementBannerLayer(sink);
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        CanvasPainter painter = new CanvasPainter(new Canvas(bitmap), 800, 480);
        // The first refresh happens before any player data, so the second shows that data set
        // later is used.
        banner.refresh(painter, true, false, null);
        PoolTable2 table = new PoolTable2(0, 1, 4, 4);
        banner.setPlayerData(new int[][] { table.getTeamColors(0), table.getTeamColors(1) });
        banner.refresh(painter, true, false, null);
        // The banner is 400 px wide and centred on 800, so it starts at x 200. The sample is 157
        // px in and 14 px below its top edge.
        int left = (800 - 400) / 2;
        int badge = bitmap.getPixel(left + 157, 480 - banner.getHeight() + 14);
        assertTrue(red(badge) > 150);
    }

    @Test
    public void stripesAndLinesCoverTheirWholeArea() {
        Bitmap bitmap = Bitmap.createBitmap(60, 10, Bitmap.Config.ARGB_8888);
        // The bitmap starts red, so any pixel the stripe fill misses stays 0xffff0000. Every
        // column of the middle row is checked.
        bitmap.eraseColor(0xffff0000);
        CanvasPainter painter = new CanvasPainter(new Canvas(bitmap), 60, 10);
        painter.setPaintStyle(new StripePattern(30, 0, 2.5, true, new SolidColor(0xffffff), new SolidColor(0)));
        painter.fillShape(new RectShape(0, 0, 60, 10));
        for (int x = 0; x < 60; x++) {
            assertTrue("gap at " + x, bitmap.getPixel(x, 5) != 0xffff0000);
        }
        // The line runs from (50, 40) to (10, 20), yet the region must come out as left 10, top
        // 20, right 50, bottom 40, with a bounds width of 40.
        Region line = new LineShape(50, 40, 10, 20).toRegion();
        assertEquals(10, line.getLeft());
        assertEquals(20, line.getTop());
        assertEquals(50, line.getRight());
        assertEquals(40, line.getBottom());
        assertEquals(40, new LineShape(50, 40, 10, 20).getBounds().getWidth());
    }
}
