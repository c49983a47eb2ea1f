/*
 * Drives the real MainActivity under Robolectric for the UI tests and the launcher. The
 * constructor builds the activity, and attach takes GameView as the first child of the content
 * view, lays it out at the given size and hands it a BitmapSurfaceHolder registered as its
 * callback. Every input helper dispatches straight to the view and then calls idle. idle both
 * advances the main looper and sleeps in real time, so the drawing thread keeps pace, and it
 * collects any started activities into started. attach must run again after every recreate,
 * because the activity and the view are new objects.
 */
package it.ap.poolball.droid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import it.ap.poolball.host.BitmapSurfaceHolder;
import it.ap.poolball.view.BaseView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Hosts the real MainActivity under Robolectric: a bitmap surface for GameView, so that the real
 * GameThread draws, and touches, keys and waits in real time with the main looper kept running.
 */
public final class AppHost {
    public final ActivityController<MainActivity> controller;
    public MainActivity activity;
    public GameView view;
    public BitmapSurfaceHolder holder;
    /**
     * Intents the activity started, in order, collected by idle. Callers read and clear it.
     */
    public final List<Intent> started = new ArrayList<Intent>();
    private final int width;
    private final int height;

    public AppHost(int width, int height) {
        this.width = width;
        this.height = height;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        attach();
    }

    private void attach() {
        activity = controller.get();
        // The cast assumes GameView is the content frame's first child.
        view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Layout is done by hand at the host's size, which is also the size the surface is created
        // with below.
        view.layout(0, 0, width, height);
        holder = new BitmapSurfaceHolder();
        // The callback is added before create so the view is told the surface exists. The 50 ms
        // idle gives the drawing thread time to start.
        holder.addCallback(view);
        holder.create(width, height);
        idle(50);
    }

    /** The view the app shows. */
    public BaseView current() {
        return view.controller.getCurrentView();
    }

    /** Idles until the condition holds or the time runs out; returns the condition. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        // Polls in 20 ms idles. The condition is checked once more after the deadline, so a change
        // at the last moment still counts.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(20);
        }
        return condition.getAsBoolean();
    }

    /** Saves the state, rebuilds the activity as a rotation does, and gives it a new surface. */
    public void rotate() {
        // The old surface goes first. recreate then saves and restores state as a rotation does,
        // and attach rebinds activity, view and a new holder.
        holder.destroy();
        controller.recreate();
        attach();
    }

    /** Lets real time pass while the main looper runs its messages. */
    public void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while runs at least one 10 ms slice even for a wait of 0.
        do {
            // idleFor runs the main looper's messages due within 10 ms of its clock, and the real
            // sleep lets the drawing thread, which runs in real time, keep pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so the wait fails instead of being cut short
                // silently.
                throw new RuntimeException(e);
            }
            Intent intent;
            // Started activities are drained every slice, so an intent fired by any input ends up
            // in started.
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                started.add(intent);
            }
        } while (System.currentTimeMillis() < end);
    }

    private void touch(int action, float x, float y, long downTime) {
        // A single pointer with no meta state. The shared downTime ties a gesture's events
        // together, and each event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch down alone. */
    public void down(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y, SystemClock.uptimeMillis());
        idle(30);
    }

    public void tap(int x, int y) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        idle(30);
        touch(MotionEvent.ACTION_UP, x, y, down);
        // The 400 ms after release gives the view time to act on the tap before the caller checks
        // current().
        idle(400);
    }

    public void drag(int x1, int y1, int x2, int y2) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x1, y1, down);
        // Ten moves, 20 ms apart. Move i is i tenths of the way, so a drag from (0, 0) to (100,
        // 50) has its third move at (30, 15).
        for (int i = 1; i <= 10; i++) {
            idle(20);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10f, y1 + (y2 - y1) * i / 10f, down);
        }
        touch(MotionEvent.ACTION_UP, x2, y2, down);
        idle(100);
    }

    /** Two fingers around (x, y) moving from span1 to span2 pixels apart. */
    public void pinch(int x, int y, int span1, int span2) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        for (int step = 0; step <= 10; step++) {
            // half is half of the span interpolated over ten steps. From span 100 to 300 it is 50
            // at step 0, 100 at step 5 and 150 at step 10, and the fingers sit at x - half and x +
            // half.
            float half = (span1 + (span2 - span1) * step / 10f) / 2;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = x + (i == 0 ? -half : half);
                coords[i].y = y;
                coords[i].pressure = 1;
                coords[i].size = 1;
            }
            // At step 0 the first finger goes down alone with ACTION_DOWN, and then pointer index
            // 1 joins with ACTION_POINTER_DOWN. Later steps move both fingers.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                touch(MotionEvent.ACTION_DOWN, coords[0].x, y, down);
            }
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords,
                    0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            idle(20);
        }
        // The release mirrors the press: pointer 1 lifts at the final span, then ACTION_UP from
        // the first finger ends the gesture.
        MotionEvent.PointerCoords[] last = new MotionEvent.PointerCoords[] { new MotionEvent.PointerCoords(),
                new MotionEvent.PointerCoords() };
        last[0].x = x - span2 / 2f;
        last[1].x = x + span2 / 2f;
        last[0].y = last[1].y = y;
        MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, last,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        touch(MotionEvent.ACTION_UP, last[0].x, y, down);
        idle(100);
    }

    public void key(int keyCode) {
        // Down and up are sent back to back. The 100 ms idle lets the view act on the key.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(100);
    }

    /** Writes what the surface shows as a PNG. */
    public void frame(String path) throws IOException {
        // The copy is made inside the holder's monitor, so it cannot interleave with code that
        // also synchronizes on the holder.
        synchronized (holder) {
            Bitmap copy = holder.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            FileOutputStream out = new FileOutputStream(path);
            try {
                copy.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        }
    }

    /** Ends the surface and the activity, as the system does when the app goes. */
    public void close() {
        // The surface is destroyed before the activity, as in rotate. The activity then runs
        // pause, stop and destroy in that order.
        holder.destroy();
        controller.pause().stop().destroy();
    }
}
