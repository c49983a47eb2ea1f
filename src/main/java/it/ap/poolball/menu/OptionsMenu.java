/*
 * Options list with four rows: toggles for fullscreen, sound and resize on AI move, plus a row
 * that returns to the calling view. Each toggle changes the live setting, records it as a system
 * property, rebuilds the labels from the live state and forces a redraw. The background comes from
 * MainMenu.createScene and is cached in cachedScreen.
 */
package it.ap.poolball.menu;

import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.physics.audio.EngineHolder;
import it.ap.physics.audio.NullAudio;
import it.ap.poolball.ViewFactory;
import it.ap.poolball.sound.SoundEffects;

public class OptionsMenu extends MenuScreen {
    public OptionsMenu() {
        // nop
    }

    @Override
    protected final void activate(int index) {
        switch (index) {
        case 0:
            context.setFullscreen(!context.isFullscreen());
            // Written after setFullscreen, so it stores the state that actually resulted.
            System.setProperty("it.ap.poolball.fullscreen", context.isFullscreen() ? "1" : "0");
            refreshItems();
            requestRedraw(true);
            break;
        case 1:
            // Sound is on when the current engine is a SoundEffects; toggling installs a new
            // engine object in place of the current one.
            if (EngineHolder.getCurrent() instanceof SoundEffects) {
                System.setProperty("it.ap.poolball.sound", "0");
                EngineHolder.setCurrent(new NullAudio());
            } else {
                System.setProperty("it.ap.poolball.sound", "1");
                EngineHolder.setCurrent(new SoundEffects());
            }
            refreshItems();
            requestRedraw(true);
            break;
        case 2:
            // A missing value or anything other than "1" counts as off, so the first toggle writes
            // "1".
            if ("1".equals(System.getProperty("it.ap.poolball.zoomtofit"))) {
                System.setProperty("it.ap.poolball.zoomtofit", "0");
            } else {
                System.setProperty("it.ap.poolball.zoomtofit", "1");
            }
            refreshItems();
            requestRedraw(true);
            break;
        case 3:
            context.showView(caller, true);
            break;
        }
        // Runs for every index, including -1 from code 5 when nothing is selected. It uses
        // whatever engine case 1 may just have installed.
        EngineHolder.getCurrent().playButton();
    }

    @Override
    public final void keyPressed(int code) {
        // super handles navigation and code 5 first; code 14 then returns to the caller.
        super.keyPressed(code);
        switch (code) {
        case 14:
            context.showView(caller, true);
            break;
        }
    }

    @Override
    public final void onHide() {
        super.onHide();
        ViewFactory.getData();
    }

    @Override
    public final void refreshItems() {
        labels = new String[] {
                "Toggle fullscreen (is off)",
                "Toggle sound (is off)",
                "Toggle resize on AI move (is off)",
                "Back",
        };
        if (context.isFullscreen()) {
            labels[0] = "Toggle fullscreen (is on)";
        }
        if (EngineHolder.getCurrent() instanceof SoundEffects) {
            labels[1] = "Toggle sound (is on)";
        }
        if ("1".equals(System.getProperty("it.ap.poolball.zoomtofit"))) {
            labels[2] = "Toggle resize on AI move (is on)";
        }
        // The selection is cleared on every rebuild, so after a toggle nothing is highlighted.
        selectedIndex = -1;
    }

    @Override
    public final BitmapImage buildScreen() {
        // The scene is rebuilt when onSizeChanged dropped it or when wasForced() reports a forced
        // redraw.
        if (cachedScreen == null || wasForced()) {
            cachedScreen = MainMenu.createScene(this);
        }
        return cachedScreen;
    }
}
