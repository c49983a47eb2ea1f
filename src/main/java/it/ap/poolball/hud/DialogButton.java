/*
 * Draws an image button, shows a pressed look between touch down and touch up, and cycles through
 * its states on each tap. setPosition must come before drawing or hit tests, because the bounds
 * are computed from the position and the current state's normal image. onPress and reset only
 * change the look and ask the view to redraw; handleTap advances the state and then calls the
 * listener.
 */
package it.ap.poolball.hud;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.poolball.view.BaseView;

import java.util.ArrayList;

/**
 * Image button with a pressed look. Each state has its own pair of images; a tap moves to the
 * next state and tells the listener the state it was in.
 */
public final class DialogButton {
    private BaseView view;
    private ButtonListener listener;
    private BitmapImage[] images;
    private BitmapImage[] pressedImages;
    /**
     * Must be at least 1 for the modulo in handleTap.
     */
    private int states;
    private int state;
    private boolean pressed = false;
    /** Centre of the top edge. */
    private int x;
    private int y;

    public DialogButton(BaseView view, ButtonListener listener, BitmapImage[] images,
            BitmapImage[] pressedImages, int states, byte state) {
        this.view = view;
        this.listener = listener;
        this.images = images;
        this.pressedImages = pressedImages;
        this.states = states;
        this.state = state;
    }

    /**
     * x is the centre of the button, y its top.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    private RectShape bounds() {
        BitmapImage image = images[state];
        // The hit area always has the size of the normal image, even while the button looks
        // pressed.
        return new RectShape(x - image.getWidth() / 2, y, image.getWidth(), image.getHeight());
    }

    /**
     * Adds the drawn area to entries when create is set.
     */
    public final void draw(CanvasPainter painter, ArrayList entries, boolean create) {
        RectShape area = bounds();
        painter.drawBitmap(pressed ? pressedImages[state] : images[state], area.getLeft(), area.getTop());
        if (create) {
            entries.add(area);
        }
    }

    private boolean contains(int px, int py) {
        RectShape area = bounds();
        // The left and top edges count as inside, the right and bottom edges as outside.
        return px >= area.getLeft() && px < area.getRight() && py >= area.getTop() && py < area.getBottom();
    }

    /**
     * A touch down on the button shows it pressed.
     */
    public final void onPress(int px, int py) {
        if (contains(px, py)) {
            pressed = true;
            // Only a press inside the bounds sets the flag; reset is the only thing that clears
            // it.
            view.requestRedraw(true);
        }
    }

    /**
     * The touch is over: the button looks released again.
     */
    public final void reset() {
        if (pressed) {
            pressed = false;
            view.requestRedraw(true);
        }
    }

    /**
     * @return whether the tap hit the button, which then reports it to the listener
     */
    public final boolean handleTap(int px, int py) {
        if (!contains(px, py)) {
            return false;
        }
        int selector = state;
        // Example: with 3 states, a tap in state 2 moves to state 0 and reports 2.
        state = (state + 1) % states;
        listener.onButtonPressed(this, selector);
        return true;
    }
}
