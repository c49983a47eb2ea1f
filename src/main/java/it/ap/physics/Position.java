package it.ap.physics;

/**
 * Mutable 2D position within the world frame.
 *
 * <p>Bodies carry a position that physics code mutates in place. Callers
 * that need a detached value should use {@link #copy()}.</p>
 *
 * <p>Values passed to the constructor and setters go through
 * {@link MathUtil#clampNearZero(double)} so that tiny values become exactly
 * zero.</p>
 *
 * @see MathUtil
 */
public final class Position
{
    /** Horizontal coordinate. */
    private double x;

    /** Vertical coordinate. */
    private double y;

    /**
     * @param x horizontal coordinate; near-zero values are clamped
     * @param y vertical coordinate; near-zero values are clamped
     */
    public Position(double x, double y)
    {
        // Both coordinates are clamped, so values below 2^-14 in magnitude become exactly 0.
        this.x = MathUtil.clampNearZero(x);
        this.y = MathUtil.clampNearZero(y);
    }

    public final double getX()
    {
        return x;
    }

    /**
     * Squared Euclidean distance from this position to {@code position}.
     *
     * @param position target position
     * @return squared distance.
     */
    public final double distanceSquared(Position position)
    {
        // From (0, 0) to (3, 4) this gives 25.
        double a = x - position.x;
        double b = y - position.y;
        return a * a + b * b;
    }

    /**
     * Overwrites the horizontal coordinate. The new value passes through the
     * same near-zero clamp as the constructor. */
    public final void setX(double x)
    {
        this.x = MathUtil.clampNearZero(x);
    }

    /**
     * Translates this position by {@code offset} in-place. The result is not
     * clamped.
     *
     * @param offset displacement
     */
    public final void translate(Vector2 offset)
    {
        // Not clamped, so tiny nonzero coordinates can remain until a setter or copy passes them
        // through the constructor.
        x += offset.getX();
        y += offset.getY();
    }

    public final double getY()
    {
        return y;
    }

    /**
     * Euclidean distance from this position to {@code position}, the square
     * root of {@link #distanceSquared(Position)}.
     *
     * @param position target position
     * @return Euclidean distance.
     */
    public final double distance(Position position)
    {
        // From (0, 0) to (3, 4) this gives 5.
        return Math.sqrt(distanceSquared(position));
    }

    /**
     * Overwrites the vertical coordinate. Same near-zero clamp as the
     * constructor.
     *
     * @param y vertical coordinate
     */
    public final void setY(double y)
    {
        this.y = MathUtil.clampNearZero(y);
    }

    /**
     * Returns a new position equal to {@code this}.
     *
     * @return an independent {@code Position} with identical coordinates
     */
    public final Position copy()
    {
        // Goes through the constructor, so a near-zero coordinate left by translate is clamped in
        // the copy.
        return new Position(x, y);
    }
}
