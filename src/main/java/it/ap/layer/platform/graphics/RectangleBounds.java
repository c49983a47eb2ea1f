package it.ap.layer.platform.graphics;

import it.ap.layer.platform.graphics.geom.RectShape;

public final class RectangleBounds extends RectShape {
    /**
     * Width and height are extents, as in RectShape.
     */
    public RectangleBounds(double x, double y, double width, double height) {
    	super(x, y, width, height);
    }
}
