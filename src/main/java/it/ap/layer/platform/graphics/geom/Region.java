/*
 * Figure that can grow to cover points and other regions and can test whether it contains a point;
 * RectShape implements it.
 */
package it.ap.layer.platform.graphics.geom;

import it.ap.layer.platform.graphics.Figure;

public abstract class Region extends Figure {
    public abstract void includeRegion(Region source);

    public abstract void includePoint(int x, int y);

    protected abstract boolean containsPoint(double x, double y);

    @Override
    public abstract int getWidth();

    @Override
    public abstract int getHeight();
}
