package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Passes the state of one ball to
 * {@link CommandSink#ballState(int, double, double, double, int, int, int, int)}.
 */
public final class BallStateCommand extends EngineCommand {

    private double x;

    private double y;

    private int ball;

    private double radius;

    private int tier;

    private int radiusLevel;

    private int massLevel;

    private int speedLevel;

    /**
     * Creates a new ball-state update.
     *
     * @param ball the ball number
     * @param x the x coordinate of the ball
     * @param y the y coordinate of the ball
     * @param radius the radius of the ball
     * @param tier the ball's team, 0 for the pebble
     * @param radiusLevel the radius level
     * @param massLevel the mass level
     * @param speedLevel the speed level
     */
    public BallStateCommand(int ball, double x, double y, double radius, int tier, int radiusLevel, int massLevel, int speedLevel) {
        // Fields are declared with x and y before ball, but that order has no effect on dispatch.
        this.ball = ball;
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.tier = tier;
        this.radiusLevel = radiusLevel;
        this.massLevel = massLevel;
        this.speedLevel = speedLevel;
    }

    @Override
    public final void execute(CommandSink s) {
        // The sink receives the constructor order: ball first, then x, y, radius, the tier and
        // the three levels.
        s.ballState(ball, x, y, radius, tier, radiusLevel, massLevel, speedLevel);
    }
}
