/*
 * Modal notice, drawn over the calling view, that a feature needs the full version. When the
 * context is a GameController, init creates a buy button that opens a store page for a fixed
 * package id and then returns to the caller. Otherwise a line of text takes the button's place.
 * Any key, or a tap the button does not consume, returns to the caller.
 */
package it.ap.poolball.menu;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.poolball.droid.GameController;
import it.ap.poolball.hud.ButtonListener;
import it.ap.poolball.hud.DialogButton;
import it.ap.poolball.view.BaseView;
import it.ap.poolball.view.Drawing;
import it.ap.poolball.view.Images;

public class UpgradeScreen extends BaseView implements ButtonListener {
    /**
     * Non-null only when init ran under a GameController; draw and onButtonPressed repeat that
     * check, and the touch handlers test for null.
     */
    private DialogButton buyButton;
    
    @Override
    public final void onPress(int x, int y) {
        if (buyButton != null) {
            buyButton.onPress(x, y);
        }
        super.onPress(x, y);
    }
        
    @Override
    public final void draw(CanvasPainter painter) {
        // The caller's frame and a black wash with alpha 220 are painted only on forced redraws;
        // other frames draw just the text and the button over what is already there.
        if (wasForced()) {
            caller.draw(painter);
            RectShape area = new RectShape(0, 0, getWidth(), getHeight());
            painter.setPaintStyle(new SolidColor(0, 0, 0, 220));
            painter.fillShape(area);
        }
        // Lines start 55 above the centre and step down by 19: at height 480 they fall at 185,
        // 204, 223, 242 and 261, followed by the button at 288 or the text line at 280.
        int df = getHeight() / 2 - 55;
        Drawing.drawText(painter, "This feature is available only in the",
                getWidth()/2, df, 15);
        Drawing.drawText(painter, "full version.",
                getWidth() / 2, df += 19, 15);
        Drawing.drawText(painter, "If you like this game, please consider",
                getWidth() / 2, df += 19, 15);
        Drawing.drawText(painter, "buying the full version, it's cheap",
                getWidth() / 2, df += 19, 15);
        Drawing.drawText(painter, "and you'll get a lot more!",
                getWidth()/2, df += 19, 15);
        if (context instanceof GameController) {
            // Relies on init having created buyButton for this GameController context.
            buyButton.setPosition(getWidth()/2, df += 27);
            buyButton.draw(painter, null, false);
        } else {
            Drawing.drawText(painter,
                    "More information on http://www.poolgame.example/",
                    getWidth()/2, df += 19, 15);
        }
    }

    @Override
    public final void onButtonPressed(DialogButton button, int selector) {
        // selector is not used; only the identity of the button is checked.
        if (button == this.buyButton && context instanceof GameController) {
            ((GameController) context).openMarketPage("com.example.propool");
            context.showView(caller, true);
        }
    }

    @Override
    public final void init() {
        super.init();
        if (context instanceof GameController) {
            // The button's two image sets come from Images.loadOk(false) and Images.loadOk(true).
            buyButton = new DialogButton(this, this,
                    new BitmapImage[] { Images.loadOk(false) },
                    new BitmapImage[] { Images.loadOk(true) }, 1, (byte) 0);
        } else {
            buyButton = null;
        }
    }
    
    @Override
    public final void keyPressed(int code) {
        // Any key code dismisses the screen.
        context.showView(caller, true);
    }

    @Override
    public final void onRelease(int x, int y) {
        if (buyButton != null) {
            // reset runs before super, so every release clears the button's pressed state.
            buyButton.reset();
        }
        super.onRelease(x, y);
    }

    @Override
    public final void onTap(int x, int y) {
        // handleTap returning false means the tap missed the button, and the screen is dismissed
        // as it is for a key.
        if (buyButton == null || !buyButton.handleTap(x, y)) {
            context.showView(caller, true);
        }
    }
}
