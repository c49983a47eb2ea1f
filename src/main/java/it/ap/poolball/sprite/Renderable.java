package it.ap.poolball.sprite;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.graphics.canvas.Drawable;
import it.ap.poolball.view.Metrics;

/**
 * Drawable object that reports the pixel area it covers.
 */
public interface Renderable {
    Drawable getBounds(Metrics metrics);

    void draw(Metrics metrics, CanvasPainter painter);
}
