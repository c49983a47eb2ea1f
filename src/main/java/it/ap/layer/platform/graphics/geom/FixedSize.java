/*
 * Stores a double width and height and returns them truncated toward zero, so 3.9 gives 3 and -3.9
 * gives -3.
 */
package it.ap.layer.platform.graphics.geom;

public final class FixedSize extends Dimensions {
    private double width;
    private double height;

    public FixedSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return (int) this.width;
    }

    public final int getHeight() {
        return (int) this.height;
    }
}
