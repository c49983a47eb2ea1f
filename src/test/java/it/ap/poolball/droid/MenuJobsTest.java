/*
 * Exercises the menus end to end. Each test gets a fresh AppHost at 800x480 and drives it only
 * with taps and keys at the rows from the class comment. It then inspects the current view, window
 * flags, system properties, the audio engine, started intents, log files or drawn pixels. Pixel
 * checks idle first so the drawing thread has produced a frame.
 */
package it.ap.poolball.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import it.ap.layer.webview.HelpOpener;
import it.ap.physics.audio.EngineHolder;
import it.ap.physics.audio.NullAudio;
import it.ap.poolball.hud.CommandSink;
import it.ap.poolball.menu.MainMenu;
import it.ap.poolball.menu.OptionsMenu;
import it.ap.poolball.menu.TeamMenu;
import it.ap.poolball.menu.UpgradeScreen;
import it.ap.poolball.sound.SoundEffects;
import it.ap.poolball.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The menu jobs, through MainActivity and GameController as the app joins them. Rows at 800x480:
 * main menu items at y 141, 201, 261, 321, 381, 441.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuJobsTest {
    private AppHost host;

    @Before
    public void start() {
        // A new host for every test keeps menu state from carrying over.
        host = new AppHost(800, 480);
    }

    @After
    public void stop() {
        // @After runs even when a test fails, so the surface and activity are always ended.
        host.close();
    }

    @Test
    public void launchShowsTheMainMenu() throws Exception {
        assertTrue(host.current() instanceof MainMenu);
        host.idle(200);
        // top is sampled at the top edge and bar at (730, 240). top needs a blue byte above 0xe0
        // and a red byte below 0xb0, and bar must match within near's tolerance.
        int top = host.holder.getBitmap().getPixel(400, 2);
        int bar = host.holder.getBitmap().getPixel(730, 240);
        assertTrue((top & 0xff) > 0xe0 && ((top >> 16) & 0xff) < 0xb0);
        assertTrue(near(bar, 0x3c2878));
    }

    /** Each channel within 8 of the expected colour (the menu is drawn in RGB 565). */
    static boolean near(int color, int rgb) {
        // Compares the blue, green and red bytes (shifts 0, 8, 16) and leaves alpha out. For
        // example, 0x402070 against 0x3c2878 differs by 4, 8 and 8 and passes, while a difference
        // of 9 in any byte fails.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((color >> shift) & 0xff) - ((rgb >> shift) & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void touchAndKeysDriveTheMainMenu() {
        // ENTER with nothing selected leaves the main menu in place. A bare touch down on the row
        // at y 381 is expected to select it, so ENTER then opens OptionsMenu.
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.current() instanceof MainMenu);
        host.down(400, 381);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.current() instanceof OptionsMenu);
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.current() instanceof MainMenu);
        // A full tap on the first row opens TeamMenu.
        host.tap(400, 141);
        assertTrue(host.current() instanceof TeamMenu);
    }

    @Test
    public void optionsToggleFullscreenSoundAndResize() {
        host.tap(400, 381);
        assertTrue(host.current() instanceof OptionsMenu);
        // Fullscreen starts on. The first options row turns it off both in the window flags and in
        // the fullscreen property.
        int flags = host.activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        host.tap(400, 151);
        flags = host.activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("0", System.getProperty("it.ap.poolball.fullscreen"));
        // The second row swaps the audio engine away from SoundEffects and back.
        host.tap(400, 211);
        assertFalse(EngineHolder.getCurrent() instanceof SoundEffects);
        host.tap(400, 211);
        assertTrue(EngineHolder.getCurrent() instanceof SoundEffects);
        // The third row flips zoomtofit between 0 and 1, and the fourth returns to the main menu.
        host.tap(400, 271);
        assertEquals("0", System.getProperty("it.ap.poolball.zoomtofit"));
        host.tap(400, 271);
        assertEquals("1", System.getProperty("it.ap.poolball.zoomtofit"));
        host.tap(400, 331);
        assertTrue(host.current() instanceof MainMenu);
    }

    @Test
    public void teamMenuSetsPlayersAndPlays() {
        host.tap(400, 141);
        TeamMenu menu = (TeamMenu) host.current();
        // the setup is drawn over the menus' scene
        host.idle(200);
        assertTrue(near(host.holder.getBitmap().getPixel(730, 240), 0x3c2878));
        // The rows at y 85 and 241 must leave P1 at 1 and P2 at 0. y 449 goes back to the main
        // menu.
        host.tap(400, 85);
        host.tap(400, 241);
        assertEquals(1, menu.getP1());
        assertEquals(0, menu.getP2());
        host.tap(400, 449);
        assertTrue(host.current() instanceof MainMenu);
        host.tap(400, 141);
        // Reopening the team menu and tapping y 397 starts a match, shown by a CommandSink
        // becoming current.
        host.tap(400, 397);
        assertTrue(host.current() instanceof CommandSink);
    }

    @Test
    public void upgradeNoticeOpensTheStoreAndGoesBack() {
        host.tap(400, 201);
        assertTrue(host.current() instanceof UpgradeScreen);
        // The notice's button at y 305 must start exactly one VIEW intent whose data opens a store
        // details page, and then return to the main menu.
        host.tap(400, 305);
        assertTrue(host.current() instanceof MainMenu);
        assertEquals(1, host.started.size());
        assertEquals(Intent.ACTION_VIEW, host.started.get(0).getAction());
        assertTrue(host.started.get(0).getDataString().startsWith("market://details?id="));
        host.tap(400, 141);
        // Reached from TeamMenu through y 137, the notice returns to TeamMenu rather than the main
        // menu.
        host.tap(400, 137);
        assertTrue(host.current() instanceof UpgradeScreen);
        host.tap(100, 50);
        assertTrue(host.current() instanceof TeamMenu);
        // A tap at y 293 followed by key A must leave TeamMenu current.
        host.tap(400, 293);
        host.key(KeyEvent.KEYCODE_A);
        assertTrue(host.current() instanceof TeamMenu);
    }

    @Test
    public void manualOpensInAWebView() {
        host.tap(400, 321);
        // AppHost only records intents, so HelpOpener is built by hand from the captured one. Its
        // first content child must be a WebView whose loaded data contains the heading text, and
        // it must not be finishing.
        assertEquals(HelpOpener.class.getName(), host.started.get(0).getComponent().getClassName());
        HelpOpener help = Robolectric.buildActivity(HelpOpener.class, host.started.get(0)).setup().get();
        WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("How to play"));
        assertFalse(help.isFinishing());
    }

    @Test
    public void quitFromTheMenuOrBack() {
        // The last row finishes the activity. A second host checks that BACK on the main menu
        // finishes too.
        host.tap(400, 441);
        assertTrue(host.activity.isFinishing());
        AppHost other = new AppHost(800, 480);
        other.key(KeyEvent.KEYCODE_BACK);
        assertTrue(other.activity.isFinishing());
        // The second host is closed here, because @After only closes the first.
        other.close();
    }

    @Test
    public void soundsPlayOnlyWhenSoundIsOn() throws Exception {
        SoundEffects sounds = (SoundEffects) EngineHolder.getCurrent();
        // soundPool is private, so it is read by reflection to ask the shadow pool what was
        // played.
        Field field = SoundEffects.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(sounds);
        host.tap(400, 381);
        // Opening options plays but1.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.but1));
        host.tap(400, 211);
        // After sound is turned off, NullAudio is current. The played record is cleared, and two
        // further toggles of another row must play nothing.
        assertTrue(EngineHolder.getCurrent() instanceof NullAudio);
        shadowOf(pool).clearPlayed();
        host.tap(400, 271);
        host.tap(400, 271);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.but1));
    }

    @Test
    public void errorsAndUnknownKeysAreLogged() throws Exception {
        // Logs are expected in the PoolBall folder of external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "PoolBall");
        host.key(KeyEvent.KEYCODE_F1);
        // An unhandled F1 key must already be written to log.txt when key() returns.
        assertTrue(new String(Files.readAllBytes(new File(dir, "log.txt").toPath()))
                .contains("Unknown keycode: " + KeyEvent.KEYCODE_F1));
        host.tap(400, 141);
        host.tap(400, 397);
        ((CommandSink) host.current()).reportError(new IllegalStateException("engine broke"));
        File log = new File(dir, "exc_log.txt");
        // An error reported to a running match reaches exc_log.txt later, so it is polled for up
        // to 5 s.
        assertTrue(host.waitFor(() -> contains(log, "engine broke"), 5000));
    }

    private static boolean contains(File file, String text) {
        try {
            // A missing or unreadable file counts as not containing the text, so waitFor keeps
            // polling instead of failing.
            return file.exists() && new String(Files.readAllBytes(file.toPath())).contains(text);
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void rotationKeepsTheMenuChain() {
        host.tap(400, 141);
        // P1 is set to 1 before the rotation.
        host.tap(400, 85);
        host.rotate();
        // The restored screen must be a TeamMenu that still holds P1 1, and leaving it must land
        // on MainMenu, so the menu chain survives recreation.
        TeamMenu menu = (TeamMenu) host.current();
        assertEquals(1, menu.getP1());
        host.tap(400, 449);
        assertNotNull(host.current());
        assertTrue(host.current() instanceof MainMenu);
    }
}
