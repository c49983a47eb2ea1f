/*
 * Adds no members to Figure; ArcShape extends it.
 */
package it.ap.layer.platform.graphics.geom;

import it.ap.layer.platform.graphics.Figure;

public abstract class Group extends Figure {
}
