/*
 * Pause menu drawn over a game view held as a CommandSink in overlay. Row 0 is a header, and rows
 * 1 to 6 resume the game, open a new main menu, toggle sound, fullscreen and resize on AI move, or
 * quit. While overlay is set, update, size changes and destruction are forwarded to it, and its
 * background, dimmed with translucent grey, becomes the menu's cached backdrop. overlay is filled
 * by setOverlay or, on show, from a caller that is a CommandSink, and resumeGame hands it back to
 * the context.
 */
package it.ap.poolball.menu;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.physics.audio.EngineHolder;
import it.ap.physics.audio.NullAudio;
import it.ap.poolball.ViewFactory;
import it.ap.poolball.hud.CommandSink;
import it.ap.poolball.sound.SoundEffects;
import it.ap.poolball.view.BaseView;

public class PauseMenu extends MenuScreen {
    /**
     * The game view under the menu; null once the game has resumed or when no CommandSink was
     * supplied.
     */
    private CommandSink overlay = null;
    
    public PauseMenu() {
        // nop
    }
    
    /**
     * overlay is cleared before switching, so an onSizeChanged, update or onDestroy reaching this
     * menu during the switch is not passed on to the game. The render scope is taken as in
     * MenuScreen.onSizeChanged.
     */
    private void resumeGame() {
        boolean scopeLock = !isRenderThread();
        if (scopeLock) {
            beginRender();
        }
        try {
            // The local keeps the game after the field is cleared, so showView still receives it.
            CommandSink game = this.overlay;
            this.overlay = null;
            context.showView(game, true);
        } finally {
            if (scopeLock) {
                endRender();
            }
        }
    }

    @Override
    protected final void activate(int index) {
        switch (index) {
        case 1:
            resumeGame();
            break;
        case 2:
            // A new MainMenu is built by class name with this view's context and layer; overlay is
            // neither shown again nor destroyed here.
            context.showView(BaseView.instantiate(MainMenu.class.getName(),
                        context, layer), true);
            break;
        case 3:
            // The same sound swap as in OptionsMenu, through EngineHolder and the sound property.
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
        case 4:
            context.setFullscreen(!context.isFullscreen());
            System.setProperty("it.ap.poolball.fullscreen", context.isFullscreen() ? "1" : "0");
            refreshItems();
            requestRedraw(true);
            break;
        case 5:
            if ("1".equals(System.getProperty("it.ap.poolball.zoomtofit"))) {
                System.setProperty("it.ap.poolball.zoomtofit", "0");
            } else {
                System.setProperty("it.ap.poolball.zoomtofit", "1");
            }
            refreshItems();
            requestRedraw(true);
            break;
        case 6:
            context.quit();
            break;
        }
        // Runs after every case, resume and quit included.
        EngineHolder.getCurrent().playButton();
    }

    /**
     * Set before the menu is shown to fix which game it covers; onShow fills overlay only while it
     * is still null.
     */
    public final void setOverlay(CommandSink overlay) {
        this.overlay = overlay;
    }
    
    @Override
    public final void keyPressed(int code) {
        super.keyPressed(code);
        switch (code) {
        case 14:
            // Code 14 resumes like the Play row; super has already processed the key.
            resumeGame();
            break;
        }
    }
    
    @Override
    public final void update() {
        // The game's update runs before the menu's own.
        if (this.overlay != null) {
            this.overlay.update();
        }
        super.update();
    }
    
    @Override
    public final void onHide() {
        super.onHide();
        ViewFactory.getData();
    }

    @Override
    public final void refreshItems() {
        // Index 0 is the header, so the cases in activate start at 1 and match the row positions.
        labels = new String[] {
                "_*** PAUSED ***",
                "Play",
                "Back to menu",
                "Toggle sound (is off)",
                "Toggle fullscreen (is off)",
                "Toggle resize on AI move (is off)",
                "Quit",
        };
        // Labels 3 to 5 reflect live state; each check writes its own slot, so their order does
        // not matter.
        if ("1".equals(System.getProperty("it.ap.poolball.zoomtofit"))) {
            labels[5] = "Toggle resize on AI move (is on)";
        }
        if (context.isFullscreen()) {
            labels[4] = "Toggle fullscreen (is on)";
        }
        if (EngineHolder.getCurrent() instanceof SoundEffects) {
            labels[3] = "Toggle sound (is on)";
        }
        selectedIndex = -1;
    }

    @Override
    public final BitmapImage buildScreen() {
        if (cachedScreen == null || wasForced()) {
            // The bitmap size is fixed when it is built; onSizeChanged clears cachedScreen so that
            // a new size gets a new bitmap.
            cachedScreen = new BitmapImage(getWidth(), getHeight(), 1);
            CanvasPainter gc = cachedScreen.getPainter();
            gc.setAntiAlias(1);
            if (overlay != null) {
                // The game paints its background into the bitmap, then a grey fill with alpha 80
                // dims it.
                overlay.drawBackground(gc);
                RectShape area = new RectShape(0, 0, getWidth(),
                        getHeight());
                gc.setPaintStyle(new SolidColor(80, 80, 80, 80));
                gc.fillShape(area);
            } else {
                RectShape area = new RectShape(0, 0, getWidth(),
                        getHeight());
                // Without a game, the whole area is filled with a default SolidColor.
                gc.setPaintStyle(new SolidColor());
                gc.fillShape(area);

            }
        }
        return cachedScreen;
    }
    
    @Override
    public final void onSizeChanged() {
        // The game's onSizeChanged runs before this menu rebuilds itself.
        if (overlay != null) {
            overlay.onSizeChanged();
        }
        super.onSizeChanged();
    }
    
    @Override
    public final void onShow() {
        // caller is used only when no overlay was set, so a game given through setOverlay is not
        // replaced on a later show.
        if (overlay == null && caller instanceof CommandSink) {
            this.overlay = (CommandSink) caller;
        }
    }
    
    @Override
    public final void onDestroy() {
        // Only the game is destroyed here; after resumeGame overlay is null and nothing is
        // forwarded.
        if (this.overlay != null) {
            this.overlay.onDestroy();
        }
    }
}
