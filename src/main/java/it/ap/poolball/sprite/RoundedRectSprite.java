/*
 * Fills a world-space rectangle, converted to rounded screen pixels through Metrics, with the
 * tiled stripes image; the fields are public and read on each call.
 */
package it.ap.poolball.sprite;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.Figure;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.poolball.view.Images;
import it.ap.poolball.view.Metrics;

public final class RoundedRectSprite implements Renderable {
    public double x;
    public double y;
    public double height;
    public double width;

    public RoundedRectSprite(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Figure getBounds(Metrics metrics) {
        double x = Math.round(metrics.toScreenX(this.x));
        double y = Math.round(metrics.toScreenY(this.y));
        double width = Math.round(metrics.toPixels(this.width));
        double height = Math.round(metrics.toPixels(this.height));
        return new RectShape(x, y, width, height);
    }

    @Override
    public final void draw(Metrics metrics, CanvasPainter g) {
        Figure bounds = this.getBounds(metrics);
        // No outline is drawn; the stripes tile fills the whole box, corners included.
        g.setPaintStyle(Images.createTilePaint(Images.loadStripes()));
        g.fillShape(bounds);
    }
}
