/*
 * Declares screen width and height and three conversions from a units value to double.
 */
package it.ap.poolball.view;

public interface Metrics {

    public int getWidth();

    public int getHeight();

    public double toScreenY(final double units);

    public double toPixels(final double units);

    public double toScreenX(final double units);

}
