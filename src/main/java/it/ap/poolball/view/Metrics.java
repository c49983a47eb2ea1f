package it.ap.poolball.view;

public interface Metrics {

    public int getWidth();

    public int getHeight();

    public double toPixel(final double percent);

    public double toPixelX(final double percent);

    public double toPixelY(final double percent);

}
