/*
 * Adds no members to Figure; LineShape extends it.
 */
package it.ap.layer.platform.graphics.geom;

import it.ap.layer.platform.graphics.Figure;

public abstract class LineBase extends Figure {
}
