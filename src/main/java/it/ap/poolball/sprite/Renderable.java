package it.ap.poolball.sprite;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.Figure;
import it.ap.poolball.view.Metrics;

/**
 * Figure object that reports the pixel area it covers.
 */
public interface Renderable {
    Figure getBounds(Metrics metrics);

    void draw(Metrics metrics, CanvasPainter painter);
}
