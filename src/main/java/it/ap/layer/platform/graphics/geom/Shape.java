/*
 * Adds no members to Figure; OvalShape extends it.
 */
package it.ap.layer.platform.graphics.geom;

import it.ap.layer.platform.graphics.Figure;

public abstract class Shape extends Figure {
}
