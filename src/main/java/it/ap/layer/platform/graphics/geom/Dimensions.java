/*
 * Abstract integer width and height; FixedSize implements it.
 */
package it.ap.layer.platform.graphics.geom;

public abstract class Dimensions {
	public abstract int getWidth();
	public abstract int getHeight();
}
