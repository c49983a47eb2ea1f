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

    private double speed;

    private int spinX;

    private int spinY;

    private int labelX;

    private int labelY;

    /**
     * Creates a new ball-state update.
     *
     * @param ball the ball number
     * @param x the x coordinate of the ball
     * @param y the y coordinate of the ball
     * @param speed the speed of the ball
     * @param spinX the spin component on the x axis
     * @param spinY the spin component on the y axis
     * @param labelX the first label value
     * @param labelY the second label value
     */
    public BallStateCommand(int ball, double x, double y, double speed, int spinX, int spinY, int labelX, int labelY) {
        // Fields are declared with x and y before ball, but that order has no effect on dispatch.
        this.ball = ball;
        this.x = x;
        this.y = y;
        this.speed = speed;
        this.spinX = spinX;
        this.spinY = spinY;
        this.labelX = labelX;
        this.labelY = labelY;
    }

    @Override
    public final void execute(CommandSink s) {
        // The sink receives the constructor order: ball first, then x, y, speed, the two spin
        // values and the two label values.
        s.ballState(ball, x, y, speed, spinX, spinY, labelX, labelY);
    }
}
