package it.ap.poolball.command;

import it.ap.poolball.hud.CommandSink;

/**
 * Passes a ball number and three values to
 * {@link CommandSink#ballHit(int, double, double, double)}.
 */
public final class BallCommand extends EngineCommand {

    private int ball;

    private double x;

    private double y;

    private double speed;

    /**
     * Creates a new ball-hit command.
     *
     * @param ball the ball number
     * @param x the x coordinate
     * @param y the y coordinate
     * @param speed the speed value
     */
    public BallCommand(int ball, double x, double y, double speed) {
        this.ball = ball;
        this.x = x;
        this.y = y;
        this.speed = speed;
    }

    @Override
    public final void execute(CommandSink s) {
        // Arguments reach the sink in constructor order: ball, x, y, speed. The fields never
        // change after construction, so every execution sends the same values.
        s.ballHit(ball, x, y, speed);
    }
}
