/*
 * Replays a script of UI commands against the real app, to drive it by hand rather than to assert.
 * Each non-blank line not starting with # is split on whitespace, echoed and dispatched to the
 * matching AppHost helper, and then followed by a report of activities started since the last
 * report. After the script, or right away when -Dinput is absent, the run idles 200 ms, reports,
 * writes end.png, prints whether the activity is finishing and closes the host.
 */
package it.ap.poolball.host;

import android.content.Intent;
import android.view.KeyEvent;

import it.ap.poolball.droid.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Starts the app: runs the real MainActivity at 800x480 and plays the input file named by
 * -Dinput, one command a line: wait MS, tap X Y, drag X1 Y1 X2 Y2, pinch X Y SPAN1 SPAN2,
 * key NAME (BACK, MENU, ENTER, A..Z, ...), rotate, frame NAME. Frames go to -Dframes (default
 * target/frames). Started activities and whether the app finished are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launcher {
    @Test
    public void run() throws Exception {
        File frames = new File(System.getProperty("frames", "target/frames"));
        frames.mkdirs();
        AppHost host = new AppHost(800, 480);
        String input = System.getProperty("input");
        if (input != null) {
            BufferedReader reader = new BufferedReader(new FileReader(input));
            String line;
            while ((line = reader.readLine()) != null) {
                // A blank line splits to a single empty word, which the check below skips. A
                // command with too few arguments throws ArrayIndexOutOfBoundsException and ends
                // the run.
                String[] w = line.trim().split("\\s+");
                if (w[0].isEmpty() || w[0].startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                if (w[0].equals("wait")) {
                    host.idle(Long.parseLong(w[1]));
                } else if (w[0].equals("tap")) {
                    host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                } else if (w[0].equals("drag")) {
                    host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                            Integer.parseInt(w[4]));
                } else if (w[0].equals("pinch")) {
                    host.pinch(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                            Integer.parseInt(w[4]));
                } else if (w[0].equals("key")) {
                    // Names are upper-cased and prefixed, so "key enter" becomes KEYCODE_ENTER.
                    // Whatever keyCodeFromString returns is sent as is.
                    host.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1].toUpperCase()));
                } else if (w[0].equals("rotate")) {
                    host.rotate();
                } else if (w[0].equals("frame")) {
                    host.frame(new File(frames, w[1]).getPath());
                } else {
                    // Unknown commands are only printed, and the script goes on.
                    System.out.println("unknown command: " + w[0]);
                }
                report(host);
            }
            reader.close();
        }
        host.idle(200);
        report(host);
        host.frame(new File(frames, "end.png").getPath());
        System.out.println("finished: " + host.activity.isFinishing());
        host.close();
    }

    private static void report(AppHost host) {
        // Each line shows the component class for an explicit intent, otherwise the action,
        // followed by the data string.
        for (Intent intent : host.started) {
            System.out.println("started: " + (intent.getComponent() != null
                    ? intent.getComponent().getClassName() : intent.getAction()) + " " + intent.getDataString());
        }
        // Clearing after printing means each report shows only new starts.
        host.started.clear();
    }
}
