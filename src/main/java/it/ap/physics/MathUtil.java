package it.ap.physics;

/**
 * Math and frame timing helpers used across the simulation.
 *
 * <p>Aside from a small static frame timer these are pure functions.</p>
 *
 * @see Vector2
 */
public final class MathUtil
{
    /**
     * Magnitude (2^-14) below which {@link #clampNearZero(double)} treats a
     * value as exactly zero.
     */
    private static final double EPSILON = Math.pow((double) 2, -14);

    /**
     * Frame timestamp, in milliseconds since epoch. Set by
     * {@link #initTimer()} and re-anchored at the end of every
     * {@link #waitFrame()}.
     */
    private static long lastFrameTime = 0;

    /**
     * Replaces values of tiny magnitude with zero.
     *
     * @param value raw double to evaluate
     * @return {@code value} if its absolute magnitude is at least {@link #EPSILON};
     * otherwise {@code 0.0}.
     */
    public static double clampNearZero(double value)
    {
        // Strict comparisons, so exactly +-2^-14 is kept, and NaN fails both tests and is returned
        // unchanged. For example, 0.00005 becomes 0.
        return value < EPSILON && value > -EPSILON ? 0 : value;
    }

    /**
     * Initializes the frame timer if it has not been set yet.
     */
    public static void initTimer()
    {
        // 0 marks the timer as unset, so later calls keep the first anchor.
        if (lastFrameTime == 0L)
            lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Returns the arithmetic square of {@code value}.
     *
     * @param value value to square
     * @return {@code value * value}
     */
    public static double square(double value)
    {
        return value * value;
    }

    /**
     * Sleeps the calling thread until 10 ms after the last frame timestamp.
     *
     * <p>If the sleep is interrupted, the current time is re-read and the
     * sleep retried while the deadline has not passed. The timestamp is then
     * set to the current time.</p>
     */
    public static void waitFrame()
    {
        long now = System.currentTimeMillis();
        // The deadline is 10 ms after the previous anchor. With the anchor at 1000 and the time
        // now 1004, the sleep lasts 6 ms. If the time is already 1030, there is no sleep.
        lastFrameTime += 10;

        while (now < lastFrameTime)
            try
            {
                Thread.sleep(lastFrameTime - now);
                break;
            }
            catch (InterruptedException e)
            {
                // The exception clears the thread's interrupt status, and the loop retries until
                // the deadline passes.
                now = System.currentTimeMillis();
            }

        // Re-anchored to the actual time, so a late frame does not shorten the ones after it.
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Rounds {@code d} to an integer as {@code (int)(0.5 + d)}.
     *
     * @param d value to round
     * @return rounded integer.
     */
    public static int roundToInt(double d)
    {
        // Rounds half up for non-negative values, so 2.5 gives 3. Negative values truncate toward
        // zero, so -1.7 gives -1.
        return (int) (0.5 + d);
    }

    /**
     * Converts radians to degrees.
     *
     * @param radians angle in radians
     * @return the same angle expressed in degrees.
     */
    public static double radToDeg(double radians)
    {
        return 180 * radians / Math.PI;
    }

    /**
     * Converts degrees to radians.
     *
     * @param degrees angle in degrees
     * @return the same angle expressed in radians.
     */
    public static double degToRad(double degrees)
    {
        return Math.PI * degrees / 180;
    }
}
