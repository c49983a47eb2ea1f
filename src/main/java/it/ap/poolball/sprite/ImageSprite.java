/*
 * Fills a world-space rectangle with one of three tiled images, optionally outlined, and converts
 * its bounds to whole screen pixels through Metrics. updateState copies new values and reports
 * whether anything differed.
 */
package it.ap.poolball.sprite;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.Figure;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.poolball.view.Images;
import it.ap.poolball.view.Metrics;

public final class ImageSprite implements Renderable {
    private double x;
    private double y;
    private double width;
    private double height;
    // 0: stone, 1: grass tile, 2: target
    public int imageKind;
    /**
     * Chooses which grass or target image is loaded; unused for stone.
     */
    private int variant;
    private boolean outlined;

    public ImageSprite(double x, double y, double width, double height, int imageKind, int variant, boolean outlined) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.imageKind = imageKind;
        this.variant = variant;
        this.outlined = outlined;
    }

    @Override
    public final Figure getBounds(Metrics metrics) {
        // Each value is rounded separately, so the right edge can differ by a pixel from rounding
        // x + width.
        double x = Math.round(metrics.toScreenX(this.x));
        double y = Math.round(metrics.toScreenY(this.y));
        double width = Math.round(metrics.toPixels(this.width));
        double height = Math.round(metrics.toPixels(this.height));
        return new RectShape(x, y, width, height);
    }

    @Override
    public final void draw(Metrics metrics, CanvasPainter g) {
        // The cast holds because getBounds always returns a new RectShape, which is also why it
        // can be shrunk below without affecting later calls.
        RectShape bounds = (RectShape)this.getBounds(metrics);
        switch(this.imageKind) {
        case 0:
            g.setPaintStyle(Images.createTilePaint(Images.loadStone()));
            break;
        case 1:
            g.setPaintStyle(Images.createTilePaint(Images.loadGrassTile(this.variant)));
            break;
        case 2:
            g.setPaintStyle(Images.createTilePaint(Images.loadTarget(this.variant)));
        }

        // Any imageKind other than 0 to 2 fills with whatever paint style the painter already
        // holds.
        g.fillShape(bounds);
        if(this.outlined) {
            g.setPaintStyle(new SolidColor());
            // Width and height lose one pixel before stroking, e.g. a 50 by 20 fill gets a 49 by
            // 19 outline from the same corner.
            bounds.width -= 1;
            bounds.height -= 1;
            g.strokeShape(bounds);
        }

    }

    public final boolean updateState(double x, double y, double width, double height, int imageKind, int variant, boolean outlined) {
        if(this.x != x || this.y != y || this.width != width || this.height != height || this.imageKind != imageKind || this.variant != variant || this.outlined != outlined) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.imageKind = imageKind;
            this.variant = variant;
            this.outlined = outlined;
            return true;
        } else {
            return false;
        }
    }
}
